/*
 * Asks the server whether a newer version is available, sending only the session key from the
 * Session. In demo mode the result is set at once to an empty string and no URL is built.
 */
package com.belritix.designstudiolib.model.requests.coreServices;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.coreServices.CheckNewVersionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSCheckNewVersionRequest extends WSRequest<String> {

    public WSCheckNewVersionRequest(final DesignStudioApplication app) {

        if (Session.getInstance().isDemo()) {
            results = "";
        } else {
            try {
                parser = new CheckNewVersionParser();

                // Only the session key is sent as a query parameter; host and port come from the
                // Session.
                url = new URL(String.format("%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/CoreServices/CheckNewVersion?session_key=", Session.getInstance().getSessionKey()));
            } catch (final MalformedURLException e) {
            }
        }
    }
}
