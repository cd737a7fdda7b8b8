/*
 * Prepares the list of the site's users. In demo mode the list comes from the local demo users
 * table. Otherwise the GetNameList parser is set, along with an https URL built from the given
 * host, port and site key.
 */
package com.belritix.designstudiolib.model.requests.user;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.demo.DEMOUsersDAL;
import com.belritix.designstudiolib.parsers.XML.user.GetNameListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.user.UserDescriptor;

import ws.WSRequest;

/**
 * 
 * Demande a la domobox la liste de tout les users du site
 * Retourn  ArrayList<UserDescriptor>
 */
public class WSUserRequest extends WSRequest<ArrayList<UserDescriptor>>
{
	public WSUserRequest(Context context, final String hostname, final String port,
			final String siteKey)
	{
		if(Session.getInstance().isDemo())
		{
			results = new DEMOUsersDAL(context).getAll();
		} else 
		{
			try
			{
				parser = new GetNameListParser();
				url = new URL(String.format("%s%s%s%s%s%s", 
						"https://", 
						hostname, 
						":", 
						port, 
						"/DomoBox/User/GetNameList?site_key=",
						siteKey));
			}
			catch(MalformedURLException e)
			{
				// A MalformedURLException is only printed here. The parser is already set, but url
				// is not assigned by this constructor.
				e.printStackTrace();
			}
		}
		
	}

}
