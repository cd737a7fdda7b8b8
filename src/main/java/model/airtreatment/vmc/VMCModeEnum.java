/*
 * Lists the VMC operating modes; toString returns each constant's own upper-case name.
 */
package model.airtreatment.vmc;

public enum VMCModeEnum {
	OFF("OFF"),
	AUTO("AUTO"),
	SCHEDULE("SCHEDULE"),
	ECO("ECO"),
	MANUAL("MANUAL");

	private final String value;

	VMCModeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
