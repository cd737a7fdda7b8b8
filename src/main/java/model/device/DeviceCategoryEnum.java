/*
 * Maps each device category to a class id string that toString returns; the descriptors resolve
 * their catg_clsid from such a string through EnumHelper.
 */
package model.device;

public enum DeviceCategoryEnum {

	AUDIOVIDEO("CLSID-DEVC-A-AV"),
	HEATING_COOLING("CLSID-DEVC-A-CC"),
	LIGHTING("CLSID-DEVC-A-EC"),
	MOTOR("CLSID-DEVC-A-MO"),
	REMOTE_CONTROL("CLSID-DEVC-A-PC"),
	AIR_TREATMENT("CLSID-DEVC-A-VE"),
	UNIVERSAL("CLSID-DEVC-A-UN"),
	WATER_TREATMENT("CLSID-DEVC-A-TE"),
	CALENDARnCLOCK("CLSID-DEVC-M-CC"),
	CONSUMPTION("CLSID-DEVC-M-CP"),
	SENSOR("CLSID-DEVC-M-CS"),
	DETECTOR("CLSID-DEVC-S-DT"),
	PROTECTION("CLSID-DEVC-S-PR"),
	SCENARIO("CLSID-DEVC-E-SC");
	
	/**
	 * Unlike the constant names, toString returns this code string.
	 */
	private final String value;

	private DeviceCategoryEnum(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
