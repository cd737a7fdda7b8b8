/*
 * Defines the tariff periods as constants, each carrying a text value that toString returns in
 * place of the constant's name.
 */
package model.consumption.teleinfo;

/***********************************************************************************************************************
 * This enum gives the different type of pricing type.
 *
 **********************************************************************************************************************/
public enum PeriodeTarifaireEnum {
	/**
	 * Every constant passes a text value spelled the same as its own name, so toString() and
	 * name() give the same string as the list stands.
	 */
	TOUTES_HEURES("TOUTES_HEURES"),
	HEURES_CREUSES("HEURES_CREUSES"),
	HEURES_PLEINES("HEURES_PLEINES"),
	HEURES_NORMALES("HEURES_NORMALES"),
	POINTE_MOBILE("POINTE_MOBILE"),
	HEURES_CREUSES_JOURS_BLEUS("HEURES_CREUSES_JOURS_BLEUS"),
	HEURES_PLEINES_JOURS_BLEUS("HEURES_PLEINES_JOURS_BLEUS"),
	HEURES_CREUSES_JOURS_BLANCS("HEURES_CREUSES_JOURS_BLANCS"),
	HEURES_PLEINES_JOURS_BLANCS("HEURES_PLEINES_JOURS_BLANCS"),
	HEURES_CREUSES_JOURS_ROUGES("HEURES_CREUSES_JOURS_ROUGES"),
	HEURES_PLEINES_JOURS_ROUGES("HEURES_PLEINES_JOURS_ROUGES");

	/**
	 * Implicit value.
	 */
	private final String value;

	// Constructors	******************************************************************************************************
	/**
	 * Defines a new pricing type.
	 *
	 * @param value The implicit text value.
	 */
	PeriodeTarifaireEnum(String value) {
		// The stored text is read only by toString below.
		this.value = value;
	}

	// Override	********************************************************************************************************
	@Override
    public String toString() {
       // Returning the stored value instead of name() means a constructor argument can change the
       // printed text without renaming the constant.
       return value;
    }
}
