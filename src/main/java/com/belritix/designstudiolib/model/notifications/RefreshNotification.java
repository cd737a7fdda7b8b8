package com.belritix.designstudiolib.model.notifications;

/**
 * Holder for a refresh notification's attributes (what changed on the box: target type, key and
 * parameters, and the user, site and project concerned). Every field stays null until its setter
 * is called.
 */
public class RefreshNotification
{
	/**
	 * Snake-case fields behind camel-case accessors; each setter stores its argument as given,
	 * null included.
	 */
	private String user_key;
	private String site_key;
	private String project_key;
	/**
	 * Null until set, so a switch on the type must check for null first or it throws.
	 */
	private RefreshNotificationType target_type;
	private String target_key;
	/**
	 * Held as raw text; nothing here parses it.
	 */
	private String target_params;

	public String getUserKey()
	{
		return this.user_key;
	}
	public void setUserKey(String user_key)
	{
		this.user_key = user_key;
	}
	public String getSiteKey()
	{
		return this.site_key;
	}
	public void setSiteKey(String site_key)
	{
		this.site_key = site_key;
	}
	public String getProjectKey()
	{
		return this.project_key;
	}
	public void setProjectKey(String project_key)
	{
		this.project_key = project_key;
	}
	public RefreshNotificationType getTargetType()
	{
		return this.target_type;
	}
	public void setTargetType(RefreshNotificationType target_type)
	{
		this.target_type = target_type;
	}
	public String getTargetKey()
	{
		return this.target_key;
	}
	public void setTargetKey(String target_key)
	{
		this.target_key = target_key;
	}
	public String getTargetParams()
	{
		return this.target_params;
	}
	public void setTargetParams(String target_params)
	{
		this.target_params = target_params;
	}
}
