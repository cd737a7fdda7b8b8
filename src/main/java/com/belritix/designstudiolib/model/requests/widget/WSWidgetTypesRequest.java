/*
 * Prepares the full list of widget types. It uses the same parser as the default-types request and
 * differs from it only in the demo query, getAllWidget, and in the endpoint path.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetTypesDAL;
import com.belritix.designstudiolib.model.WidgetType;
import com.belritix.designstudiolib.parsers.XML.widget.GetWidgetTypesObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

/**
 * 
 * Demande a la domobox la liste de tout les widgets_types
 * Retourn  ArrayList<WidgetType>
 */

public class WSWidgetTypesRequest extends WSRequest<ArrayList<WidgetType>>
{
	public WSWidgetTypesRequest(DesignStudioApplication designStudioApplication)
	{
		if(Session.getInstance().isDemo())
		{
			// The demo list is read in full at construction, and no parser or URL is set on this
			// branch.
			results = new DEMOWidgetTypesDAL(designStudioApplication).getAllWidget();
		} else 
		{
			try
			{
				parser = new GetWidgetTypesObjectListParser();
				// Five %s with no query string, so the call carries no site or session key.
				url = new URL(String.format("%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/Widget/GetWidgetTypesObjectList"));
			}
			catch(MalformedURLException e)
			{
				
			}
		}
		
	}
}
