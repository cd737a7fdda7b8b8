/*
 * Builds the web-service request for the categories the session's user may act on, parsed into a
 * list of strings; WSRequest supplies execute and getResults.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetCategoriesWithActionAccessListRequest extends WSRequest<ArrayList<String>> {

    public GetCategoriesWithActionAccessListRequest() {
        try {

            parser = new MultipleStringParser();

            // Keys are read from the Session singleton at construction; a MalformedURLException is
            // swallowed, leaving url unassigned here.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetCategoriesWithActionAccessList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey(),
                    "&user_key=", Session.getInstance().getUserKey()));

        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
