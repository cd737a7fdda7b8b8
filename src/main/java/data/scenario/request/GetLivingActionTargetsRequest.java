/*
 * Builds the HTTPS GET URL that asks for the targets of one living action, limited to one target
 * type. It pairs the URL with a GetLivingActionTargetsParser that is given the same clsid.
 */
package data.scenario.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.action.ActionTargetTypeEnum;
import model.action.LivingActionTargetDescriptor;

import ws.WSRequest;

public class GetLivingActionTargetsRequest extends WSRequest<ArrayList<LivingActionTargetDescriptor>> {
	
	
	public GetLivingActionTargetsRequest(String living_action_clsid, ActionTargetTypeEnum target_type) {
		super();
		
		try {
			// The parser gets the clsid here so every parsed target records which action it was
			// fetched for. The field has the base parser type, hence the cast.
			parser = new GetLivingActionTargetsParser();
			((GetLivingActionTargetsParser)parser).setLiving_action_clsid(living_action_clsid);
			// Session values are read at construction. target_type is sent as its toString text,
			// so the constructor needs a non-null target_type; a null one throws a
			// NullPointerException outside the catch.
			url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
										"https://", 
										Session.getInstance().getHostname(), ":", 
										Session.getInstance().getPortWS(), 
										"/DomoBox/Scenario/GetLivingActionTargets?session_key=", 
										Session.getInstance().getSessionKey(),
										"&site_key=",
										Session.getInstance().getSiteKey(),
										"&living_action_clsid=",
										living_action_clsid,
										"&target_type=",
										target_type.toString()
										));
			
			System.out.println(url.getPath());
		} catch (MalformedURLException e) {}
	}
}
