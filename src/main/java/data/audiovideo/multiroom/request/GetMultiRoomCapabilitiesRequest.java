/*
 * Builds the URL for the getMultiRoomCapabilities web-service call for one device and pairs it
 * with CapabilitiesListParser, so that the reply becomes a MultiroomCapabilitiesDescriptor of
 * authorized add types and optional actions.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.multiroom.MultiroomCapabilitiesDescriptor;

import ws.WSRequest;

/**
 * Multiroom getMultiRoomCapabilities request.
 *
 */
public class GetMultiRoomCapabilitiesRequest extends WSRequest<MultiroomCapabilitiesDescriptor> {

	/**
	 * Instantiates a new gets the multi room capabilities request.
	 *
	 * @param deviceKey the device key
	 */
	public GetMultiRoomCapabilitiesRequest(String deviceKey) {
		super();
		if(!Session.getInstance().isDemo()){
			try {
				// This parser accepts either bare return text or tagged child elements.
				parser = new CapabilitiesListParser();
				// Ten %s slots match the ten arguments exactly; deviceKey goes in unencoded.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(),
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/getMultiRoomCapabilities?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
