/*
 * Builds the GetNameList web-service request from the Session host, port and site key, and
 * GetNameListParser turns each return element into a UserDescriptor. The query carries no session
 * key.
 */
package data.user.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.user.UserDescriptor;

import ws.WSRequest;

public class GetNameListRequest extends WSRequest<ArrayList<UserDescriptor>> {
    public GetNameListRequest() {
        try {
            parser = new GetNameListParser();
            url = new URL(String.format("%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/User/GetNameList?site_key=", Session.getInstance().getSiteKey()));
        } catch (MalformedURLException ignored) {

        }
    }
}
