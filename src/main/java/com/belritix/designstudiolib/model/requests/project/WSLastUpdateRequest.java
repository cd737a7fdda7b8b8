/*
 * Prepares a request for the last-update value of the current project, which LastUpdateParser
 * reads as a Long. The URL combines the Session host and port with the site, session and project
 * keys, so it queries the project key that is in effect when the constructor runs.
 */
package com.belritix.designstudiolib.model.requests.project;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.project.LastUpdateParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSLastUpdateRequest extends WSRequest<Long> {
    public WSLastUpdateRequest(DesignStudioApplication application) {
        try {
            parser = new LastUpdateParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Project/lastUpdate?site_key=",
                    Session.getInstance().getSiteKey(),
                    "&session_key=",
                    Session.getInstance().getSessionKey(),
                    "&project_key=",
                    Session.getInstance().getProjectKey()));
        } catch (MalformedURLException ignored) {
        }
    }
}
