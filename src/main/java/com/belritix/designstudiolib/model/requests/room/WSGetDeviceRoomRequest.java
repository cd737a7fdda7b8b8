/*
 * Prepares a request for the devices of one room, which GetDeviceRoomParser returns as a list of
 * strings. The roomKey argument goes into the query together with the Session's user, site and
 * session keys. There is no demo check, so the URL is built whatever the session mode.
 */
package com.belritix.designstudiolib.model.requests.room;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.parsers.XML.page.GetDeviceRoomParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetDeviceRoomRequest extends WSRequest<ArrayList<String>> {
    public WSGetDeviceRoomRequest(DesignStudioApplication application, String roomKey) {
        try {
            parser = new GetDeviceRoomParser();
            // Twelve %s slots take the twelve arguments in order, so roomKey lands directly after
            // "room_key=".
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Room/GetDevicesAccessList?&room_key=",
                    roomKey,
                    "&user_key=",
                    Session.getInstance().getUserKey(),
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&session_key=",
                    Session.getInstance().getSessionKey()));
        } catch (MalformedURLException ignored) {
        }
    }
}
