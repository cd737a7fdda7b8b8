/*
 * Builds a web-service POST request for a device's instant value. It pairs the call with a
 * GetInstantValueParser and forms the URL from the host name and web-service port held by Session.
 * The request body carries the session key, site key, device key and instant type.
 */
package data.consumption.rt.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.InstantValueDescriptor;

import ws.WSRequest;

public class WSGetDeviceInstantaneRequest extends WSRequest<InstantValueDescriptor> {
    public WSGetDeviceInstantaneRequest(String deviceKey, InstantTypeEnum type) {
        this.httpMethod = "POST";

        try {
            this.parser = new GetInstantValueParser();

            String ip_addr = Session.getInstance().getHostname();
            int port = Session.getInstance().getPortWS();
            this.url        = new URL(String.format("%s%s%s%s%s", "https://", ip_addr, ":", port, "/DomoBox/TelleTorXxd/GetDeviceInstantane"));
            // The body is a sequence of sibling elements with no enclosing root element.
            POSTContent     = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key><site_key>" + Session.getInstance().getSiteKey() +
                    "</site_key><device_key>" + deviceKey + "</device_key><instant_type>" + type.toString() + "</instant_type>";
        }
        catch(MalformedURLException ex) {

        }
    }
}
