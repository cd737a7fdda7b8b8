/*
 * Sets up the request for a device descriptor from the optimized endpoint, with two constructors.
 * The Context constructor serves demo sessions from the local demo device table and live sessions
 * with a parser and URL. The String constructor handles only live sessions and leaves a demo
 * request with no result, parser or URL. In both, a null key sets nothing.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.content.Context;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMODevicesDAL;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetDeviceDescriptorOptimizedRequest extends WSRequest<DeviceDescriptor> {

    public WSGetDeviceDescriptorOptimizedRequest(Context context, String device_key) {
        // A null device_key skips both branches, so the request ends with no result, parser or
        // URL.
        if (device_key != null) {
            if (Session.getInstance().isDemo()) {
                DEMODevicesDAL demoDevicesDAL = new DEMODevicesDAL(context);
                // The demo result is whatever the demo table holds for this key, and no parser is
                // set.
                results = demoDevicesDAL.getByDeviceKey(device_key);
            } else {
                // A swallowed MalformedURLException leaves the parser set but no URL.
                try {
                    // initialisation du parser
                    this.parser = new GetDeviceDescriptorOptimizedParser();

                    // initialisation de l'url
                    this.url = new URL(
                            String.format("%s%s%s%s%s%s%s%s%s%s",
                                    "https://", Session.getInstance().getHostname(), ":",
                                    Session.getInstance().getPortWS(),
                                    "/DomoBox/Device/GetDeviceDescriptorOptimized?session_key=",
                                    Session.getInstance().getSessionKey(),
                                    "&site_key=", Session.getInstance().getSiteKey(),
                                    "&device_key=",
                                    device_key));
                } catch (MalformedURLException e) {
                }
            }
        }
    }

    public WSGetDeviceDescriptorOptimizedRequest(String deviceKey) {

        // Unlike the Context form, a demo session sets nothing here, because the demo table needs
        // a Context that this constructor lacks.
        if (deviceKey != null && !Session.getInstance().isDemo()) {
            try {
                // initialisation du parser
                this.parser = new GetDeviceDescriptorOptimizedParser();

                // initialisation de l'url
                this.url = new URL(
                        String.format("%s%s%s%s%s%s%s%s%s%s",
                                "https://", Session.getInstance().getHostname(), ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Device/GetDeviceDescriptorOptimized?session_key=",
                                Session.getInstance().getSessionKey(),
                                "&site_key=", Session.getInstance().getSiteKey(),
                                "&device_key=",
                                deviceKey));
            } catch (MalformedURLException e) {
            }
        }
    }
}
