/*
 * Builds the GetProtocol request for one device, whose reply SingleStringParser reads as a single
 * string.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class GetProtocolRequest extends WSRequest<String> {

    public GetProtocolRequest(String deviceKey){
        try {
            parser = new SingleStringParser();

            // deviceKey and the Session keys are placed unencoded; a MalformedURLException is
            // swallowed, leaving url unassigned.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetProtocol?session_key=", Session.getInstance().getSessionKey(),
                    "&site_key=", Session.getInstance().getSiteKey(),
                    "&device_key=", deviceKey));
        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
