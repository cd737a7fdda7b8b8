package data.user.request;

import data.Session;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import ws.SingleStringParser;
import ws.WSRequest;

public class LoginRequest extends WSRequest<String> {
    public LoginRequest(String password) {
        try {
            parser = new SingleStringParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/User/Login", "?site_key=", Session.getInstance().getSiteKey(), "&user_key=", Session.getInstance().getUserKey(), "&password=", encode(password)));
        } catch (MalformedURLException ignored) {

        }
    }

    public LoginRequest(String hostname, String siteKey, String userKey, String password) {
        try {
            parser = new SingleStringParser();
            url = new URL(String.format("%s%s%s%s%s%s%s%s", hostname, "/DomoBox/User/Login", "?site_key=", encode(siteKey), "&user_key=", encode(userKey), "&password=", encode(password)));
        } catch (MalformedURLException ignored) {

        }
    }

    private static String encode(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
