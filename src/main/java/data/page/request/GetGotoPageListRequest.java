/*
 * Builds the call that lists goto pages for a project within the session's current site. It sends
 * the session and site keys from Session and the URL-encoded project key. Parsing goes to
 * GetGotoPageListParser, so the result is a list of PageDescriptor.
 */
package data.page.request;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import model.page.PageDescriptor;

import ws.WSRequest;

public class GetGotoPageListRequest extends WSRequest<ArrayList<PageDescriptor>> {
	
	public GetGotoPageListRequest(String project_key) {
		super();

		try {
			parser = new GetGotoPageListParser();
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
						"https://",
						Session.getInstance().getHostname(),
						":",
						Session.getInstance().getPortWS(),
						"/DomoBox/Page/GetGotoPageList?session_key=",
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&project_key=",
						encode(project_key)));
		} catch (MalformedURLException e) {}
	}

	/**
	 * Null stays null and is written as null.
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
