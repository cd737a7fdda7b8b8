/*
 * Sets up the request for a device's alarm property list. A demo session gets an empty list as the
 * result and no parser or URL. Otherwise the parser is set, along with an HTTPS URL on the session
 * host and web-service port that carries the session key, site key and device key.
 */
package com.belritix.designstudiolib.core.data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.device.AlarmProperty;

import ws.WSRequest;

public class WSGetAlarmPropertyListFromDeviceRequest extends WSRequest<ArrayList<AlarmProperty>> {

    public WSGetAlarmPropertyListFromDeviceRequest(String deviceKey) {

        if (Session.getInstance().isDemo()) {
            results = new ArrayList<>();
        } else {
            // The parser is set before the URL, so a swallowed MalformedURLException leaves a
            // parser with no URL. deviceKey is inserted without URL encoding.
            try {
                // initialisation du parser
                this.parser = new GetAlarmPropertyListFromDeviceParser();

                // initialisation de l'url
                this.url = new URL(
                        String.format("%s%s%s%s%s%s%s%s%s%s",
                                "https://", Session.getInstance().getHostname(), ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Alarme/GetAlarmePropertiesObjectList?session_key=",
                                Session.getInstance().getSessionKey(),
                                "&site_key=", Session.getInstance().getSiteKey(),
                                "&device_key=",
                                deviceKey));
            } catch (MalformedURLException e) {
            }
        }
    }
}
