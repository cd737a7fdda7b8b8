/*
 * Builds a Logout web-service request whose response BooleanParser reads. One constructor derives
 * scheme, host and port from Session, while the other takes a prebuilt hostname, and both send the
 * session key passed in rather than the one in Session.
 */
package data.user.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class LogoutRequest extends WSRequest<Boolean> {
    public LogoutRequest(String sessionKey) {
        try {
            parser = new BooleanParser();
            url = new URL(String.format("%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/User/Logout",  "?session_key=", sessionKey));
        } catch (MalformedURLException ignored) {

        }
    }

    public LogoutRequest(String hostname, String sessionKey) {
        try {
            parser = new BooleanParser();
            // The hostname must carry the scheme and port, and the session key is appended as
            // given.
            url = new URL(String.format("%s%s%s%s", hostname, "/DomoBox/User/Logout", "?session_key=", sessionKey));
        } catch (MalformedURLException ignored) {

        }
    }
}
