/*
 * Builds the request that lists a site's automates. The session key and site key are read from
 * Session into the query string, and GetAutomateObjectListParser turns the reply into
 * AutomateDescriptor objects. No HTTP method or body is set in this constructor.
 */
package data.logique.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.logique.AutomateDescriptor;

import ws.WSRequest;

public class GetAutomateObjectListRequest extends WSRequest<ArrayList<AutomateDescriptor>> {

    public GetAutomateObjectListRequest() {
        try {
            this.parser = new GetAutomateObjectListParser();
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Logique/GetAutomateObjectList?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey()));
        } catch (MalformedURLException e) {

            //
            // Do nothing here, url will stay null
            //
        }
    }
}
