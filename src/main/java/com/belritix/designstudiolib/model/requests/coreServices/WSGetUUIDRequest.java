/*
 * Requests the server's UUID from the given host and port, with no session parameters in the URL.
 * In demo mode the result is an empty string and no URL is built.
 */
package com.belritix.designstudiolib.model.requests.coreServices;

import com.belritix.designstudiolib.parsers.XML.coreServices.CheckNewVersionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetUUIDRequest extends WSRequest<String> {

    public WSGetUUIDRequest(final String hostname, final String portWS) {

        // https://hostname:port/DomoBox/Account/GetUUID
        if (Session.getInstance().isDemo()) {
            // The demo result is an empty string, matching the type of the live reply.
            results = "";
        } else {
            try {
                parser = new CheckNewVersionParser();
                url = new URL(String.format("%s%s%s%s%s", "https://", hostname, ":", portWS, "/DomoBox/Account/GetUUID"));
            } catch (final MalformedURLException e) {
            }
        }
    }
}
