/*
 * Sets up the request for the ambiances of a device. A demo session gets an empty list as the
 * result and no parser or URL. Otherwise the parser is set and the GetOPENAmbiancesObjectList URL
 * is built from the session host, web-service port, session key and site key, plus the device key.
 */
package com.belritix.designstudiolib.core.data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.device.Ambiance;

import ws.WSRequest;

public class WSGetAmbiancesListFromDeviceRequest extends WSRequest<ArrayList<Ambiance>> {

    public WSGetAmbiancesListFromDeviceRequest(String deviceKey) {

        if (Session.getInstance().isDemo()) {
            results = new ArrayList<>();
        } else {
            // A MalformedURLException is swallowed after the parser is set, which leaves the URL
            // unassigned.
            try {
                // initialisation du parser
                this.parser = new GetAmbiancesListFromDeviceParser();

                // initialisation de l'url
                this.url = new URL(
                        String.format("%s%s%s%s%s%s%s%s%s%s",
                                "https://", Session.getInstance().getHostname(), ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Device/GetOPENAmbiancesObjectList?session_key=",
                                Session.getInstance().getSessionKey(),
                                "&site_key=", Session.getInstance().getSiteKey(),
                                "&device_key=",
                                deviceKey));
            } catch (MalformedURLException e) {
            }
        }
    }
}
