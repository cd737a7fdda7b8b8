/*
 * Builds a Visio GetConfiguration request for one visiophone and reads its response as a single
 * string. Host, port, site key and session key come from Session at construction, and in demo mode
 * the constructor assigns neither parser nor url.
 */
package data.visio.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class GetConfigurationRequest extends WSRequest<String> {
    public GetConfigurationRequest(String visiophoneUid) {
        if (!Session.getInstance().isDemo()) {
            try {
                parser = new SingleStringParser();
                // The visiophoneUid value is sent as the visio_key parameter exactly as passed.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Visio/GetConfiguration?site_key=", Session.getInstance().getSiteKey(), "&session_key=", Session.getInstance().getSessionKey(), "&visio_key=", visiophoneUid));
            } catch (MalformedURLException ignored) {

            }
        }
    }
}
