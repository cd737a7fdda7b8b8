/*
 * Builds the HTTPS URL that requests the alert list, using host, port, session key and site key
 * from Session, and pairs it with the alert parser.
 */
package data.alert.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.alert.AlertDescriptor;

import ws.WSRequest;

public class GetObjectListRequest extends WSRequest<ArrayList<AlertDescriptor>>{

	
	public GetObjectListRequest() {
		super();
		
		try {
			
			parser = new GetObjectListParser();
			
			// The keys are read only once, at construction, so a request built before a re-login
			// keeps the old session key.
			url = new URL(String.format("%s%s%s%s%s%s%s%s",
					"https://",
					Session.getInstance().getHostname(),
					":",
					Session.getInstance().getPortWS(),
					"/DomoBox/Alert/GetObjectList?session_key=",
					Session.getInstance().getSessionKey(),
					"&site_key=",
					Session.getInstance().getSiteKey()));

		} catch (MalformedURLException e) {}
		
	}

}
