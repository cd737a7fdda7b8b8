/*
 * Builds the URL for the getGroupList web-service call for one device and pairs it with
 * GroupListParser, which reads the reply into a list of GroupDescriptor. The connection details
 * and keys are copied into the URL string at construction, so later changes to the session do not
 * affect a request that is already built.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.GroupDescriptor;

import ws.WSRequest;

public class GetGroupListRequest extends WSRequest<ArrayList<GroupDescriptor>> {

	/**
	 * Instantiates a new gets the group list request.
	 *
	 * @param deviceKey the device key
	 */
	public GetGroupListRequest(String deviceKey) {
		super();
		// In demo mode, this constructor assigns neither parser nor url.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new GroupListParser();
				// deviceKey is added without encoding, as the last query parameter.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/getGroupList?session_key=", 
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
