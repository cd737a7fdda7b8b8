/*
 * Builds a POST web-service request that asks the server to create a Hue group on one device, with
 * the reply read by BooleanParser. The host, port and session key are read from the Session
 * singleton once, while the constructor runs. A later change to the session therefore does not
 * alter a request that is already built.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.lighting.philipshue.HueGroupDescriptor;

import ws.BooleanParser;
import ws.WSRequest;

public class CreateHueGroupRequest extends WSRequest<Boolean> {

    public CreateHueGroupRequest(final String          device_key,
                                 final HueGroupDescriptor group) {

        super();

        try {

            this.httpMethod  = "POST";
            this.parser      = new BooleanParser();
            // Five %s slots join the scheme, host, colon, port and path, with nothing in between.
            this.url         = new URL(String.format("%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/CreateHueGroup")
                                      );

            // The body is a run of sibling XML elements with no wrapper element. The group
            // serialises itself under the element name group, and device_key is inserted as given.
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                               "<device_key>"  + device_key                             + "</device_key>"  +
                               group.toSoapXML("group");

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class CreateHueGroupRequest
