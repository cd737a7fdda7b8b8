/*
 * Builds the request that fetches one action's description by action key, with
 * GetItemDescriptorParser reading the reply into an ActionDescriptor.
 */
package data.action.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.action.ActionDescriptor;

import ws.WSRequest;

public class GetItemDescriptorRequest extends WSRequest<ActionDescriptor> {

    public GetItemDescriptorRequest(String actionKey) {
        try {
            this.parser = new GetItemDescriptorParser();
            String hostname = Session.getInstance().getHostname();
            int portWS = Session.getInstance().getPortWS();
            String sessionKey = Session.getInstance().getSessionKey();
            String siteKey = Session.getInstance().getSiteKey();
            // The session and site keys are read here and fixed in the URL, so a request made
            // before a new login keeps the old session key.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    hostname,
                    ":",
                    portWS,
                    "/DomoBox/Action/GetItemDescriptor?session_key=",
                    sessionKey,
                    "&site_key=",
                    siteKey,
                    "&action_key=",
                    actionKey
            ));
            // Prints the URL path to standard output on every construction.
            System.out.println(this.url.getPath());
        } catch (MalformedURLException ignore) {
            // A malformed URL means this.url is not assigned, and nothing is reported to the
            // caller.
            return;
        }
    }
}
