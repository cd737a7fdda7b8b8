package model.consumption.rt;

/***********************************************************************************************************************
 * This enum gives the different kind of chart that can be displayed.
 *
 **********************************************************************************************************************/
public enum ChartTypeEnum {
	/**
	 * For DAY_OF_MONTH and DAY_OF_WEEK the text value ("day", "week") differs from the constant
	 * name, so toString and name() are not interchangeable.
	 */
	HOUR("hour"),
	DAY_OF_MONTH("day"),
	DAY_OF_WEEK("week"),
	MONTH("month"),
	YEAR("year");

	/**
	 * The implicit value.
	 */
	private final String value;

	// Constructors	******************************************************************************************************
	/**
	 * creates a new chart type.
	 *
	 * @param value The implicit text value.
	 */
	ChartTypeEnum(String value) {
		this.value = value;
	}

	// Override	********************************************************************************************************
	@Override
    public String toString() {
       return value;
    }
}
