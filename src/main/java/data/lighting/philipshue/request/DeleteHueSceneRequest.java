/*
 * Builds a POST request that removes one Hue scene, identified by scene_id, from a device. The
 * reply is read as a boolean. Session values are captured when the object is constructed, not when
 * it is executed.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class DeleteHueSceneRequest extends WSRequest<Boolean> {

    public DeleteHueSceneRequest(final String device_key,
                                 final String scene_id) {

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
                                                     "/DomoBox/Hue/DeleteHueScene")
            );

            // Sibling elements with no wrapper element. Both keys are concatenated in as given, so
            // a null argument would appear as the text null.
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                               "<device_key>"  + device_key                             + "</device_key>"  +
                               "<scene_id>"    + scene_id                               + "</scene_id>";

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class DeleteHueSceneRequest
