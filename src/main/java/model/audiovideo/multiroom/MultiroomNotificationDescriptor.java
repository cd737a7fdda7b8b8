/*
 * Carries a multiroom change notification for one device. Setting the raw type text also parses it
 * into NotificationTypeEnum, and this is the only way the parsed type gets set.
 */
package model.audiovideo.multiroom;

import helpers.EnumHelper;

public class MultiroomNotificationDescriptor {
	private String device_key;
	private NotificationTypeEnum type;
	private String type_cdata;

	public String getDevice_key() {
		return device_key;
	}
	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	public NotificationTypeEnum getType() {
		return type;
	}

	public String getType_cdata() {
		return type_cdata;
	}

	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		this.type = EnumHelper.getEnumFromString(NotificationTypeEnum.class, type_cdata);
	}

}
