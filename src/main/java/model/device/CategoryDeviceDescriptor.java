/*
 * Describes a device category as an action target of type DEVICE_CATG, keyed by its raw category
 * class id string. Passing that string to setCatg_clsid_cdata also resolves the enum form, so
 * getCatg_clsid reflects the last value given there. The counts, flag and texts are plain
 * accessors.
 */
package model.device;

import helpers.EnumHelper;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class CategoryDeviceDescriptor extends TargetDescriptor  {

	private boolean activate;
	private DeviceCategoryEnum catg_clsid;
	private String catg_clsid_cdata;
	private int device_count;
	private int device_with_actions_count;
	private String label;
	private String picture_key; // can be null
	private String resume; // can be null
	
	/**
	 * Always returns null, whatever picture_key holds; that field is read only through
	 * getPicture_key.
	 */
	@Override
	public String getPictureKey() {
		return null;
	}

	@Override
	public ActionTargetTypeEnum getTargetType() {
		return ActionTargetTypeEnum.DEVICE_CATG;
	}

	@Override
	public boolean haveContent() {
		return true;
	}

	/**
	 * The key is the raw category string, so it stays null until setCatg_clsid_cdata runs.
	 */
	@Override
	public String getKey() {
		return getCatg_clsid_cdata();
	}
	
	@Override
	public String getSubLabel() {
		return null;
	}

	public boolean isActivate() {
		return activate;
	}

	public void setActivate(boolean activate) {
		this.activate = activate;
	}

	public DeviceCategoryEnum getCatg_clsid() {
		return catg_clsid;
	}

	public String getCatg_clsid_cdata() {
		return catg_clsid_cdata;
	}

	public void setCatg_clsid_cdata(String catg_clsid_cdata) {
		this.catg_clsid_cdata = catg_clsid_cdata;
		// catg_clsid has no setter of its own, so this is the only place it is assigned, keeping
		// it derived from catg_clsid_cdata.
		catg_clsid = EnumHelper.getEnumFromString(DeviceCategoryEnum.class, catg_clsid_cdata);
	}

	public int getDevice_count() {
		return device_count;
	}

	public void setDevice_count(int device_count) {
		this.device_count = device_count;
	}

	public int getDevice_with_actions_count() {
		return device_with_actions_count;
	}

	public void setDevice_with_actions_count(int device_with_actions_count) {
		this.device_with_actions_count = device_with_actions_count;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPicture_key() {
		return picture_key;
	}

	public void setPicture_key(String picture_key) {
		this.picture_key = picture_key;
	}

	public String getResume() {
		return resume;
	}

	public void setResume(String resume) {
		this.resume = resume;
	}
}
