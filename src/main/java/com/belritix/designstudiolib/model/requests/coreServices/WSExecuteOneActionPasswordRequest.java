/*
 * Builds a GET URL that runs a single action after checking a password, combining the caller's
 * target, property, action and key with the user, site and session keys from the Session. It has
 * no demo branch. The caller's values, including the password, pass through encode, while the
 * Session keys are inserted unencoded.
 */
package com.belritix.designstudiolib.model.requests.coreServices;

import android.content.Context;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.coreServices.ExecuteOneActionParser;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ws.WSRequest;

public class WSExecuteOneActionPasswordRequest extends WSRequest<Boolean> {

	public WSExecuteOneActionPasswordRequest(final Context context, final DesignStudioApplication app, final String target, final int prop_numr, final String action_clsid, final String prop_clsid, final String key, final String pwd) {
		try {
			parser = new ExecuteOneActionParser();

			// /DomoBox/CoreServices/ExecuteOneActionPass?password=[PASSWORD]&descriptor=[DESCRIPTOR]&prop_numr=[N]&action_clsid=[CLSID-ACTION-ADD-DOMOBOX-SYSTEM-VAR]&prop_clsid=[CLSID]&target_key=[KEY]&user_key=[USER_KEY]&site_key=[SITE_KEY]&session_key=[SESSION_KEY]
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),
					"/DomoBox/CoreServices/ExecuteOneActionPass?password=", encode(pwd),
					"&descriptor=", encode(target),
					"&prop_numr=", prop_numr,
					"&action_clsid=", encode(action_clsid),
					"&prop_clsid=", encode(prop_clsid),
					"&target_key=", encode(key),
					"&user_key=", Session.getInstance().getUserKey(),
					"&site_key=", Session.getInstance().getSiteKey(),
					"&session_key=", Session.getInstance().getSessionKey()));
		} catch (final MalformedURLException e) {

		}
	}

	/**
	 * Returns null for a null input, which String.format then prints as the text "null"; otherwise
	 * it uses UTF-8 form encoding, so "a b&c" becomes "a+b%26c". UTF-8 is always supported, so the
	 * checked exception is rethrown unchecked.
	 */
	private static String encode(final String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
