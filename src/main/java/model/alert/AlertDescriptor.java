/*
 * Describes an alert as a target, with a label, a message, and keys for the alert and its device.
 * It is keyed by its alert key, always reports that it has content, and returns null for its
 * picture and sub-label. Setting the raw type text also parses it into AlertTypeEnum, so both type
 * fields change together.
 */
package model.alert;

import helpers.EnumHelper;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class AlertDescriptor extends TargetDescriptor implements Serializable {

	private static final long serialVersionUID = 755489895912120432L;

	private String label;
	private String alert_key;
	private String device_key;
	private String message;
	private AlertTypeEnum type;
	private String type_cdata;

	@Override
	public boolean haveContent() {
		return true;
	}
	
	@Override
	public ActionTargetTypeEnum getTargetType() {
		return ActionTargetTypeEnum.ALERT;
	}
	
	@Override
	public String getKey() {
		return getAlert_key();
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String getPictureKey() {
		return null;
	}

	public String getAlert_key() {
		return alert_key;
	}

	public void setAlert_key(String alert_key) {
		this.alert_key = alert_key;
	}

	public String getDevice_key() {
		return device_key;
	}

	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	@Override
	public String getSubLabel() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getType_cdata() {
		return type_cdata;
	}

	public AlertTypeEnum getType() {
		return type;
	}
	
	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		// type has no setter of its own, so it changes only here, whenever the raw text is set.
		this.type = EnumHelper.getEnumFromString(AlertTypeEnum.class, type_cdata);
	}

}
