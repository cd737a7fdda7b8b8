/*
 * Builds a request that fetches the Hue groups of one device, with the keys passed in the query
 * string. GetHueGroupListParser builds each group descriptor. Session host, port and key are taken
 * at construction.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.lighting.philipshue.HueGroupDescriptor;

import ws.WSRequest;

public class GetHueGroupListRequest extends WSRequest<ArrayList<HueGroupDescriptor>> {

    public GetHueGroupListRequest(final String device_key) {

        super();

        try {

            this.parser      = new GetHueGroupListParser();
            // Eight %s slots: scheme, host, colon, port, a path ending in session_key=, the key,
            // then device_key= and the device key. httpMethod is left unset here.
            this.url         = new URL(String.format("%s%s%s%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/GetHueGroupList?session_key=",
                                                     Session.getInstance().getSessionKey(),
                                                     "&device_key=",
                                                     device_key)
            );

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class GetHueGroupListRequest
