/*
 * Fetches the list of actions available on a device, identified by its key. In demo mode the
 * result is read straight from the local DEMODeviceActionsDAL table, so no parser or URL is set.
 * Otherwise the constructor prepares a GET URL built from the Session's host, port, site key and
 * session key, and it sets a parser for the XML reply.
 */
package com.belritix.designstudiolib.model.requests.action;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMODeviceActionsDAL;
import com.belritix.designstudiolib.model.Action;
import com.belritix.designstudiolib.parsers.XML.action.GetActionsObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetActionsObjectListRequest extends WSRequest<ArrayList<Action>> {

    public WSGetActionsObjectListRequest(final DesignStudioApplication app, final String key, String target_type) {

        if (Session.getInstance().isDemo()) {
            // The demo result is filled here, so the request already has its answer when it is
            // constructed.
            results = new DEMODeviceActionsDAL(app).getByDeviceKey(key);
        } else {
            try {
                parser = new GetActionsObjectListParser();

                // /DomoBox/Action/GetActionsObjectList?target_type=DEVICE&target_key=[KEY]&site_key=[SITE_KEY]&session_key=[SESSION_KEY]
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(),
                        "/DomoBox/Action/GetActionsObjectList?target_type=", "DEVICE", "&target_key=", key, "&site_key=", Session.getInstance().getSiteKey(),
                        "&session_key=", Session.getInstance().getSessionKey()));
            } catch (final MalformedURLException e) {}
        }
    }
}
