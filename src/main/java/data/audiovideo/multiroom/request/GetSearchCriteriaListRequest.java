package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.SearchCriteriaDescriptor;

import ws.WSRequest;

public class GetSearchCriteriaListRequest extends WSRequest<ArrayList<SearchCriteriaDescriptor>> {

	/**
	 * Instantiates a new gets the search criteria list request.
	 *
	 * @param deviceKey the device key
	 * @param sourceId the source id
	 */
	public GetSearchCriteriaListRequest(String deviceKey, String sourceId) {
		super();
		// Demo mode builds no URL.
		if(!Session.getInstance().isDemo()){
			try {
				parser = new SearchCriteriaListParser();
				// sourceId is always appended and is not encoded, and a null value becomes the
				// text "null". SearchCriteriaListParser turns the reply into
				// SearchCriteriaDescriptor items.
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", 
						"https://", 
						Session.getInstance().getHostname(), 
						":", 
						Session.getInstance().getPortWS(),
						"/DomoBox/MultiRoomCommun/getSearchCriteriaList?session_key=", 
						Session.getInstance().getSessionKey(),
						"&site_key=",
						Session.getInstance().getSiteKey(),
						"&device_key=",
						deviceKey,
						"&sourceId=",
						sourceId
						));
			} catch (MalformedURLException e) {
				// should never happen
			}
		}
	}
}
