/*
 * Prepares a request for one room's descriptor, which GetRoomDescriptorParser reads into a Room.
 * The constructor has three outcomes: a null roomKey sets nothing, demo mode sets results to null,
 * and any other case builds the HTTPS URL. That URL uses the Session host, port, session key and
 * site key plus roomKey.
 */
package com.belritix.designstudiolib.model.requests.room;

import android.content.Context;

import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.parsers.XML.room.GetRoomDescriptorParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetRoomDescriptorRequest extends WSRequest<Room> {
    public WSGetRoomDescriptorRequest(Context context, String roomKey) {
        // With a null roomKey this constructor assigns neither parser, url nor results, so they
        // keep the values they already had.
        if (roomKey != null) {
            if (Session.getInstance().isDemo()) {
                results = null;
            } else {
                try {
                    parser = new GetRoomDescriptorParser();
                    url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                            "https://",
                            Session.getInstance().getHostname(),
                            ":",
                            Session.getInstance().getPortWS(),
                            "/DomoBox/Room/GetRoomDescriptor?session_key=",
                            Session.getInstance().getSessionKey(),
                            "&site_key=",
                            Session.getInstance().getSiteKey(),
                            "&room_key=",
                            roomKey));
                } catch (MalformedURLException ignored) {
                }
            }
        }
    }
}
