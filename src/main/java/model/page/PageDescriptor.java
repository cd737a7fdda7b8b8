/*
 * Target descriptor for a page that an action can point at, identified by page_key and reported as
 * target type GOTOPAGE.
 */
package model.page;

import java.io.Serializable;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class PageDescriptor extends TargetDescriptor implements Serializable{

	private static final long serialVersionUID = 755489895912120432L;

	private String page_key;
	
	private String label;
	
	public ActionTargetTypeEnum getTargetType(){
		return ActionTargetTypeEnum.GOTOPAGE;
	}

	/**
	 * getKey forwards to getPage_key, so the generic key and the page key are the same value.
	 */
	public String getKey() {
		return getPage_key();
	}

	public String getLabel() {
		return label;
	}
	
	
	public String getPage_key() {
		return page_key;
	}

	public void setPage_key(String page_key) {
		this.page_key = page_key;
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
