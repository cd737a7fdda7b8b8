/*
 * Configures a web-service request for the goto user list, reading host, port, session key and
 * site key from the Session singleton at construction time. MultipleStringParser reads the
 * response into a list of strings.
 */
package data.user.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetGotoUserListRequest extends WSRequest<ArrayList<String>> {
    public GetGotoUserListRequest() {
        try {
            parser = new MultipleStringParser();
            // The eight format slots join scheme, host, colon, port, path and both key parameters
            // in that order.
            url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/User/GetGotoUserList?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey()));
        } catch (MalformedURLException ignored) {

        }
    }
}
