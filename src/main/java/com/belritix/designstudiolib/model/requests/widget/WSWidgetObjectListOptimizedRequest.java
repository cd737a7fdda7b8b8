/*
 * Prepares the list of every widget on one page. In demo mode it reads the page's widget rows from
 * local tables and fills each one in two passes: first the outputs, with their actions resolved by
 * action key, then the inputs. Otherwise it sets the parser and an https URL whose project, site
 * and session keys come from the Session.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOActionDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetBasesDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetInputsDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetOutputsDAL;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.parsers.XML.widget.GetWidgetObjectListOptimizedParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

 /**
 * 
 * Demande a la domobox la liste de tout les widgets d'une page
 * IN : SiteKey,SessionKey,ProjectKey,PageKey 
 *
 * retourn  ArrayList<WidgetDescriptor>()
 */
public class WSWidgetObjectListOptimizedRequest extends WSRequest<ArrayList<WidgetDescriptor>>
{ 
	public WSWidgetObjectListOptimizedRequest(DesignStudioApplication designStudioApplication,
			final String pageKey)
	{
		if(Session.getInstance().isDemo())
		{
			DEMOWidgetBasesDAL demoWidgetBasesDAL = new DEMOWidgetBasesDAL(designStudioApplication);
			DEMOWidgetOutputsDAL demoWidgetOutputsDAL = new DEMOWidgetOutputsDAL(designStudioApplication);
			DEMOActionDAL demoActionDAL = new DEMOActionDAL(designStudioApplication);
			DEMOWidgetInputsDAL demoWidgetInputsDAL = new DEMOWidgetInputsDAL(designStudioApplication);
			// Both later loops index into this list, so it must be non-null here. An empty list
			// simply skips both passes.
			results = demoWidgetBasesDAL.getByPageKey(pageKey);
			// For each widget, outputs are set before the inner loop reads them back. With two
			// widgets holding three and zero outputs, three action lookups are made.
			for(int i=0,j=results.size();i<j;i++)
			{
				results.get(i).setOutputs(demoWidgetOutputsDAL.getByWidgetKeyAndPageKey(results.get(i).getWidgetKey(),pageKey));
				for(int k=0,l=results.get(i).getOutputs().size();k<l;k++)
				{
					results.get(i).getOutputs().get(k).setAction(demoActionDAL.getActionFromKey(results.get(i).getOutputs().get(k).getActionKey()));
				}
			}

			// A second pass over the same widgets attaches their inputs for the same page.
			for(int i=0,j=results.size();i<j;i++)
			{
				results.get(i).setInputs(demoWidgetInputsDAL.getByWidgetKeyAndPageKey(results.get(i).getWidgetKey(),pageKey));
			}
		} else 
		{
			try
			{
				parser = new GetWidgetObjectListOptimizedParser();
				// Twelve %s for twelve arguments. The page key comes first, then the project, site
				// and session keys, none of them encoded.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", 
								"https://", 
								Session.getInstance().getHostname(),
								":",
								Session.getInstance().getPortWS(),
								"/DomoBox/Widget/GetWidgetObjectListOptimized?page_key=",
								pageKey,
								"&project_key=",
								Session.getInstance().getProjectKey(),
								"&site_key=",
								Session.getInstance().getSiteKey(),
								"&session_key=",
								Session.getInstance().getSessionKey()));
			}
			catch(MalformedURLException e)
			{
				// The exception is only printed. The parser stays set, but url is not assigned
				// here.
				e.printStackTrace();
			}
		}
		
	}
}
