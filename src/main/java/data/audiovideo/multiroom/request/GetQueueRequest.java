package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

public class GetQueueRequest extends WSRequest<ArrayList<IBrowsable>> {

	/**
	 * Instantiates a new gets the queue request.
	 *
	 * @param deviceKey the device key
	 * @param startIndex the start index
	 */
	public GetQueueRequest(String deviceKey, int startIndex) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				parser = new MediaListParser();
				// startIndex is always sent in decimal; for example, 0 gives "&startIndex=0".
				// Replies use the same MediaListParser as browse results, and demo mode builds no
				// URL.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
						"https://",
						Session.getInstance().getHostname(),
						":",
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/getQueue?session_key=",
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						"&startIndex=",
						"" + startIndex
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
