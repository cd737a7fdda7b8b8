package model.consumption.rt;

/***********************************************************************************************************************
 * This enum gives the different kind of chart that can be displayed with a fix label.
 *
 **********************************************************************************************************************/
public enum ChartTypeLabelEnum {
	/**
	 * Each label fixes the granularity of its chart: YESTERDAY and TODAY use HOUR, WEEK uses
	 * DAY_OF_WEEK, MONTH uses DAY_OF_MONTH, YEAR uses MONTH and TOTAL uses YEAR.
	 */
	YESTERDAY("yesterday", "{CLSID-LBL-YESTERDAY}", ChartTypeEnum.HOUR),
	/**
	 * YESTERDAY and TODAY share HOUR, so getChartType does not map back to a single label.
	 */
	TODAY("today", "{CLSID-LBL-TODAY}", ChartTypeEnum.HOUR),
	WEEK("week", "{CLSID-LBL-WEEK}", ChartTypeEnum.DAY_OF_WEEK),
	MONTH("month", "{CLSID-LBL-MONTH}", ChartTypeEnum.DAY_OF_MONTH),
	YEAR("year", "{CLSID-LBL-YEAR}", ChartTypeEnum.MONTH),
	/**
	 * TOTAL has the same text value and label file as CategoryValueTypeEnum.TOTAL.
	 */
	TOTAL("total", "{CLSID-LBL-TOTAL}", ChartTypeEnum.YEAR);

	/**
	 * The implicit value.
	 */
	private final String value;

	/**
	 * The label clsid file.
	 */
	private final String lbl_clsid;

	/**
	 * The chart type of this kind of chart.
	 */
	private final ChartTypeEnum chart_type;

	// Constructors	******************************************************************************************************
	/**
	 * Creates a new chart type label.
	 *
	 * @param value The implicit value.
	 * @param lbl_clsid The label clsid file.
	 * @param chart_type The chart type that it bind.
	 */
	ChartTypeLabelEnum(String value, String lbl_clsid, ChartTypeEnum chart_type) {
		this.value = value;
		this.lbl_clsid = lbl_clsid;
		this.chart_type = chart_type;
	}

	// Override	********************************************************************************************************
	@Override
    public String toString() {
       return value;
    }

	// Public method	**************************************************************************************************
	/**
	 * This method gives the label CLSID file.
	 *
	 * @return the label CLSID file.
	 */
	public String getLabelClsid() {
		return lbl_clsid;
	}

	/**
	 * This method gives the chart type that is bind to this kind of chart.
	 *
	 * @return the chart type.
	 */
	public ChartTypeEnum getChartType() {
		return chart_type;
	}
}
