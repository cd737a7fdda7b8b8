/*
 * Builds a SetLanguage call that sends the session's default language id with the user, site and
 * session keys, all read from the Session singleton when the constructor runs. There is no demo
 * branch, so the parser and URL are always set.
 */
package com.belritix.designstudiolib.model.requests.user;

import android.content.Context;

import com.belritix.designstudiolib.parsers.XML.account.SetLanguageParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 *         
 *         Set le lang_clsid_deft utilisé a Language. 
 *         INTERNATIONAL (lang_clsid_deft = 6)
 */
public class WSSetLanguageRequest extends WSRequest<Boolean>
{
	public WSSetLanguageRequest(Context context)
	{
		try
		{
			parser = new SetLanguageParser();
			// Twelve %s for twelve arguments. No value is URL-encoded, so each key is inserted as
			// the Session holds it.
			url = new URL(String.format(
					"%s%s%s%s%s%s%s%s%s%s%s%s",
					"https://", 
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/User/SetLanguage?lang_clsid=",
					Session.getInstance().getLang_clsid_deft(),
					"&user_key=" ,
					Session.getInstance().getUserKey(),
					"&site_key=",
					Session.getInstance().getSiteKey(),
					"&session_key=",
					Session.getInstance().getSessionKey()));
		}
		catch(MalformedURLException e)
		{

		}
	}

}
