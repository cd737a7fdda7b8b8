/*
 * Prepares a request for the user's default project, pairing GetProjectObjectListParser, typed
 * here as a list of Project, with an HTTPS URL. The host, port, site key, session key and user key
 * all come from the Session singleton. They are read once, when the constructor runs, so a later
 * change to the Session does not alter this URL.
 */
package com.belritix.designstudiolib.model.requests.project;

import com.belritix.designstudiolib.model.Project;
import com.belritix.designstudiolib.parsers.XML.project.GetProjectObjectListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetDefaultProjectRequest extends WSRequest<ArrayList<Project>> {
    public WSGetDefaultProjectRequest() {
        try {
            parser = new GetProjectObjectListParser();
            // Ten %s slots match the ten arguments, so adding a query parameter needs both a new
            // slot and a new argument.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Project/GetDefaultProject?site_key=",
                    Session.getInstance().getSiteKey(),
                    "&session_key=",
                    Session.getInstance().getSessionKey(),
                    "&user_key=",
                    Session.getInstance().getUserKey()));
        } catch (MalformedURLException ignored) {
        }

    }
}
