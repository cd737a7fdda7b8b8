/*
 * Builds the URL for the browseBack web-service call for one device and source, and pairs it with
 * MediaListParser so that the reply is read into a list of IBrowsable items. The host, port,
 * session key and site key are read from the Session singleton when the request is constructed.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

public class BrowseBackRequest extends WSRequest<ArrayList<IBrowsable>> {

	/**
	 * Instantiates a new browse back request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 */
	public BrowseBackRequest(String deviceKey, String sourceId) {
		super();
		// In demo mode, this constructor assigns neither parser nor url.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new MediaListParser();
				// deviceKey and sourceId are inserted as given, without Uri.encode, so they must
				// already be URL-safe.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/browseBack?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						"&sourceId=",
						sourceId
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
