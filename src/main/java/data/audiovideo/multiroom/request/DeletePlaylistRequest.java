package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class DeletePlaylistRequest extends WSRequest<String> {

	/**
	 * Instantiates a new delete playlist request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 * @param containerId the container id
	 */
	public DeletePlaylistRequest(String deviceKey, String sourceId, String containerId) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// Both ids are optional, and a null one drops its pair. Here containerId is not
				// passed through Uri.encode, so it must already be URL-safe.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/deletePlaylist?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						sourceId != null ? "&sourceId=" : "",
						sourceId == null ? "" : sourceId,
						containerId != null ? "&containerId=" : "",
						containerId == null ? "" : containerId
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
