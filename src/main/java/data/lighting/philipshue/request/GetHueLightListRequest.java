/*
 * Builds a request that lists the Hue lights of a device. GetHueLightListParser reads each light
 * entry. Unlike the group and scene list requests, it also sends the session's site key. All
 * session values are read when the object is constructed.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.lighting.philipshue.HueLightDescriptor;

import ws.WSRequest;

public class GetHueLightListRequest extends WSRequest<ArrayList<HueLightDescriptor>> {

    public GetHueLightListRequest(final String device_key) {

        super();

        try {

            this.parser      = new GetHueLightListParser();
            // Ten %s slots: scheme, host, colon, port, a path ending in session_key=, the key,
            // then the site_key and device_key pairs, inserted as given. No httpMethod is set
            // here.
            this.url         = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/GetHueLightList?session_key=",
                                                     Session.getInstance().getSessionKey(),
                                                     "&site_key=",
                                                     Session.getInstance().getSiteKey(),
                                                     "&device_key=",
                                                     device_key)
            );

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class GetHueLightListRequest
