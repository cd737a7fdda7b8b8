package ws;

/**
 * Payload of the messages that WSRequest posts to its handler: the message kind (one of the
 * WSRequest.MESSAGE_* titles) and the URL of the request concerned, or null.
 */
public class WSMessage {
	/**
	 * Both fields are final, so a message cannot change after it is posted.
	 */
	private final String title;
	private final String url;

	public WSMessage(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
