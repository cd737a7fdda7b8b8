/*
 * Builds the URL for the clearQueue web-service call for one device; SingleStringParser reads the
 * reply as one string. The URL joins the host, WS port, session key and site key from the Session
 * with the device key.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class ClearQueueRequest extends WSRequest<String> {

	/**
	 * Instantiates a new clear queue request.
	 *
	 * @param deviceKey the device key
	 */
	public ClearQueueRequest(String deviceKey) {
		super();
		// In demo mode, nothing is assigned here.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SingleStringParser();
				// Ten %s slots match the ten arguments, so adding a parameter needs both a new
				// slot and a new argument.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/clearQueue?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
