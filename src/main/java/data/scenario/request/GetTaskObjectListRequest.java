/*
 * Builds the HTTPS GET URL that asks for the tasks of one scenario, taking the host, port, session
 * key and site key from Session. It pairs the URL with a GetTaskObjectListParser that reads each
 * returned task.
 */
package data.scenario.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.scenario.ScenarioTaskDescriptor;

import ws.WSRequest;

public class GetTaskObjectListRequest extends WSRequest<ArrayList<ScenarioTaskDescriptor>> {
	
	
	public GetTaskObjectListRequest(String scenario_key) {
		super();
		
		try {
			parser = new GetTaskObjectListParser();
			// The session key is read here at construction, so a request built before the session
			// key changes keeps the old key in its URL.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										Session.getInstance().getHostname(), ":", 
										Session.getInstance().getPortWS(), 
										"/DomoBox/Scenario/GetTaskObjectList?session_key=", 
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
