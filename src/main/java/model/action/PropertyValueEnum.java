/*
 * Names the properties an action can carry. Each constant maps to a lowercase string, and toString
 * returns that string instead of the constant's name.
 */
package model.action;

public enum PropertyValueEnum {
	POSITION("position"),
	ANGLE("angle"),
	TEMPERATURE("temperature"),
	PERCENTAGE("percentage"),
	INDEX("index"),
	CURRENT_FAN_SPEED("current_fan_speed"),
	COLOR("color"),
	RED("red"),
	GREEN("green"),
	BLUE("blue"),
	CODE("code"),
	GACHE("gache"),
	VALUE("value"),
	VOLUME("volume"),
	AMBIANCE("ambiance"),
	PASSWORD("password"),
	RATE("rate");

	private final String value;

	PropertyValueEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
