/*
 * Builds a POST request asking the server to reset an instant value of one device, sent to the
 * ResetInstantValue path on the session's host and WS port. The body holds the session and site
 * keys, the device key and the instant type, and the request is typed to a Boolean result with a
 * BooleanParser set as its parser.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.InstantTypeEnum;

import ws.BooleanParser;
import ws.WSRequest;

public class WSResetInstantDataValueRequest extends WSRequest<Boolean> {
    //constructor
    public WSResetInstantDataValueRequest(String device_key, InstantTypeEnum type) {
        super();
        this.httpMethod = "POST";
        try {
            this.parser = new BooleanParser();
            this.url = new URL(String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/TelleTorXxd/ResetInstantValue"));
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                    "<site_key>" + Session.getInstance().getSiteKey() + "</site_key>" +
                    "<device_key>" + device_key + "</device_key>" +
                    "<type>" + type.toString() + "</type>";
        } catch (MalformedURLException ex) {

        }
    }
}
