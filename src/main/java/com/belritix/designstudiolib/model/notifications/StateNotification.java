/*
 * Holds a state notification: a state CLSID, a target key, a property number that defaults to 0,
 * and a target type. Equality and hashing use only the key, the CLSID and the property number, so
 * instances can serve as hash keys or set members.
 */
package com.belritix.designstudiolib.model.notifications;

import model.action.ActionTargetTypeEnum;

public class StateNotification
{
	private String clsid;
	private String device_key;
	private int prop_num = 0;
	/**
	 * Left out of equals and hashCode, so two notifications that differ only in target type
	 * compare equal.
	 */
	private ActionTargetTypeEnum targetType;

	public String getStateCLSID()
	{
		return this.clsid;
	}
	public void setStateCLSID(String clsid)
	{
		this.clsid = clsid;
	}
	public String getTargetKey()
	{
		return this.device_key;
	}
	public void setTargetKey(String device_key)
	{
		this.device_key = device_key;
	}
	public ActionTargetTypeEnum getTargetType()
	{
		return this.targetType;
	}
	public void setTargetType(ActionTargetTypeEnum targetType)
	{
		this.targetType = targetType;
	}

	public int getPropertyNumber()
	{
		return this.prop_num;
	}
	public void setPropertyNumber(int propertyNumber)
	{
		this.prop_num = propertyNumber;
	}

	/**
	 * Uses the usual 31-multiplier mix in the same field order as equals; with both strings null
	 * and prop_num 0 it gives 31*(31*(31*1+0)+0)+0 = 29791.
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result	+ ((device_key == null) ? 0 : device_key.hashCode());
		result = prime * result	+ ((clsid == null) ? 0 : clsid.hashCode());
		result = prime * result + prop_num;
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		StateNotification other = (StateNotification) obj;
		if (device_key == null ? other.device_key != null : !device_key.equals(other.device_key))
			return false;
		if (clsid == null ? other.clsid != null : !clsid.equals(other.clsid))
			return false;
		return prop_num == other.prop_num;
	}
}
