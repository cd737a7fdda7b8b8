/*
 * Lists the playback repeat modes; toString returns each constant's own name.
 */
package model.audiovideo.multiroom;

public enum RepeatModeEnum {
	REPEAT_OFF("REPEAT_OFF"),
	REPEAT_ALL("REPEAT_ALL"),
	REPEAT_ONE("REPEAT_ONE");

	private final String value;

	RepeatModeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
