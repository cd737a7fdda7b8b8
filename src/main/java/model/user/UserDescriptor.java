/*
 * Describes a user as an action target, holding a key, a nickname, an avatar key, a language
 * clsid, a list order, a user type and a set of menu rights. The TargetDescriptor overrides map
 * key, label and picture key onto user_key, nickname and picture_key, and give no sub-label. Menu
 * rights form a duplicate-free list guarded by its own lock: addMenuRight fills it and
 * isAuthorized queries it.
 */
package model.user;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import model.TargetDescriptor;
import model.action.ActionTargetTypeEnum;

public class UserDescriptor extends TargetDescriptor implements Serializable {
	// Serialized version id
	private static final long serialVersionUID = 550163996042357469L;

	/*
	Clé du user
	 */
	private String user_key;
	// Getter
	public String getUser_key() {
		return user_key;
	}
	// Setter
	public void setUser_key(String v) {
		user_key = v;
	}

	/*
	 * Option utilisateur de type
	 */
	private boolean enbl_update;
	public boolean isEnbl_update() {
		return enbl_update;
	}
	public void setEnbl_update(boolean v) {
		enbl_update = v;
	}

	/**
	 * Clsid de la langue de l'utilisateur
	 */
	private String lang_clsid;
	public String getLang_clsid() {
		return lang_clsid;
	}
	public void setLang_clsid(String v) {
		lang_clsid = v;
	}

	/**
	 * Nom de l'utilisateur
	 */
	private String nickname;
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String v) {
		nickname = v;
	}

	/**
	 * Ordre d'affichage dans la vue en liste
	 */
	private int order_view;
	public int getOrder_view() {
		return order_view;
	}
	public void setOrder_view(int v) {
		order_view = v;
	}

	/**
	 * Clé de l'avatar de l'utilisateur
	 */
	private String picture_key;
	public String getPicture_key() {
		return picture_key;
	}
	public void setPicture_key(String v) {
		picture_key = v;
	}

	/**
	 * Type d'utilisateur
	 */
	private UserTypeEnum type;

	public UserTypeEnum getType() {
		return type;
	}

	public void setType(UserTypeEnum v) {
		type = v;
	}

	/**
	 * Converts the string form to a UserTypeEnum through EnumHelper, for callers that hold the
	 * type as text.
	 */
	public void setType_cdata(String v) {
		type = EnumHelper.getEnumFromString(UserTypeEnum.class, v);
	}

	/**
	 * Rights are kept in a list, but addMenuRight keeps it free of duplicates, so it behaves as a
	 * set. Both accessors lock on this list.
	 */
	private List<UserMenuRightEnum> menuRights = new ArrayList<UserMenuRightEnum>();
	public void addMenuRight(UserMenuRightEnum menuRight){
		synchronized (menuRights) {
			// The contains test and the add run under the same lock, so two threads cannot both
			// pass the test and add the same right twice.
			if(menuRights.contains(menuRight)){
				return;
			}
			menuRights.add(menuRight);
		}
	}

	public boolean isAuthorized(UserMenuRightEnum menuRight){
		synchronized (menuRights) {
			// A right that was never added reads as not authorized. Nothing removes rights, so
			// once granted a right stays granted for this object.
			return menuRights.contains(menuRight);
		}
	}

	@Override
	public ActionTargetTypeEnum getTargetType() {
		return ActionTargetTypeEnum.USER;
	}

	@Override
	public String getKey() {
		return getUser_key();
	}

	@Override
	public String getLabel() {
		return getNickname();
	}

	@Override
	public String getPictureKey() {
		return getPicture_key();
	}

	@Override
	public String getSubLabel() {
		// Users have no secondary label.
		return null;
	}

	@Override
	public boolean haveContent() {
		return true;
	}
}
