package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class AddMediaToFavoritesRequest extends WSRequest<String> {

	/**
	 * Instantiates a new adds the media to favorites request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 * @param containerId the container id
	 * @param mediaId the media id
	 */
	public AddMediaToFavoritesRequest(String deviceKey, String sourceId, String containerId, String mediaId) {
		super();
		// In demo mode no parser or URL is set, so the request has nothing to call.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// Each optional id adds its "&name=" and its value only when non-null, so a null
				// id drops the whole pair. Only containerId and mediaId go through Uri.encode, so the other
				// ids must already be URL-safe.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/addMediaToFavorites?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						sourceId != null ? "&sourceId=" : "",
						sourceId == null ? "" : sourceId,
						containerId != null ? "&containerId=" : "",
						containerId != null ? Uri.encode(containerId): "",
						mediaId != null ? "&mediaId=" : "",
						mediaId == null ? "" : Uri.encode(mediaId)
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
