/*
 * Plain holder for one device category as read from the category-list reply: its identifier in raw
 * and enum form, label, picture key and summary text.
 */
package com.belritix.designstudiolib.core.model.device;

import helpers.EnumHelper;

import model.device.DeviceCategoryEnum;

/**
 * Contain method and field to describe a Device Category
 */
public class DeviceCategoryDescriptor {
	
	private DeviceCategoryEnum catg_clsid;
	private String catg_clsid_cdata;
	private String label;
	private String pictureKey;
	private String resume;

	public DeviceCategoryDescriptor() {
	}

	public DeviceCategoryEnum getCategoryCLSID() {
		return catg_clsid;
	}

	public String getCategoryCLSID_cdata() {
		return catg_clsid_cdata;
	}

	/**
	 * Stores both the raw identifier text and the DeviceCategoryEnum that EnumHelper resolves from
	 * it, so readers can use either form; the two stay in step only through this setter.
	 */
	public void setCategoryCLSID(String catg_clsid) {
		this.catg_clsid_cdata = catg_clsid;
		this.catg_clsid = EnumHelper.getEnumFromString(DeviceCategoryEnum.class, catg_clsid);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPictureKey() {
		return pictureKey;
	}

	public void setPictureKey(String pictureKey) {
		this.pictureKey = pictureKey;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}
	
}
