/*
 * A plain mutable bean describing one stored picture. It holds the keys linking it to a base
 * picture, a site and a user, its pixel width and height, its display order, its own size quality
 * and the qualities available for it. No field is checked or derived; every setter stores the
 * value as given.
 */
package com.belritix.designstudiolib.model;

import com.belritix.designstudiolib.model.enumerations.UserPrivileges;

/**
 * Picture information
 */
public class Picture {

	/**
	 * The quality levels a picture can have or offer.
	 */
	public enum PictureQuality {BASE, HD, IPAD}

	/**
	 * The getter and setter pass this array reference through as is, so changes to the array are
	 * shared with the caller. It may be null.
	 */
	private PictureQuality[] availableQualities;
	private String basePictureKey;
	private int height;
	private int width;
	private int orderView;
	/**
	 * Typed as UserPrivileges rather than PictureQuality.
	 */
	private UserPrivileges ownerQuality;
	private String pictureKey;
	/**
	 * Read through isRemovable and written through setRemovable.
	 */
	private boolean isRemovable;
	private String siteKey;
	/**
	 * The quality of this particular picture, as opposed to the list of available qualities.
	 */
	private PictureQuality sizeQuality;
	private String userKey;

	public PictureQuality[] getAvailableQualities() {
		return availableQualities;
	}

	public void setAvailableQualities(PictureQuality[] availableQualities) {
		this.availableQualities = availableQualities;
	}

	public String getBasePictureKey() {
		return basePictureKey;
	}

	public void setBasePictureKey(String basePictureKey) {
		this.basePictureKey = basePictureKey;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getOrderView() {
		return orderView;
	}

	public void setOrderView(int orderView) {
		this.orderView = orderView;
	}

	public UserPrivileges getOwnerQuality() {
		return ownerQuality;
	}

	public void setOwnerQuality(UserPrivileges ownerQuality) {
		this.ownerQuality = ownerQuality;
	}

	public String getPictureKey() {
		return pictureKey;
	}

	public void setPictureKey(String pictureKey) {
		this.pictureKey = pictureKey;
	}

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}

	public String getSiteKey() {
		return siteKey;
	}

	public void setSiteKey(String siteKey) {
		this.siteKey = siteKey;
	}

	public PictureQuality getSizeQuality() {
		return sizeQuality;
	}

	public void setSizeQuality(PictureQuality sizeQuality) {
		this.sizeQuality = sizeQuality;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
}
