/*
 * Maps one device element of the bookmarks reply. device_key, device_clsid and label are required,
 * so Simple XML rejects a device that lacks any of them; every other field may be null. The nested
 * actions and states go through their own wrapper classes, which hold lists of actions, of states
 * and, per state, of values.
 */
package net.gartania.mobile.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "device", strict = false)
public class DeviceSOAPReponseData {
	@Element(name = "device_key")
	private String device_key;
	
	@Element(name = "device_clsid")
	private String device_clsid;
	
	@Element(name = "room_label", required = false)
	private String room_label;
	
	@Element(name = "category_clsid", required = false)
	private String category_clsid;
	
	@Element(name = "label")
	private String label;
	
	@Element(name = "picture_key", required = false)
	private String picture_key;
	
	@Element(name = "prot_clsid", required = false)
	private String prot_clsid;
	
	@Element(name = "alarm", required = false)
	private String alarm;
	
	/**
	 * The XML name feedback_enbl differs from the field name; getFeedback_enable returns it.
	 */
	@Element(name = "feedback_enbl", required = false)
	private String feedback_enable;
	
	/**
	 * Null when the device has no actions element, so check it before calling getAction.
	 */
	@Element(name = "actions", required = false)
	private ActionsSOAPReponseData actions;
	
	@Element(name = "states", required = false)
	private StatesSOAPReponseData states;

	public String getDevice_key() {
		return device_key;
	}

	public String getDevice_clsid() {
		return device_clsid;
	}

	public String getRoom_label() {
		return room_label;
	}

	public String getCategory_clsid() {
		return category_clsid;
	}

	public String getLabel() {
		return label;
	}

	public String getPicture_key() {
		return picture_key;
	}

	public String getProt_clsid() {
		return prot_clsid;
	}

	public String getAlarm() {
		return alarm;
	}

	public String getFeedback_enable() {
		return feedback_enable;
	}

	public ActionsSOAPReponseData getActions() {
		return actions;
	}

	public StatesSOAPReponseData getStates() {
		return states;
	}
}
