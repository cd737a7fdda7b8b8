/*
 * Builds a Login web-service request whose single string response SingleStringParser reads. One
 * constructor takes only a password and pulls host, port, site key and user key from Session,
 * while the other receives all four values from the caller.
 */
package data.user.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class LoginRequest extends WSRequest<String> {
    public LoginRequest(String password) {
        try {
            parser = new SingleStringParser();
            // Only the password passes through StringHelper.encode here, and the site and user
            // keys are inserted as Session stores them.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/User/Login", "?site_key=", Session.getInstance().getSiteKey(), "&user_key=", Session.getInstance().getUserKey(), "&password=", StringHelper.encode(password)));
        } catch (MalformedURLException ignored) {

        }
    }

    public LoginRequest(String hostname, String siteKey, String userKey, String password) {
        try {
            parser = new SingleStringParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s", hostname, "/DomoBox/User/Login", "?site_key=", StringHelper.encode(siteKey), "&user_key=", StringHelper.encode(userKey), "&password=", StringHelper.encode(password)));
        } catch (MalformedURLException ignored) {

        }
    }
}
