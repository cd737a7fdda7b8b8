/*
 * Lists the kinds of alert that AlertDescriptor parses from its raw type text; toString returns
 * each constant's own name.
 */
package model.alert;

public enum AlertTypeEnum {
	STATE_CHANGE("STATE_CHANGE"),
	MESSAGE("MESSAGE"),
	NOTIF("NOTIF"),
	ALARM("ALARM"),
	MOBOTIX("MOBOTIX"),
	MESSAGE_DYNAMIQUE("MESSAGE_DYNAMIQUE"),
	IDENTIFY("IDENTIFY");

	private final String value;

	AlertTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
