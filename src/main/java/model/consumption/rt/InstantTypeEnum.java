package model.consumption.rt;

/***********************************************************************************************************************
 * This enum gives the different types of instant data.
 *
 **********************************************************************************************************************/
public enum InstantTypeEnum {
	/**
	 * No text value is given, so toString returns the constant name, such as "POWER_GAZ".
	 */
	CURRENT_ELEC,
	POWER_ELEC,
	POWER_GAZ;
}
