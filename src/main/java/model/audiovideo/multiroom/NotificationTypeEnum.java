/*
 * Lists what can change in a multiroom system, as parsed by MultiroomNotificationDescriptor from
 * its raw type text.
 */
package model.audiovideo.multiroom;

public enum NotificationTypeEnum {
	SOURCES_CHANGED("SOURCES_CHANGED"),
	PLAYERS_CHANGED("PLAYERS_CHANGED"),
	GROUPS_CHANGED("GROUPS_CHANGED"),
	QUEUE_CHANGED("QUEUE_CHANGED");

	private final String value;

	NotificationTypeEnum(String value){this.value=value;}

	@Override
	public String toString(){return value;}
}
