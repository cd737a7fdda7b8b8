/*
 * Prepares the site's language list. In demo mode the list is read at once from the local demo
 * language table. Otherwise the inherited parser and URL fields are set so the list can be fetched
 * and parsed from the box.
 */
package com.belritix.designstudiolib.model.requests.user;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.demo.DEMOLanguageDescriptorDAL;
import com.belritix.designstudiolib.model.Language;
import com.belritix.designstudiolib.parsers.XML.user.GetLanguageListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

/**
 *
 *         Demande a la domobox de remonter toutes les langues utilisé par le
 *         site Retourn ArrayList<Language>
 **/
public class WSGetLanguageListRequest extends WSRequest<ArrayList<Language>> {
	public WSGetLanguageListRequest(Context context,final String hostname, final String port,final String protocol) {
		if (Session.getInstance().isDemo()) {
			results = new DEMOLanguageDescriptorDAL(context).getLanguages();
		} else {
			try {
				parser = new GetLanguageListParser();
				// Host and port come from the arguments, not the Session. The scheme is fixed to
				// https, and the path has no query string.
				url = new URL(String.format("%s%s%s%s%s", "https://", hostname, ":", port, "/DomoBox/User/GetLanguageList"));
			} catch (MalformedURLException e) {

			}
		}
	}
}
