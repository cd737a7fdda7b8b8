package model.consumption.teleinfo;

/***********************************************************************************************************************
 * This enum gives the different type of pricing option.
 *
 **********************************************************************************************************************/
public enum OptionTarifaireEnum {
	/**
	 * Every text value equals its constant name, so toString and name() give the same string, and
	 * valueOf accepts what toString returns.
	 */
	BASE("BASE"),
	HEURES_CREUSES("HEURES_CREUSES"),
	EJP("EJP"),
	TEMPO("TEMPO");

	/**
	 * Implicit value.
	 */
	private final String value;

	// Constructors	******************************************************************************************************
	/**
	 * Defines a new pricing option.
	 *
	 * @param value The implicit text value.
	 */
	OptionTarifaireEnum(String value) {
		this.value = value;
	}

	// Override	********************************************************************************************************
	@Override
    public String toString() {
       return value;
    }
}
