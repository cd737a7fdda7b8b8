/*
 * Holds the five string keys that GotoNotificationParser reads from one notification element. Each
 * key is set on its own through a setter and stays null when its attribute is absent. toString
 * joins all five for logging, and null fields print as "null".
 */
package service.socket.model;

public class GotoNotification {
	private String page_key;
	private String project_key;
	private String user_key;
	private String device_key;
	private String target_users;
	
	public String getPageKey() {
		return page_key;
	}
	public void setPageKey(String page_key) {
		this.page_key = page_key;
	}
	
	public String getProjectKey() {
		return project_key;
	}
	public void setProjectKey(String project_key) {
		this.project_key = project_key;
	}	

	public String getUserKey() {
		return user_key;
	}
	public void setUserKey(String user_key) {
		this.user_key = user_key;
	}

	public String getDeviceKey() {
		return device_key;
	}
	public void setDeviceKey(String device_key) {
		this.device_key = device_key;
	}
	
	/**
	 * target_users is kept as one raw attribute string and is not split here.
	 */
	public String getTargetUsersKey() {
		return target_users;
	}
	public void setTargetUsersKey(String target_users) {
		this.target_users = target_users;
	}	

	@Override
	public String toString() {
		return "Notification REFRESH"
				+ " userKey=" + user_key
				+", projectKey=" + project_key
				+ ", pageKey=" + page_key 
				+ ", deviceKey=" + device_key
				+ ", targetUsers=" + target_users;
	}
}
