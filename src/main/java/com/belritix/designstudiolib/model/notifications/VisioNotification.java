/*
 * Carries a visio key and an action CLSID as two plain string fields with unchecked getters and
 * setters, both null until set.
 */
package com.belritix.designstudiolib.model.notifications;

public class VisioNotification
{
	private String visio_key;
	private String action_clsid;

	public String getVisioKey()
	{
		return this.visio_key;
	}
	public void setVisioKey(String visio_key)
	{
		this.visio_key = visio_key;
	}
	public String getActionClsid()
	{
		return this.action_clsid;
	}
	public void setActionClsid(String action_clsid)
	{
		this.action_clsid = action_clsid;
	}
}
