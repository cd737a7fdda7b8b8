package com.belritix.designstudiolib.model.requests.user;

import android.net.Uri;
import android.text.TextUtils;

import com.belritix.designstudiolib.parsers.XML.user.LoginParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 *
 * Connecte l'utilisateur au site
 * Retourn String
 */
public class WSLoginRequest extends WSRequest<String> {
	/**
	 * Demo mode always reports "OK" without building a URL, whatever credentials are passed.
	 */
	public WSLoginRequest(final String hostname, final String port, final String siteKey,
						  final String userKey, String password) {
		if (Session.getInstance().isDemo()) {
			results = "OK";
		} else {
			try {
				// Turns a null password into an empty one, so the query ends with a blank
				// password= value rather than a null.
				if (TextUtils.isEmpty(password))
					password = "";
				parser = new LoginParser();

				/**
				 * on ajoute le "uri.encode" pour que les caractères speciaux
				 * du mot de passe soient passés
				 */
				url = new URL(String.format(
						"%s%s%s%s%s%s%s%s%s%s",
						"https://",
						hostname,
						":",
						port,
						"/DomoBox/User/Login?site_key=",
						siteKey,
						"&user_key=",
						userKey,
						"&password=",
						Uri.encode(password)));

			} catch (MalformedURLException e) {

			}
		}
	}
}
