/*
 * Target descriptor for a project that an action can point at, identified by project_key and
 * reported as target type PROJECT.
 */
package model.project;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class ProjectDescriptor extends TargetDescriptor implements Serializable{

	private static final long serialVersionUID = 755489895912120432L;

	private String project_key;
	
	private String label;
	
	public ActionTargetTypeEnum getTargetType(){
		return ActionTargetTypeEnum.PROJECT;
	}

	/**
	 * getKey forwards to getProject_key, so the generic key and the project key are the same
	 * value.
	 */
	public String getKey() {
		return getProject_key();
	}

	public String getLabel() {
		return label;
	}
	
	
	public String getProject_key() {
		return project_key;
	}

	public void setProject_key(String project_key) {
		this.project_key = project_key;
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
