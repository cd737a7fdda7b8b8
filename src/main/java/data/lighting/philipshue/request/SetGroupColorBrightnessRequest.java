/*
 * Builds a POST request that sets the brightness of one Hue group on a device. The reply is parsed
 * as a boolean. Host, port and session key come from Session when the request is constructed, and
 * all parameters travel in the body.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class SetGroupColorBrightnessRequest extends WSRequest<Boolean> {

    /**
     * brightness is taken as a plain int; this constructor neither checks nor scales its value.
     */
    public SetGroupColorBrightnessRequest(final String device_key,
                                          final String group_id,
                                          final int    brightness) {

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
                                                     "/DomoBox/Hue/SetGroupColorBrightness")
            );

            // Four sibling elements with no wrapper element. brightness is written in decimal
            // through string concatenation, so a value of 128 is sent as
            // <brightness>128</brightness>, and any int, even a negative one, is sent unchanged.
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                               "<device_key>"  + device_key                             + "</device_key>"  +
                               "<group_id>"    + group_id                               + "</group_id>"    +
                               "<brightness>"  + brightness                             + "</brightness>";

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class SetGroupColorBrightnessRequest
