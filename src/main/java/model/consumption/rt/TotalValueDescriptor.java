package model.consumption.rt;

/***********************************************************************************************************************
 * This class gives the description of the value in a chart.
 *
 **********************************************************************************************************************/
public class TotalValueDescriptor {
	/**
	 * The date related to this value.
	 */
	private LdDateDescriptor date;

	/**
	 * The date of the last reset of this ld.
	 */
	private LdDateDescriptor date_reset;

	/**
	 * The value of the different label of this category.
	 *
	 * null if no value.
	 */
	private Double value = null;

	/**
	 * The value of the different label of this category at the date of the last reset.
	 *
	 * null if no value.
	 */
	private Double value_reset = null;

	/**
	 * A getter to access the date.
	 *
	 * @return The date of the data set.
	 */
	public LdDateDescriptor getDate() {
		return date;
	}

	/**
	 * A setter to modify the date of the data set.
	 *
	 * @param date The new date of the data set.
	 */
	public void setDate(LdDateDescriptor date) {
		this.date = date;
	}

	/**
	 * A getter to access the date of the last reset.
	 *
	 * @return The date of the last reset of the data set.
	 */
	public LdDateDescriptor getDate_reset() {
		return date_reset;
	}

	/**
	 * A setter to modify the date of the date of the last reset.
	 *
	 * @param date_reset The new date of the last reset of the data set.
	 */
	public void setDate_reset(LdDateDescriptor date_reset) {
		this.date_reset = date_reset;
	}

	/**
	 * A getter to access the total value.
	 *
	 * @return The total value of the data set.
	 */
	public Double getValue() {
		// A Double, not a double, so that null can mean "no value"; unboxing it into a double
		// without a null check throws NullPointerException.
		return value;
	}

	/**
	 * A setter to modify the value of the data set.
 	 *
	 * @param value The new value of the data set.
	 */
	public void setValue(Double value) {
		this.value = value;
	}

	/**
	 * A getter to access the total value at the date of the last reset.
	 *
	 * @return The total value of the data at reset set.
	 */
	public Double getValue_reset() {
		// Nothing here keeps the reset pair in step: date_reset and value_reset are set
		// separately, so one may be null while the other is set.
		return value_reset;
	}

	/**
	 * A setter to modify the value at the date of the last reset.
 	 *
	 * @param value_reset The new value of the data at reset.
	 */
	public void setValue_reset(Double value_reset) {
		this.value_reset = value_reset;
	}
}
