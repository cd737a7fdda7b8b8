/*
 * Prepares the site's consumption value as a Float. Demo mode returns a fixed 0.0 at once.
 * Otherwise the parser is set, and the URL takes the host, port, session key and site key from the
 * Session.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.state.GetSiteConsoParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 *
 *         Demande au robot les Valeurs de consommation
 *         Retourn  Float
 */
public class WSGetGlobalConsoRequest extends WSRequest<Float>
{
	public WSGetGlobalConsoRequest(DesignStudioApplication designStudioApplication)
	{	
		if(Session.getInstance().isDemo())
		{
			// The cast yields a float, which autoboxes into the Float result. A plain 0.0 literal
			// is a double and would not compile here.
			results = (float)0.0;
		} else 
		{
			try
			{
				parser = new GetSiteConsoParser();
				url = new URL(String.format("%s%s%s%s%s%s%s%s",
						"https://", 
						Session.getInstance().getHostname(),
						":",
						Session.getInstance().getPortWS(), 
						"/DomoBox/State/GetSiteConso?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey()));
			}
			catch(MalformedURLException e)
			{

			}
		}
		
	}
}
