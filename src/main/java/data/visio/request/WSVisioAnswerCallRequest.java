/*
 * Builds the Visio AnswerCall request for one visiophone, and BooleanParser reads its response.
 * Host, port, site key and session key come from Session at construction, and in demo mode the
 * constructor assigns neither parser nor url.
 */
package data.visio.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class WSVisioAnswerCallRequest extends WSRequest<Boolean> {
    public WSVisioAnswerCallRequest(String visiophoneUid) {
        if (!Session.getInstance().isDemo()) {
            try {
                parser = new BooleanParser();
                // The visiophoneUid value is sent as the visio_key parameter exactly as passed.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Visio/AnswerCall?site_key=", Session.getInstance().getSiteKey(), "&session_key=", Session.getInstance().getSessionKey(), "&visio_key=", visiophoneUid));
            } catch (MalformedURLException ignored) {

            }
        }
    }
}
