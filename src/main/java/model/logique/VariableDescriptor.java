/*
 * Target descriptor for a variable that an action can point at, identified by variable_key and
 * reported as target type VARIABLE.
 */
package model.logique;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class VariableDescriptor extends TargetDescriptor implements Serializable{

	private static final long serialVersionUID = 755489895912120432L;

	private String variable_key;
	
	private String label;
	
	public ActionTargetTypeEnum getTargetType(){
		return ActionTargetTypeEnum.VARIABLE;
	}

	/**
	 * getKey forwards to getVariable_key, so the generic key and the variable key are the same
	 * value.
	 */
	public String getKey() {
		return getVariable_key();
	}

	public String getLabel() {
		return label;
	}
	
	
	public String getVariable_key() {
		return variable_key;
	}

	public void setVariable_key(String variable_key) {
		this.variable_key = variable_key;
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
