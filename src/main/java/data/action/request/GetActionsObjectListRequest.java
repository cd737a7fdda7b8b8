/*
 * Builds the request for the actions attached to one target, identified by target type and key,
 * with GetActionsObjectListParser reading the reply into ActionDescriptor items.
 */
package data.action.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.action.ActionDescriptor;
import model.action.ActionTargetTypeEnum;

import ws.WSRequest;

public class GetActionsObjectListRequest extends WSRequest<ArrayList<ActionDescriptor>> {

    public GetActionsObjectListRequest(ActionTargetTypeEnum target_type, String target_key) {
        try {
            this.parser = new GetActionsObjectListParser();
            String hostname = Session.getInstance().getHostname();
            int portWS = Session.getInstance().getPortWS();
            String sessionKey = Session.getInstance().getSessionKey();
            String siteKey = Session.getInstance().getSiteKey();
            // The session and site keys are read now and fixed in the URL. target_type is written
            // through its toString, so a null target_type throws NullPointerException, which the
            // catch below does not handle.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    hostname,
                    ":",
                    portWS,
                    "/DomoBox/Action/GetActionsObjectList?session_key=",
                    sessionKey,
                    "&site_key=",
                    siteKey,
                    "&target_type=",
                    target_type.toString(),
                    "&target_key=",
                    target_key
            ));
            // Prints the URL path, without the query, to standard output on every construction.
            System.out.println(this.url.getPath());
        } catch (MalformedURLException ignore) {
            // A malformed URL means this.url is not assigned here.
            return;
        }
    }
}
