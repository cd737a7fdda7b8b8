/*
 * Prepares the descriptor of one widget on one page. In demo mode it builds the descriptor from
 * four local tables in order: the widget base row, then its outputs for the page, then each
 * output's action looked up by key, then its inputs. Otherwise it sets the parser and an https
 * URL. Apart from the page and widget keys, every key in that URL comes from the Session.
 */
package com.belritix.designstudiolib.model.requests.widget;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOActionDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetBasesDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetInputsDAL;
import com.belritix.designstudiolib.db.dao.demo.DEMOWidgetOutputsDAL;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.parsers.XML.widget.GetWidgetDescriptorOptimizedParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

/**
 * 
 *         Demande a la box de renvoyer la description d'un widget
 *         params:site_key,session_key,project_key,page_key,widget_key.
 *         
 *         Retourne un WidgetDescriptor
 */
public class GetWidgetDescriptorOptimizedRequest extends WSRequest<WidgetDescriptor>
{
	public GetWidgetDescriptorOptimizedRequest(DesignStudioApplication app,final String pageKey,
			final String widgetKey)
	{
		if(Session.getInstance().isDemo())
		{
			DEMOWidgetBasesDAL demoWidgetBasesDAL = new DEMOWidgetBasesDAL(app);
			DEMOWidgetOutputsDAL demoWidgetOutputsDAL = new DEMOWidgetOutputsDAL(app);
			DEMOActionDAL demoActionDAL = new DEMOActionDAL(app);
			DEMOWidgetInputsDAL demoWidgetInputsDAL = new DEMOWidgetInputsDAL(app);
			results = demoWidgetBasesDAL.getByWidgetKey(widgetKey);
			// If a widget key has no demo row, results stays null, and no outputs, actions or
			// inputs are loaded.
			if(results!=null)
			{
				results.setOutputs(demoWidgetOutputsDAL.getByWidgetKeyAndPageKey(widgetKey,pageKey));
				// Outputs must be set before this loop because it reads them back through results.
				// j caches the size once, so three outputs give three action lookups.
				for(int i=0,j=results.getOutputs().size();i<j;i++)
				{
					results.getOutputs().get(i).setAction(demoActionDAL.getActionFromKey(results.getOutputs().get(i).getActionKey()));
				}

				// Inputs are looked up with the key stored on the loaded descriptor rather than
				// with the widgetKey argument.
				results.setInputs(demoWidgetInputsDAL.getByWidgetKeyAndPageKey(results.getWidgetKey(),pageKey));
			}
		} else 
		{
			try
			{	
				parser = new GetWidgetDescriptorOptimizedParser();
				// Fourteen %s for fourteen arguments. The page key and widget key are inserted
				// without encoding.
				url = new URL(String.format
						("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", 
								"https://", 
								Session.getInstance().getHostname(),
								":",
								Session.getInstance().getPortWS(),
								"/DomoBox/Widget/GetWidgetDescriptorOptimized?page_key=", 
								pageKey,
								"&project_key=",
								Session.getInstance().getProjectKey(),
								"&site_key=",
								Session.getInstance().getSiteKey(),
								"&session_key=",
								Session.getInstance().getSessionKey(),
								"&widget_key=",
								widgetKey));
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
		}

	}
	 
}
