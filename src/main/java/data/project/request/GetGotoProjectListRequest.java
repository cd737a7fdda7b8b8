/*
 * Builds the web-service request that lists projects for a user; GetGotoProjectListParser turns
 * each returned element into a ProjectDescriptor.
 */
package data.project.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.project.ProjectDescriptor;

import ws.WSRequest;

public class GetGotoProjectListRequest extends WSRequest<ArrayList<ProjectDescriptor>> {

    public GetGotoProjectListRequest(String user_key) {
        super();

        try {
            parser = new GetGotoProjectListParser();
            // The session key and site key are read from Session now and fixed in the URL, so a
            // new session key needs a freshly built request. user_key is appended as given.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Project/GetGotoProjectList", "?session_key=", Session.getInstance().getSessionKey(), "&site_key="+ Session.getInstance().getSiteKey(), "&user_key="+user_key));
        } catch (MalformedURLException e) {
        }
    }
}
