/*
 * Carries the socket id parsed from a notification element. hashCode depends only on that id; a
 * null id gives 31 * 1 + 0 = 31.
 */
package service.socket.model;

public class SocketNotification  {
	private String socket_id;

	public String getSocket_id() {
		return socket_id;
	}

	public void setSocket_id(String socket_id) {
		this.socket_id = socket_id;
	}

	@Override
	public String toString() {
		return "Notification SOCKET"
				+ " socket_id=" + socket_id;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((socket_id == null) ? 0 : socket_id.hashCode());
		return result;
	}
}
