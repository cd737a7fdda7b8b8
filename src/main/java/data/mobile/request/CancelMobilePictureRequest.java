/*
 * Builds the web-service call that cancels a mobile picture for a room, addressed by session key
 * and the URL-encoded room key. A SingleStringParser makes the inherited request yield the reply
 * as one String.
 */
package data.mobile.request;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ws.SingleStringParser;
import ws.WSRequest;

public class CancelMobilePictureRequest extends WSRequest<String> {

	public CancelMobilePictureRequest(String roomKey) {
		super();

		try {
			parser = new SingleStringParser();
			url = new URL(String.format(
					"%s%s%s%s%s%s%s%s",
					"https://",
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/Mobile/CancelMobilePicture?session_key=",
					Session.getInstance().getSessionKey(),
					"&room_key=",
					encode(roomKey)));
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * A null room key stays null and appears as null in the URL; every Java runtime must support
	 * UTF-8.
	 */
	private static String encode(String value) {
		if (value == null) return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
