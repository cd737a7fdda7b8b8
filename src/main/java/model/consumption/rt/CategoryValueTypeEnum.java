package model.consumption.rt;

/***********************************************************************************************************************
 * This enum gives the differents type of the value in a category of data.
 *
 **********************************************************************************************************************/
public enum CategoryValueTypeEnum {
	/**
	 * toString returns this first argument, not the constant name, so BOILER prints as
	 * "domestic_hot_water".
	 */
	TOTAL("total", "{CLSID-LBL-TOTAL}"),
	HEATING("heating", "{CLSID-LBL-RT-HEATING}"),
	COOLING("cooling", "{CLSID-LBL-RT-COOLING}"),
	BOILER("domestic_hot_water", "{CLSID-LBL-RT-DOMESTIC-HOT-WATER}"),
	PLUG("plug", "{CLSID-LBL-RT-PLUG}"),
	UNDETERMINED("undetermined", "{CLSID-LBL-RT-UNDETERMINED}"),
	HOTWATER("hot", "{CLSID-LBL-RT-HOT}"),
	COLDWATER("cold", "{CLSID-LBL-RT-COLD}"),
	/**
	 * INDOOR and OUTDOOR share one label file, the same one as RtDataTypeEnum.TEMP, so the label
	 * alone cannot tell them apart.
	 */
	INDOOR("indoor", "{CLSID-LBL-RT-TEMP}"),
	OUTDOOR("outdoor", "{CLSID-LBL-RT-TEMP}");

	/**
	 * Implicit value.
	 */
	private final String value;

	/**
	 * The file name of the string definition in the emm.
	 */
	private final String lbl_clsid;

	// Constructors	******************************************************************************************************
	/**
	 * Defines a new category value type.
	 *
	 * @param value The implicit text value.
	 * @param lbl_clsid The file name of the string definition in the emm.
	 */
	CategoryValueTypeEnum(String value, String lbl_clsid) {
		this.value = value;
		this.lbl_clsid = lbl_clsid;
	}

	// Override	********************************************************************************************************
	@Override
	public String toString() {
		return value;
	}

	// Public methods	**************************************************************************************************
	/**
	 * A accessor to get the file name of the string definition in the emm.
	 *
	 * @return A string indicating the file name of the string definition in the emm.
	 */
	public String getLabelClsid() {
		return lbl_clsid;
	}
}
