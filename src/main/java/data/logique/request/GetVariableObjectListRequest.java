/*
 * Builds the request that lists a site's variables. The session key and site key from Session go
 * into the query string, and GetVariableObjectListParser maps the reply to VariableDescriptor
 * objects. The constructor sets no HTTP method or body.
 */
package data.logique.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.logique.VariableDescriptor;

import ws.WSRequest;

public class GetVariableObjectListRequest extends WSRequest<ArrayList<VariableDescriptor>> {

    public GetVariableObjectListRequest() {
        try {
            this.parser = new GetVariableObjectListParser();
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Logique/GetVariableObjectList?session_key=",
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
