/*
 * Builds a POST request to the history endpoint that lists device categories. The URL and the body
 * both read host, port and keys from the shared Session, so the request must be created after the
 * session holds them.
 */
package com.belritix.designstudiolib.core.data.history.request;

import com.belritix.designstudiolib.core.data.device.request.GetCategoriesObjectListParser;
import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class GetCategoriesObjectListRequest extends WSRequest<ArrayList<DeviceCategoryDescriptor>> {
	
	public GetCategoriesObjectListRequest() {
		super();
		
		httpMethod = "POST";	
		
		try {
			parser = new GetCategoriesObjectListParser();
			url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/History/GetCategoriesObjectList"));
			
			// The body is two bare sibling tags, session key then site key, with the values
			// inserted as read.
			POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
						  "<site_key>" + Session.getInstance().getSiteKey() + "</site_key>";
			
		} catch (MalformedURLException e) {
			
		}
    }
}
