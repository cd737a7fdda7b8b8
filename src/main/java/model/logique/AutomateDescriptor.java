/*
 * Target descriptor for an automate that an action can point at, identified by automate_key and
 * reported as target type AUTOMATE.
 */
package model.logique;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class AutomateDescriptor extends TargetDescriptor implements Serializable{

	private static final long serialVersionUID = 755489895912120432L;

	private String automate_key;
	
	private String label;
	
	public ActionTargetTypeEnum getTargetType(){
		return ActionTargetTypeEnum.AUTOMATE;
	}

	/**
	 * The generic key from TargetDescriptor is the automate key, so both getters return the same
	 * value.
	 */
	public String getKey() {
		return getAutomate_key();
	}

	public String getLabel() {
		return label;
	}
	
	
	public String getAutomate_key() {
		return automate_key;
	}

	public void setAutomate_key(String automate_key) {
		this.automate_key = automate_key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * No picture or sub-label is provided: both return null, while haveContent returns true.
	 */
	@Override
	public String getPictureKey() {
		return null;
	}

	@Override
	public String getSubLabel() {
		return null;
	}

	@Override
	public boolean haveContent() {
		return true;
	}
	
	
	
}
