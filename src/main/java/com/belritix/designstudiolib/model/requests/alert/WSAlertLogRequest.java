/*
 * Fetches one page of alert log entries for the current site. In demo mode it returns every
 * locally stored log from DEMOAlertLogDAL, whatever the index. Otherwise it prepares a GET URL
 * with a fixed page size and a parser for the XML reply.
 */
package com.belritix.designstudiolib.model.requests.alert;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOAlertLogDAL;
import com.belritix.designstudiolib.model.AlertLog;
import com.belritix.designstudiolib.parsers.XML.alert.GetAlertLogObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSAlertLogRequest extends WSRequest<ArrayList<AlertLog>> {

	public WSAlertLogRequest(final DesignStudioApplication app, final int index) {
		if (Session.getInstance().isDemo()) {
			// The demo result ignores paging, so every call returns the full local list.
			results = new DEMOAlertLogDAL(app).getAll();
		} else {
			try {
				parser = new GetAlertLogObjectListParser();

				// https://hostname:port/DomoBox/Alert/GetAlertLogObjectList?site_key=[SITE_KEY]&session_key=[SESSION_KEY]&start_index=[INDEX]&count=[COUNT]
				url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),
						"/DomoBox/Alert/GetAlertLogObjectList?site_key=", Session.getInstance().getSiteKey(),
						"&session_key=", Session.getInstance().getSessionKey(),
						"&start_index=", index,
						"&count=", 25));
			} catch (final MalformedURLException e) {}
		}
	}
	
}
