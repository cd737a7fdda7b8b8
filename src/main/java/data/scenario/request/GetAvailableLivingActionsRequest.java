/*
 * Builds the HTTPS GET URL that asks the service for the living actions available to one scenario,
 * and pairs it with a GetAvailableLivingActionsParser to read each returned element.
 */
package data.scenario.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.action.LivingActionDescriptor;

import ws.WSRequest;

public class GetAvailableLivingActionsRequest extends WSRequest<ArrayList<LivingActionDescriptor>> {
	
	
	public GetAvailableLivingActionsRequest(String scenario_key) {
		super();
		
		try {
			parser = new GetAvailableLivingActionsParser();
			// Host, port, session key and site key are read from the Session singleton here, so
			// the URL keeps the session key current at construction. After the key changes, a new
			// request must be built.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										Session.getInstance().getHostname(), ":", 
										Session.getInstance().getPortWS(), 
										"/DomoBox/Scenario/GetAvailableLivingActions?session_key=", 
										Session.getInstance().getSessionKey(),
										"&site_key=",
										Session.getInstance().getSiteKey(),
										"&scenario_key=",
										scenario_key
										));
			
			System.out.println(url.getPath());
		} catch (MalformedURLException e) {}
	}
}
