/*
 * Builds a POST to the UpdateHueScene endpoint. The URL is made from the Session host and port,
 * and the body holds the session key and device key followed by the scene descriptor's own XML. A
 * BooleanParser reads the reply once the inherited execute() runs.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.lighting.philipshue.HueSceneDescriptor;

import ws.BooleanParser;
import ws.WSRequest;

public class UpdateHueSceneRequest extends WSRequest<Boolean> {

    public UpdateHueSceneRequest(
            String deviceKey,
            HueSceneDescriptor descriptor
    )
    {
        try {
            this.httpMethod = "POST";
            this.parser = new BooleanParser();
            this.url = new URL(String.format("%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Hue/UpdateHueScene"));

            // The remainder of the body is whatever descriptor.toSoapXML("scene") returns. A null
            // descriptor throws NullPointerException here, which UpdateHueSceneTask avoids by
            // checking it first.
            this.POSTContent =
                    "<session_key>" +
                            Session.getInstance().getSessionKey() +
                            "</session_key>" +
                            "<device_key>" +
                            deviceKey +
                            "</device_key>" +
                            descriptor.toSoapXML("scene");
        } catch (MalformedURLException e) {

            //
            // Do nothing here, url will stay null
            //
        }
    }
}
