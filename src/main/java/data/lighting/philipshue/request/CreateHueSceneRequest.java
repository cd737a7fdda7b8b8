/*
 * Builds a POST request asking the server to create a Hue scene on a device. SingleStringParser
 * reads the reply as one string, which CreateHueSceneTask hands to its listener as the new scene's
 * id. Host, port and session key are taken from Session when the request is constructed.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.lighting.philipshue.HueSceneDescriptor;

import ws.SingleStringParser;
import ws.WSRequest;

public class CreateHueSceneRequest extends WSRequest<String> {

    public CreateHueSceneRequest(final String                             device_key,
                                 final HueSceneDescriptor                 scene) {

        super();

        try {

            this.httpMethod  = "POST";
            this.parser      = new SingleStringParser();
            // Five %s slots join the scheme, host, colon, port and path, with nothing in between.
            this.url         = new URL(String.format("%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/CreateHueScene")
            );

            // The body has no wrapper element. The scene is serialised by its own toSoapXML under
            // the element name scene, after the session and device keys.
            this.POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                               "<device_key>"  + device_key                             + "</device_key>"  +
                               scene.toSoapXML("scene");

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class CreateHueSceneRequest
