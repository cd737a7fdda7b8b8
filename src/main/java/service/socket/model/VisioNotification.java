/*
 * Holds the visio key, taken from an attribute of a VISIO element, and the action CLSID, taken
 * from the text inside an action element. VisioNotificationParser fills both, and each stays null
 * when it is not found.
 */
package service.socket.model;

public class VisioNotification {
	private String visio_key;
	private String action_clsid;
	
	public String getVisioKey() {
		return visio_key;
	}
	public void setVisioKey(String visio_key) {
		this.visio_key = visio_key;
	}
	
	public String getActionClsid() {
		return action_clsid;
	}
	public void setActionClsid(String action_clsid) {
		this.action_clsid = action_clsid;
	}	
	
	@Override
	public String toString() {
		return "Notification VISIO visio_key=" + visio_key
				+ ", action_clsid=" + action_clsid;
	}
}
