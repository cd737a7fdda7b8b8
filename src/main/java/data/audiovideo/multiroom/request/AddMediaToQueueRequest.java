package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

/**
 * Both constructors build an addMediaToQueue call whose reply is read as a single string.
 */
public class AddMediaToQueueRequest extends WSRequest<String> {

	/**
	 * Instantiates a new adds the media to queue request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 * @param containerId the container id
	 * @param mediaId the media id
	 * @param addType the add type
	 * @param position the position
	 */
	public AddMediaToQueueRequest(String deviceKey, String sourceId, String containerId, String mediaId, String addType, int position) {
		super();
		// Demo mode leaves parser and url unset.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// Twenty placeholders match twenty arguments, so a new parameter needs both a name
				// slot and a value slot. A null id or addType drops its pair. Position is always
				// sent; for example, 3 gives "&position=3".
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/addMediaToQueue?session_key=", 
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
						mediaId == null ? "" : Uri.encode(mediaId),
						addType != null ? "&addType=" : "",
						addType == null ? "" : addType,
						"&position=",
						"" + position
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
	
	/**
	 * Instantiates a new adds the media to queue request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 * @param containerId the container id
	 * @param mediaId the media id
	 * @param addType the add type
	 * @param playlistId the playlist id
	 * @param position the position
	 */
	public AddMediaToQueueRequest(String deviceKey, String sourceId, String containerId, String mediaId, String addType, String playlistId, int position) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// This builds the same URL as the other constructor plus an optional playlistId
				// pair before position. With a null playlistId the two constructors produce
				// identical URLs.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/addMediaToQueue?session_key=", 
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
						mediaId == null ? "" : Uri.encode(mediaId),
						addType != null ? "&addType=" : "",
						addType == null ? "" : addType,
						playlistId != null ? "&playlistId=" : "",
						playlistId == null ? "" : playlistId,
						"&position=",
						"" + position
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
