/*
 * Builds a POST request to the history endpoint that lists the device keys of one category, using
 * the shared Session for host, port, session key and site key.
 */
package com.belritix.designstudiolib.core.data.history.request;

import com.belritix.designstudiolib.parsers.XML.page.GetDeviceRoomParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class GetDeviceKeyListRequest extends WSRequest<ArrayList<String>> {
	public GetDeviceKeyListRequest(String catg_clsid) {
		super();

		httpMethod = "POST";

		try {
			parser = new GetDeviceRoomParser();
			url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/History/GetDevices"));

			// The category id is added as a third tag after the two keys, inserted as given.
			POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
					"<site_key>" + Session.getInstance().getSiteKey() + "</site_key>" +
					"<catg_clsid>" + catg_clsid + "</catg_clsid>";

		} catch (MalformedURLException e) {

		}
	}
}
