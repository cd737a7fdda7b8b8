/*
 * Asks the box for its current date and time. In demo mode the result is the device's own clock,
 * read once when the request is constructed. Otherwise the parser is set, along with a URL that
 * carries only the session key.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.state.GetDateTimeParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import ws.WSRequest;

/**
 * 
 * Demande au server la date de la box
 * retourn Date
 */
public class WSGetDateTimeRequest extends WSRequest<Date>
{
	public WSGetDateTimeRequest(DesignStudioApplication designStudioApplication)
	{
		if(Session.getInstance().isDemo())
		{
			results = new Date();
		} else 
		{
			try
			{
				parser = new GetDateTimeParser();
				// Six %s for six arguments. This CoreServices path needs neither a site key nor a
				// project key.
				url = new URL(String.format("%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(),
						":",
						Session.getInstance().getPortWS(),
						"/DomoBox/CoreServices/GetDateTime?session_key=",
						Session.getInstance().getSessionKey()));
			}
			catch(MalformedURLException e)
			{

			}
		}
		
	}
}
