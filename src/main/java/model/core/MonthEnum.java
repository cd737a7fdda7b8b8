package model.core;

/***********************************************************************************************************************
 * This enumeration gives the different month in a year.
 *
 **********************************************************************************************************************/
public enum MonthEnum {
	/**
	 * number is 1-based, while getMonth takes a 0-based index like Calendar.MONTH:
	 * getMonth(m.getNumber() - 1) gives back m.
	 */
	JANUARY("JANUARY", "{CLSID-LBL-MONTH-JANUARY}", 1),
	FEBRUARY("FEBRUARY", "{CLSID-LBL-MONTH-FEBRUARY}", 2),
	MARCH("MARCH", "{CLSID-LBL-MONTH-MARCH}", 3),
	APRIL("APRIL", "{CLSID-LBL-MONTH-APRIL}", 4),
	MAY("MAY", "{CLSID-LBL-MONTH-MAY}", 5),
	JUNE("JUNE", "{CLSID-LBL-MONTH-JUNE}", 6),
	JULY("JULY", "{CLSID-LBL-MONTH-JULY}", 7),
	AUGUST("AUGUST", "{CLSID-LBL-MONTH-AUGUST}", 8),
	SEPTEMBER("SEPTEMBER", "{CLSID-LBL-MONTH-SEPTEMBER}", 9),
	OCTOBER("OCTOBER", "{CLSID-LBL-MONTH-OCTOBER}", 10),
	NOVEMBER("NOVEMBER", "{CLSID-LBL-MONTH-NOVEMBER}", 11),
	DECEMBER("DECEMBER", "{CLSID-LBL-MONTH-DECEMBER}", 12);

	/**
	 * Implicit value.
	 */
	private final String value;

	/**
	 * The file name of the string definition in the emm.
	 */
	private final String lbl_clsid;

	/**
	 * The number of the month in the year.
	 *
	 * Starts at 1.
	 */
	private final int number;

	// Constructors	******************************************************************************************************
	/**
	 * Defines a month in a year.
	 *
	 * @param value The implicit value.
	 * @param lbl_clsid The file name of the string definition in the emm.
	 * @param number The number of the month in a year.
	 */
	MonthEnum(String value, String lbl_clsid, int number) {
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
	 * @return The number of the month.
	 */
	public int getNumber() {
		return number;
	}

	/**
	 * This method gives the string value of the month number.
	 *
	 * @return the month number in a string, zero padded to two digits.
	 */
	public String toNumberString() {
		String tmp = "";
		// Pads one-digit months with a zero: MARCH gives "03", NOVEMBER gives "11".
		if (number > 9) {
			tmp = Integer.toString(number);
		} else {
			tmp = "0"+number;
		}
		return tmp;
	}

	/**
	 * Gives the month by the index provided.
	 *
	 * Default is january.
	 *
	 * @param index The index of the desired month.
	 *
	 * @return The month with the required index.
	 */
	public static MonthEnum getMonth(int index) {
		// The index is 0-based: 0 is JANUARY and 11 is DECEMBER. Any other value, such as 12 or
		// -1, gives JANUARY without error, so a 1-based number passed here shifts every month by
		// one and turns December into January.
		switch (index) {
		case 0:
			return MonthEnum.JANUARY;
		case 1:
			return MonthEnum.FEBRUARY;
		case 2:
			return MonthEnum.MARCH;
		case 3:
			return MonthEnum.APRIL;
		case 4:
			return MonthEnum.MAY;
		case 5:
			return MonthEnum.JUNE;
		case 6:
			return MonthEnum.JULY;
		case 7:
			return MonthEnum.AUGUST;
		case 8:
			return MonthEnum.SEPTEMBER;
		case 9:
			return MonthEnum.OCTOBER;
		case 10:
			return MonthEnum.NOVEMBER;
		case 11:
			return MonthEnum.DECEMBER;
		default:
			return MonthEnum.JANUARY;
		}
	}
}
