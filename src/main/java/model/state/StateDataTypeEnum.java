package model.state;

/**
 * Data type of a state or a value. Every value string equals its constant name, so toString() and
 * name() agree for all entries.
 */
public enum StateDataTypeEnum {
	/**
	 * Initialisation de type
	 */
	UNDEFINED("UNDEFINED"),
	
	/**
	 * Valeur numérique (entier ou réel)
	 */
	NUMERIC("NUMERIC"),
	/**
	 * Valeur booléenne (vrai/faux)
	 */
	BOOLEAN("BOOLEAN"),
	/**
	 * Valeur de type date avec timezone
	 */
	ZONED_DATE("ZONED_DATE"),
	/**
	 * Valeur de type date sans timezone
	 */
	DATE("DATE"),
	/**
	 * Valeur de type horaire
	 */
	TIME("TIME"),
	
	/**
	 * Valeur chaîne de caractères
	 */
	STRING("STRING"),
	/**
	 * Valeur de position de volet roulant
	 */
	POSITION_STATE("POSITION_STATE"),
	FORCE_STATE("FORCE_STATE"),
	FORCING_STATE("FORCING_STATE"),
	THERM_MODE("THERM_MODE"),
	VENTILO_CONVECTOR_MODE("VENTILO_CONVECTOR_MODE"),
	VENTILO_CONVECTOR_TYPE("VENTILO_CONVECTOR_TYPE"),
	HEAT_TYPE("HEAT_TYPE"),
	HEAT_MODE("HEAT_MODE"),
	CUMULUS_STATE("CUMULUS_STATE"),
	ENERGIE_MODE("ENERGIE_MODE"),
	REGULATION_STATE("REGULATION_STATE"),
	DEROGATION("DEROGATION"),
	FREQUENCY_TYPE("FREQUENCY_TYPE"),
	SOURCE_DESCRIPTOR("SOURCE_DESCRIPTOR"),
	CELLULE_TYPE("CELLULE_TYPE"),
	THERM_FUNCTION("THERM_FUNCTION"),
	THERM_OFFSET("THERM_OFFSET"),
	SPEED_STATE("SPEED_STATE"),
	BATTERY_STATUS("BATTERY_STATUS"),
	CENTRAL_STATUS("CENTRAL_STATUS"),
	/**
	 * Valeur de type liste
	 */
	LIST("LIST"),
	/**
	 * Valeur de type jour de la semaine
	 */
	DAY_OF_WEEK("DAY_OF_WEEK"),
	/**
	 * Valeur de type jour du mois
	 */
	DAY_OF_MONTH("DAY_OF_MONTH"),
	/**
	 * Valeur de type hexadecimal
	 */
	HEXADECIMAL("HEXADECIMAL"),
	
	CLIM_MODE("CLIM_MODE"),
	THERM_AUTH("THERM_AUTH"),
	SETPOINT_6POS("SETPOINT_6POS"),
	SETPOINT_5POS("SETPOINT_5POS"),
	SETPOINT_3POS("SETPOINT_3POS"),
	OPERATING_MODE("OPERATING_MODE"),
	BATTERY_LEVEL("BATTERY_LEVEL"),
	QUALITY_OF_STATE("QUALITY_OF_STATE"),
	BATTERY_ALERT("BATTERY_ALERT"),
	
	AWAY_MODE("AWAY_MODE"),
	HVAC_MODE("HVAC_MODE"),
	FAN_SPEED("FAN_SPEED"),
	
	ZWAVE_THERM_MODE("ZWAVE_THERM_MODE"),
	KEY_EVENT("KEY_EVENT"),
	VMC_MODE("VMC_MODE"),
	
	HANDLE_DOOR_POSITION("HANDLE_DOOR_POSITION"),
	OPTION_TARIFAIRE("OPTION_TARIFAIRE"),
	PERIODE_TARIFAIRE("PERIODE_TARIFAIRE"),
	
	/**
	 * Java ordinals follow declaration order, so a new entry added here at the end leaves every
	 * existing ordinal unchanged.
	 */
	EIS_MESSAGE("EIS_MESSAGE")
	;
	
	private final String value;

    StateDataTypeEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }
    
}
