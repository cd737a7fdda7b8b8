/*
 * Prepares the request for the project list, choosing its source by session mode. In demo mode the
 * result list is filled at once from DEMOProjectDAL, and neither parser nor URL is set. Otherwise
 * GetProjectObjectListParser is paired with a URL built from the Session host, port, site key,
 * session key and user key.
 */
package com.belritix.designstudiolib.model.requests.project;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOProjectDAL;
import com.belritix.designstudiolib.model.Project;
import com.belritix.designstudiolib.parsers.XML.project.GetProjectObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSProjectListRequest extends WSRequest<ArrayList<Project>> {

    public WSProjectListRequest(DesignStudioApplication application) {
        // The demo check happens only here, in the constructor, so switching mode afterwards does
        // not change how this instance was set up.
        if (Session.getInstance().isDemo()) {
            results = (new DEMOProjectDAL(application)).getAll();
        } else {
            try {
                parser = new GetProjectObjectListParser();
                // This is the same URL shape as the default-project request, differing only in the
                // GetProjectObjectList path segment.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Project/GetProjectObjectList?site_key=",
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
