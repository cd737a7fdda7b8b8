/*
 * Builds a request that lists the Hue scenes stored on a device, with the keys in the query
 * string. GetHueSceneListParser reads each scene. The host, port and session key are read from
 * Session at construction.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.lighting.philipshue.HueSceneDescriptor;

import ws.WSRequest;

public class GetHueSceneListRequest extends WSRequest<ArrayList<HueSceneDescriptor>> {

    public GetHueSceneListRequest(final String device_key) {

        super();

        try {

            this.parser      = new GetHueSceneListParser();
            // Eight %s slots: scheme, host, colon, port, a path ending in session_key=, the key,
            // then device_key= and the device key. httpMethod is left unset.
            this.url         = new URL(String.format("%s%s%s%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/GetHueSceneList?session_key=",
                                                     Session.getInstance().getSessionKey(),
                                                     "&device_key=",
                                                     device_key)
            );

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class GetHueSceneListRequest
