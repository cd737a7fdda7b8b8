/*
 * Lists the ways a media item can be added to a queue or playlist, and also list rename and
 * delete. MediaDescriptor builds its permitted set from these by string.
 */
package model.audiovideo.multiroom;

public enum AddTypeEnum {
	PLAY_NOW("PLAY_NOW"),
	PLAY_NEXT("PLAY_NEXT"),
	ADD_TO_END("ADD_TO_END"),
	REPLACE_AND_PLAY("REPLACE_AND_PLAY"),
	ADD_TO_POSITION("ADD_TO_POSITION"),
	ADD_TO_PLAYLIST("ADD_TO_PLAYLIST"),
	RENAME_LIST("RENAME_LIST"),
	DELETE_LIST("DELETE_LIST");

	private final String value;

	AddTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
