/*
 * Enumerates handle positions; toString returns a string identical to each constant's name.
 */
package model.detector.windowhandle;

public enum HandleDoorPositionEnum {

	CLOSE("CLOSE"), OPEN("OPEN"), OPEN_FULL("OPEN_FULL");

	private final String value;

	private HandleDoorPositionEnum(String value) {
		this.value = value;
	}

	public String toString() {
		return this.value;
	}
}
