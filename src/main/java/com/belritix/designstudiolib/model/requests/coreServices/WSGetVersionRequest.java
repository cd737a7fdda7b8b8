/*
 * Requests the server version from the Session's host and port. In demo mode the result is set to
 * "0" and no URL is built.
 */
package com.belritix.designstudiolib.model.requests.coreServices;

import com.belritix.designstudiolib.parsers.XML.coreServices.CheckNewVersionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetVersionRequest extends WSRequest<String> {

	public WSGetVersionRequest() {
		if (Session.getInstance().isDemo()) {
			// The demo result is "0" instead of an empty string, so callers always get a version
			// string they can read.
			results = "0";
		} else {
			try {
				parser = new CheckNewVersionParser();

				url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),
						"/DomoBox/CoreServices/GetVersion"));
			} catch (final MalformedURLException e) {}
		}
	}
}
