package model.consumption.rt;

/***********************************************************************************************************************
 * This enum gives the different types of data.
 *
 **********************************************************************************************************************/
public enum RtDataTypeEnum {
	/**
	 * The unit is fixed per type and differs between them: gas is in dm3 and water in m3, so the
	 * two are not on the same scale. UNDEF uses kWh like ELEC.
	 */
	ELEC("elec", "{CLSID-LBL-RT-ELEC}", "kWh"),
	GAS("gas", "{CLSID-LBL-RT-GAS}", "dm3"),
	WATER("water", "{CLSID-LBL-RT-WATER}", "m3"),
	UNDEF("undef", "{CLSID-LBL-RT-UNDEF}", "kWh"),
	/**
	 * TEMP shares its label file with CategoryValueTypeEnum.INDOOR and OUTDOOR. Its unit holds a
	 * non-ASCII degree sign, so the file must be compiled with the encoding it was saved in.
	 */
	TEMP("temp", "{CLSID-LBL-RT-TEMP}", "°C");

	/**
	 * The implicit value.
	 */
	private final String value;

	/**
	 * The file name of the string definition in the emm.
	 */
	private final String lbl_clsid;

	/**
	 * The unit of the data.
	 */
	private final String unit;

	// Constructors	******************************************************************************************************
	/**
	 * Creates a new real time data type.
	 *
	 * @param value The implicit value.
	 * @param lbl_clsid The file name of the string definition in the emm.
	 * @param unit The unit of the data.
	 */
	RtDataTypeEnum(String value, String lbl_clsid, String unit) {
		this.value = value;
		this.lbl_clsid = lbl_clsid;
		this.unit = unit;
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

	/**
	 * A getter to access the unit of the data.
	 *
	 * @return The unit associated with this type of data.
	 */
	public String getUnit() {
		return unit;
	}
}
