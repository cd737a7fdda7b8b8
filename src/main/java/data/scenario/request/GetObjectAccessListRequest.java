/*
 * Builds the HTTPS GET URL that asks for the scenarios of one site and user, and pairs it with a
 * GetObjectAccessListParser. The three constructors differ only in where the values come from. The
 * first reads all of them from Session, the second takes the three keys but uses Session for host
 * and port, and the third takes all five values and reads nothing from Session.
 */
package data.scenario.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.scenario.ScenarioDescriptor;

import ws.WSRequest;

public class GetObjectAccessListRequest extends WSRequest<ArrayList<ScenarioDescriptor>> {
	
	
	/**
	 * Reads every value from Session at construction, which is why the task builds a new instance
	 * after the session key is renewed.
	 */
	public GetObjectAccessListRequest() {
		super();
		
		try {
			parser = new GetObjectAccessListParser();
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										Session.getInstance().getHostname(), ":", 
										Session.getInstance().getPortWS(), 
										"/DomoBox/Scenario/GetObjectAccessList?session_key=", 
										Session.getInstance().getSessionKey(),
										"&site_key=",
										Session.getInstance().getSiteKey(),
										"&user_key=",
										Session.getInstance().getUserKey()
										));
		} catch (MalformedURLException e) {}
	}

	/**
	 * The keys come from the caller and are used as given, while host and port are still taken
	 * from Session.
	 */
	public GetObjectAccessListRequest(String session_key, String site_key, String user_key) {
		super();
		
		try {
			parser = new GetObjectAccessListParser();
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										Session.getInstance().getHostname(), ":", 
										Session.getInstance().getPortWS(), 
										"/DomoBox/Scenario/GetObjectAccessList?session_key=", 
										session_key,
										"&site_key=",
										site_key,
										"&user_key=",
										user_key
										));
		} catch (MalformedURLException e) {}
	}
	
	/**
	 * The URL depends only on these arguments, so Session is not consulted at all.
	 */
	public GetObjectAccessListRequest(String hostname, String portWS, String session_key, String site_key, String user_key) {
		super();
		
		try {
			parser = new GetObjectAccessListParser();
			
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										hostname, ":", 
										portWS, 
										"/DomoBox/Scenario/GetObjectAccessList?session_key=", 
										session_key,
										"&site_key=",
										site_key,
										"&user_key=",
										user_key
										));
			System.out.println(url.getPath());
		} catch (MalformedURLException e) {}
	}
	
}
