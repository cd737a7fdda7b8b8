/*
 * Configures the access-level web-service request. It selects GetXxdAccessLevelParser and builds
 * an HTTPS URL from the Session's host, port, session key and site key plus the caller's device
 * key and access code.
 */
package data.protection.tyxalplus.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.protection.tyxalplus.XxdAccessLevelEnum;

import ws.WSRequest;

public class WSGetAlarmeAccessLevelRequest extends WSRequest<XxdAccessLevelEnum> {

    public WSGetAlarmeAccessLevelRequest(String device_key, String access_code) {

        super();


        try {
            parser = new GetXxdAccessLevelParser();
            // The twelve %s slots match the twelve arguments, and the values are joined in this
            // order.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/TelleTorXxd/GetAlarmeAccessLevel?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&device_key=",
                    device_key,
                    "&access_code=",
                    access_code));
        } catch (MalformedURLException e) {
        }
    }
}
