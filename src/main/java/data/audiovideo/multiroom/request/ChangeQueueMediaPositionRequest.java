package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class ChangeQueueMediaPositionRequest extends WSRequest<String> {

	/**
	 * Instantiates a new change queue media position request.
	 *
	 * @param deviceKey the device key
	 * @param queueId the queue id
	 * @param destination the destination
	 */
	public ChangeQueueMediaPositionRequest(String deviceKey, long queueId, int destination) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// queueId is a long and destination an int, both written in decimal, and the
				// destination goes out under the name "dest". For example, queueId 42 and
				// destination 3 give "&queueId=42&dest=3".
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/changeQueueMediaPosition?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						"&queueId=",
						"" + queueId,
						"&dest=",
						"" + destination
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
