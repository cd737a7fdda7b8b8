/*
 * Builds the web-service call that applies a mobile picture to a room. The constructor assembles
 * an HTTPS query URL from the shared Session's host, service port and session key, plus four
 * URL-encoded arguments. It installs a BooleanParser, so the inherited request machinery yields a
 * Boolean result.
 */
package data.mobile.request;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ws.BooleanParser;
import ws.WSRequest;

public class ApplyMobilePictureRequest extends WSRequest<Boolean> {

	public ApplyMobilePictureRequest(String pictureKey, String roomKey, String type, String password) {
		super();

		try {
			parser = new BooleanParser();
			url = new URL(String.format(
					"%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
					"https://",
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/Mobile/ApplyMobilePicture?session_key=",
					Session.getInstance().getSessionKey(),
					"&picture_key=",
					encode(pictureKey),
					"&room_key=",
					encode(roomKey),
					"&type=",
					encode(type),
					"&password=",
					encode(password)));
		} catch (MalformedURLException e) {
		}
	}

	/**
	 * A null argument stays null, which String.format writes into the query as the text null.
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
