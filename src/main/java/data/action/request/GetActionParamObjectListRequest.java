/*
 * Builds the request for an action-parameter object list, with GetActionParamObjectListParser
 * reading the reply into ItemDescriptor items.
 */
package data.action.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.state.ItemDescriptor;

import ws.WSRequest;

public class GetActionParamObjectListRequest extends WSRequest<ArrayList<ItemDescriptor>> {

    public GetActionParamObjectListRequest(String listName, String targetKey) {
        try {
            this.parser = new GetActionParamObjectListParser();
            String hostname = Session.getInstance().getHostname();
            int portWS = Session.getInstance().getPortWS();
            String sessionKey = Session.getInstance().getSessionKey();
            String siteKey = Session.getInstance().getSiteKey();
            // listName is joined straight onto the path, so listName Foo gives
            // /DomoBox/Action/ListFoo. The session key is read now, so a request built before a
            // new login keeps the old key.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    hostname,
                    ":",
                    portWS,
                    "/DomoBox/Action/List",
                    listName,
                    "?session_key=",
                    sessionKey,
                    "&site_key=",
                    siteKey,
                    "&target_key=",
                    targetKey
            ));
        } catch (MalformedURLException ignore) {
            // A malformed URL means this.url is not assigned here.
            return;
        }
    }
}
