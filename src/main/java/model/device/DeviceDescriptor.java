/*
 * Describes a single device as an action target of type DEVICE, keyed by device_key and
 * sub-labelled with its room label. Its category and device type arrive as raw class id strings.
 * Their setters also resolve the matching enum through EnumHelper, which is the only way those
 * enum fields get set. Several setters print the incoming value to standard output as they store
 * it. The remaining fields are plain accessors for room, site, page, ordering and flag data.
 */
package model.device;

import helpers.EnumHelper;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class DeviceDescriptor extends TargetDescriptor {
	
	private DeviceCategoryEnum catg_clsid;
	private String catg_clsid_cdata;
	private String label;
	private String picture_key;
	private String resume;
	private String connector_key;
	private DeviceTypeEnum devc_clsid;
	private String devc_clsid_cdata;
	private String device_key;
	private String domn_clsid_cdata;
	private String family;
	/**
	 * The accessors for this flag are named isUn and setUn rather than following the field name.
	 */
	private boolean isUn;
	/**
	 * This is a primitive int, so it is 0 until setOrder_view is called.
	 */
	private int order_view;
	private String page_clsid;
	private String room_key;

	private String room_label;
	private String site_key;

	public ActionTargetTypeEnum getTargetType() {
		return ActionTargetTypeEnum.DEVICE;
	}
	
	public boolean haveContent() {
		return true;
	}

	public String getKey() {
		// Returns device_key, so the key is null until setDevice_key runs.
		return getDevice_key();
	}
	
	@Override
	public String getPictureKey() {
		return null;
	}

	public DeviceCategoryEnum getCatg_clsid() {
		return catg_clsid;
	}

	public String getCatg_clsid_cdata() {
		return catg_clsid_cdata;
	}

	public void setCatg_clsid_cdata(String catg_clsid_cdata) {
		this.catg_clsid_cdata = catg_clsid_cdata;
		catg_clsid = EnumHelper.getEnumFromString(DeviceCategoryEnum.class, catg_clsid_cdata);
	}

	public String getLabel() {
		return label;
	}
	
	public String getSubLabel() {
		// The sub-label is the room label, so a device whose room label was never set yields a
		// null sub-label.
		return getRoom_label();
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

	public String getConnector_key() {
		return connector_key;
	}

	public void setConnector_key(String connector_key) {
		this.connector_key = connector_key;
		// Every assignment is echoed to standard output, null values included.
		System.out.println("DEVICE DESCRIPTOR setConnector_key " + connector_key);
	}

	public DeviceTypeEnum getDevc_clsid() {
		return devc_clsid;
	}

	public String getDevc_clsid_cdata() {
		return devc_clsid_cdata;
	}

	public void setDevc_clsid_cdata(String devc_clsid_cdata) {
		this.devc_clsid_cdata = devc_clsid_cdata;
		// devc_clsid has no setter of its own; it changes only here, alongside the raw string it
		// is resolved from.
		devc_clsid = EnumHelper.getEnumFromString(DeviceTypeEnum.class, devc_clsid_cdata);
		System.out.println("DEVICE DESCRIPTOR setDevc_clsid_cdata " + devc_clsid_cdata);
		
	}

	public String getDevice_key() {
		return device_key;
	}

	public void setDevice_key(String device_key) {
		this.device_key = device_key;
	}

	public String getDomn_clsid_cdata() {
		return domn_clsid_cdata;
	}

	public void setDomn_clsid_cdata(String domn_clsid_cdata) {
		this.domn_clsid_cdata = domn_clsid_cdata;
		// The domain string is stored raw, with no enum resolved from it, unlike the category and
		// type strings.
		System.out.println("DEVICE DESCRIPTOR setDomn_clsid_cdata " + domn_clsid_cdata);
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
		System.out.println("DEVICE DESCRIPTOR setFamily " + family);
	}

	public boolean isUn() {
		return isUn;
	}

	public void setUn(boolean isUn) {
		this.isUn = isUn;
	}

	public int getOrder_view() {
		return order_view;
	}

	public void setOrder_view(int order_view) {
		this.order_view = order_view;
	}

	public String getPage_clsid() {
		return page_clsid;
	}

	public void setPage_clsid(String page_clsid) {
		this.page_clsid = page_clsid;
	}

	public String getRoom_key() {
		return room_key;
	}

	public void setRoom_key(String room_key) {
		this.room_key = room_key;
	}

	public String getRoom_label() {
		return room_label;
	}

	public void setRoom_label(String room_label) {
		this.room_label = room_label;
	}

	public String getSite_key() {
		return site_key;
	}

	public void setSite_key(String site_key) {
		this.site_key = site_key;
	}
	
}
