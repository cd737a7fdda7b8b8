package model.core;

/***********************************************************************************************************************
 * This enumeration gives the different days in a week.
 *
 **********************************************************************************************************************/
public enum DayEnum {
	/**
	 * Numbers run from 1 for Sunday to 7 for Saturday, the same order as Calendar.DAY_OF_WEEK, so
	 * a value from a Calendar can be passed to getDay as is.
	 */
	SUNDAY("SUNDAY", "{CLSID-LBL-DAY-SUNDAY}", 1),
	MONDAY("MONDAY", "{CLSID-LBL-DAY-MONDAY}", 2),
	TUESDAY("TUESDAY", "{CLSID-LBL-DAY-TUESDAY}", 3),
	WEDNESDAY("WEDNESDAY", "{CLSID-LBL-DAY-WEDNESDAY}", 4),
	THURSDAY("THURSDAY", "{CLSID-LBL-DAY-THURSDAY}", 5),
	FRIDAY("FRIDAY", "{CLSID-LBL-DAY-FRIDAY}", 6),
	SATURDAY("SATURDAY", "{CLSID-LBL-DAY-SATURDAY}", 7);

	/**
	 * Implicit value.
	 */
	private final String value;

	/**
	 * The file name of the string definition in the emm.
	 */
	private final String lbl_clsid;

	/**
	 * The number of the day in the week.
	 *
	 * Starts at 1.
	 */
	private final int number;

	// Constructors	******************************************************************************************************
	/**
	 * Defines a new day in a week.
	 *
	 * @param value The implicit value.
	 * @param lbl_clsid The file name of the string definition in the emm.
	 * @param number The number of the day in the week.
	 */
	DayEnum(String value, String lbl_clsid, int number) {
		this.value = value;
		this.lbl_clsid = lbl_clsid;
		this.number = number;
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
	 * A getter to access the number.
	 *
	 * @return The number of the day.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * Gives the day by the number provided.
	 *
	 * Default is sunday.
	 *
	 * @param i The number of the desired day.
	 *
	 * @return The day with the required number.
	 */
	public static DayEnum getDay(int i) {
		// getDay reverses getNumber for 1 to 7. Any other value, such as 0 or 8, gives SUNDAY
		// without error, so a bad input looks like a real Sunday.
		switch (i) {
		case 1:
			return DayEnum.SUNDAY;
		case 2:
			return DayEnum.MONDAY;
		case 3:
			return DayEnum.TUESDAY;
		case 4:
			return DayEnum.WEDNESDAY;
		case 5:
			return DayEnum.THURSDAY;
		case 6:
			return DayEnum.FRIDAY;
		case 7:
			return DayEnum.SATURDAY;
		default:
			return DayEnum.SUNDAY;
		}
	}
}
