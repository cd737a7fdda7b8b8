package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

public class BrowseRequest extends WSRequest<ArrayList<IBrowsable>> {

	/**
	 * Instantiates a new browse request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 * @param containerId the container id
	 * @param startIndex the start index
	 */
	public BrowseRequest(String deviceKey, String sourceId, String containerId, int startIndex) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				// The reply is parsed into a list of IBrowsable items.
				parser = new MediaListParser();
				// sourceId and startIndex are always sent, while containerId is optional and
				// Uri-encoded. For example, startIndex 0 with a null containerId ends the URL with
				// "&sourceId=<id>&startIndex=0".
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/browse?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						"&sourceId=",
						sourceId,
						containerId != null ? "&containerId=" : "",
						containerId != null ? Uri.encode(containerId) : "",
						"&startIndex=",
						"" + startIndex
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
