/*
 * Lists the kinds of music source that MusicSourceDescriptor parses from its raw type text.
 */
package model.audiovideo.multiroom;

public enum SourceTypeEnum {
	FILE("FILE"),
	STREAMING("STREAMING"),
	INPUT("INPUT"),
	PLAYLIST("PLAYLIST"),
	FAVORITES("FAVORITES"),
	HISTORY("HISTORY");

	private final String value;

	SourceTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
