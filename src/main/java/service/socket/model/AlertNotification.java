package service.socket.model;

/**
 * Holds one Alert element as filled by AlertNotificationParser: its type and site_key attributes
 * and its text. A missing attribute leaves its field null.
 */
public class AlertNotification {
	private String alert_type;
	private String site_key;
	private String alert_content;

	public String getAlertType() {
		return alert_type;
	}
	public void setAlertType(String alert_type) {
		this.alert_type = alert_type;
	}

	public String getSiteKey() {
		return site_key;
	}
	public void setSiteKey(String site_key) {
		this.site_key = site_key;
	}

	public String getAlertContent() {
		return alert_content;
	}
	public void setAlertContent(String alert_content) {
		this.alert_content = alert_content;
	}

	@Override
	public String toString() {
		// Unset fields print as "null".
		return "Notification ALERT type=" + alert_type
				+ ", siteKey=" + site_key
				+ ", content=" + alert_content;
	}
}
