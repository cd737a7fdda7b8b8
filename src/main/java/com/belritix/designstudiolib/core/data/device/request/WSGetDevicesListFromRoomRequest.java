/*
 * Sets up the request for the devices of a room and filters what comes back. A demo session reads
 * the room's devices from the demo device table. Otherwise GetDevicesListFromRoomParser is set,
 * with a URL that carries the session and room keys. getResults() keeps only devices with a class
 * id whose isDsAppEnabled() is true.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.content.Context;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMODevicesDAL;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetDevicesListFromRoomRequest extends
        WSRequest<ArrayList<DeviceDescriptor>> {

    public WSGetDevicesListFromRoomRequest(Context context, String room_key) {

        if (Session.getInstance().isDemo()) {
            // for demo
            DEMODevicesDAL demoDevicesDAL = new DEMODevicesDAL(context);
            results = demoDevicesDAL.getByRoomKey(room_key);
        } else {
            // The URL has no site key, with eight placeholders for eight arguments. A malformed
            // URL is swallowed after the parser is set.
            try {
                // initialisation du parser
                this.parser = new GetDevicesListFromRoomParser();

                // initialisation de l'url
                this.url = new URL(
                        String.format("%s%s%s%s%s%s%s%s",
                                "https://",
                                Session.getInstance().getHostname(), ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Device/GetDevicesListFromRoom?session_key=",
                                Session.getInstance().getSessionKey(),
                                "&room_key=", room_key));
            } catch (MalformedURLException e) {
            }
        }
    }

    @Override
    public ArrayList<DeviceDescriptor> getResults() {

        ArrayList<DeviceDescriptor> devices = new ArrayList<DeviceDescriptor>();
        if (results != null) {
            for (DeviceDescriptor device : results) {
                if (device.getDevc_clsid() != null  && device.getDevc_clsid().isDsAppEnabled()) {
                    // The order view is the index in the kept list, not in results. With A kept, B
                    // dropped and C kept, A gets 0 and C gets 1.
                    device.setOrderView(devices.size());
                    devices.add(device);
                }
            }
        }
        // results is replaced by the kept list before delegating. A null result therefore becomes
        // an empty list, and a second call filters and renumbers the same devices again.
        results = devices;
        return super.getResults();
    }
}
