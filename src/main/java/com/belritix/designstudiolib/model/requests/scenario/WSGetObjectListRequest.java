/*
 * Prepares the request for the object access list, which GetObjectAccessListParser reads into a
 * list of Scenario. Demo mode sets an empty result list and leaves the parser and URL unset.
 * Otherwise the URL uses the Session host, port, site key, session key and user key, with no
 * argument from the caller.
 */
package com.belritix.designstudiolib.model.requests.scenario;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.model.Scenario;
import com.belritix.designstudiolib.parsers.XML.scenario.GetObjectAccessListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetObjectListRequest extends WSRequest<ArrayList<Scenario>> {
    public WSGetObjectListRequest(DesignStudioApplication application) {
        if (Session.getInstance().isDemo()) {
            // This gives an empty list instead of null, the same as the room scenario request does
            // in demo mode.
            results = new ArrayList<>();
        } else {
            try {
                parser = new GetObjectAccessListParser();
                // Ten slots take ten arguments, and the query holds no key from the caller, so
                // every instance built under the same Session state gets the same URL.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Scenario/GetObjectAccessList?site_key=",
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
