/*
 * Plain holder for a notification's page, project, user and device keys plus a target-users
 * string; each field is read and written only through its getter and setter, with no checks, and
 * stays null until set.
 */
package com.belritix.designstudiolib.model.notifications;

public class GotoNotification
{
	private String page_key;
	private String project_key;
	private String user_key;
	private String device_key;
	private String target_users;

	public String getPageKey()
	{
		return this.page_key;
	}
	public void setPageKey(String page_key)
	{
		this.page_key = page_key;
	}
	public String getProjectKey()
	{
		return this.project_key;
	}
	public void setProjectKey(String project_key)
	{
		this.project_key = project_key;
	}
	public String getUserKey()
	{
		return this.user_key;
	}
	public void setUserKey(String user_key)
	{
		this.user_key = user_key;
	}
	public String getDeviceKey()
	{
		return this.device_key;
	}
	public void setDeviceKey(String device_key)
	{
		this.device_key = device_key;
	}
	/**
	 * Reads target_users; the getter and setter names add a Key suffix that the field itself
	 * lacks.
	 */
	public String getTargetUsersKey()
	{
		return this.target_users;
	}
	public void setTargetUsersKey(String target_users)
	{
		this.target_users = target_users;
	}
}
