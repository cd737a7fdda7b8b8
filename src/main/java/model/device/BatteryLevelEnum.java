/*
 * Lists battery levels; toString returns a string equal to each constant's declared name.
 */
package model.device;

public enum BatteryLevelEnum {

	NO_STATUS_AVAILABLE("NO_STATUS_AVAILABLE"), LOW("LOW"), MEDIUM("MEDIUM"), FULL("FULL");

	private final String value;

	private BatteryLevelEnum(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
