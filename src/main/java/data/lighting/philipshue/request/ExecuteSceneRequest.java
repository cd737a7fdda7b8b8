/*
 * Builds a request that triggers a stored scene on a device. Unlike the create and delete
 * requests, all parameters travel in the query string and no body is set. httpMethod keeps
 * whatever value WSRequest gives it. The reply is parsed as a boolean.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class ExecuteSceneRequest extends WSRequest<Boolean> {

    public ExecuteSceneRequest(final String device_key,
                               final String scene_id) {

        super();

        try {

            this.parser      = new BooleanParser();
            // Ten %s slots: scheme, host, colon, port, a path ending in session_key=, the key,
            // then the device_key and scene_id pairs. Values are inserted exactly as given.
            this.url         = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",

                                                     "https://",
                                                     Session.getInstance().getHostname(),
                                                     ":",
                                                     Session.getInstance().getPortWS(),
                                                     "/DomoBox/Hue/ExecuteScene?session_key=",
                                                     Session.getInstance().getSessionKey(),
                                                     "&device_key=",
                                                     device_key,
                                                     "&scene_id=",
                                                     scene_id)
            );

        }

        catch(MalformedURLException e) {}

    } // Constructor

} // class ExecuteSceneRequest
