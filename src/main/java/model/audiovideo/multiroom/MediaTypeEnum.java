/*
 * Lists the kinds of media entry that MediaDescriptor parses from its raw type text.
 */
package model.audiovideo.multiroom;

public enum MediaTypeEnum {
	CONTAINER("CONTAINER"),
	STATION("STATION"),
	INPUT("INPUT"),
	SONG("SONG"),
	PLAYLIST("PLAYLIST"),
	SOURCE("SOURCE");

	private final String value;

	MediaTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
