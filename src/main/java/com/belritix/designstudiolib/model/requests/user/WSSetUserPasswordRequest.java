/*
 * Builds a password-change call for one user from an explicit host, port, site key, nickname and
 * both passwords. There is no demo branch, so the parser and URL are always set.
 */
package com.belritix.designstudiolib.model.requests.user;

import android.net.Uri;

import com.belritix.designstudiolib.parsers.XML.user.SetUserPasswordParser;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 *         
 *         Change le mot de passe de l'utilisateur courant
 */
public class WSSetUserPasswordRequest extends WSRequest<Boolean>
{
	public WSSetUserPasswordRequest(final String hostname, final String port, 
			final String siteKey, final String nickName, final String oldPassword, final String newPassword)
	{
		try
		{
			parser = new SetUserPasswordParser();
			// The nickname and both passwords go through Uri.encode, so characters such as & or =
			// stay inside their own parameter. The site key is inserted as given.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", 
											"https://", 
											hostname,
											":",
											port,	
											"/DomoBox/User/SetUserPassword?site_key=",
											siteKey,
											"&nick_name=",
											Uri.encode(nickName),
											"&old_password=",
											Uri.encode(oldPassword),
											"&new_password=",
											Uri.encode(newPassword)));
		}
		catch(MalformedURLException e)
		{

		}
	}
}
