/*
 * Prepares the request for the scenarios of one room, which GetScenarioObjectListParser reads into
 * a list of Scenario. In demo mode the result is set straight to an empty list, so callers see no
 * scenarios and no URL is built. Otherwise the URL joins the Session host and port with roomKey
 * and the site, session and user keys.
 */
package com.belritix.designstudiolib.model.requests.room;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.Scenario;
import com.belritix.designstudiolib.parsers.XML.room.GetScenarioObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetScenarioObjectListRequest extends WSRequest<ArrayList<Scenario>> {
    public WSGetScenarioObjectListRequest(DesignStudioApplication application, String roomKey) {
        if (Session.getInstance().isDemo()) {
            // An empty list rather than null gives demo callers a result they can iterate over
            // directly.
            results = new ArrayList<>();
        } else {
            try {
                parser = new GetScenarioObjectListParser();
                // Twelve %s slots take the twelve arguments in order.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Room/GetScenarioObjectList?room_key=",
                        roomKey,
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&session_key=",
                        Session.getInstance().getSessionKey(),
                        "&user_key=",
                        Session.getInstance().getUserKey()));
            } catch (MalformedURLException ignored) {
            }
        }
    }
}
