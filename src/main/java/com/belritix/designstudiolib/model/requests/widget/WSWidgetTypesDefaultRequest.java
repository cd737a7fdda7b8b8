/*
 * Prepares the list of default widget types. Demo mode reads them at once from the local widget
 * types table through getAllWidgetDefault. Otherwise the shared widget-types parser is set, with a
 * URL pointing at the default-types endpoint.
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
  * Demande a la domobox la liste des widgets_types par defaut
  * Retourn  ArrayList<WidgetType>
 * DemoReady: Oui
  */
 
 public class WSWidgetTypesDefaultRequest extends WSRequest<ArrayList<WidgetType>>
 {
 	public WSWidgetTypesDefaultRequest(DesignStudioApplication app)
 	{
 		if(Session.getInstance().isDemo())
 		{
 			// The demo list is complete when the constructor returns, so no parser or URL is set
 			// on this branch.
 			results = new DEMOWidgetTypesDAL(app).getAllWidgetDefault();
 		} else 
 		{
 			try
 			{
 				parser = new GetWidgetTypesObjectListParser();
 				// Five %s and no query string, so neither a site key nor a session key is sent for
 				// this list.
 				url = new URL(String.format("%s%s%s%s%s", 
 						"https://", 
 						Session.getInstance().getHostname(), 
 						":", 
 						Session.getInstance().getPortWS(),
 						"/DomoBox/Widget/GetWidgetTypesDeftObjectList"));
 			}
 			catch(MalformedURLException e)
 			{
 				
 			}
 		}
 		
 	}
 }
