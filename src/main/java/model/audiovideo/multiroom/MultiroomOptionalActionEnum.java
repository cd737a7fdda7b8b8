/*
 * Lists the optional queue and playlist actions a multiroom system may offer.
 * MultiroomCapabilitiesDescriptor checks whether a constant is in its list to decide if that
 * action is enabled.
 */
package model.audiovideo.multiroom;

public enum MultiroomOptionalActionEnum {
	REORDER_QUEUE("REORDER_QUEUE"),
	SAVE_QUEUE_AS_PLAYLIST("SAVE_QUEUE_AS_PLAYLIST"),
	SAVE_QUEUE_AS_EXISTING_PLAYLIST("SAVE_QUEUE_AS_EXISTING_PLAYLIST"),
	RENAME_PLAYLIST("RENAME_PLAYLIST"),
	DELETE_PLAYLIST("DELETE_PLAYLIST"),
	MANAGE_PLAYLIST("MANAGE_PLAYLIST"),
	BROWSE_BACK("BROWSE_BACK");

	private final String value;

	MultiroomOptionalActionEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
