/*
 * Builds a POST to the TurnGroupLightsOn endpoint for one Hue group of a device. The URL comes
 * from the Session host and port, and the XML body carries the session key, device key and group
 * id. A BooleanParser reads the reply when the inherited execute() runs.
 */
package data.lighting.philipshue.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.BooleanParser;
import ws.WSRequest;

public class TurnGroupLightsOnRequest extends WSRequest<Boolean> {

    public TurnGroupLightsOnRequest(
            String deviceKey,
            String groupId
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
                    "/DomoBox/Hue/TurnGroupLightsOn"));

            // Tags are concatenated in a fixed order, and the values are inserted as given.
            this.POSTContent =
                                "<session_key>" +
                                Session.getInstance().getSessionKey() +
                                 "</session_key>" +
                                 "<device_key>" +
                                 deviceKey +
                                 "</device_key>" +
                                "<group_id>" +
                                 groupId +
                                "</group_id>";
        } catch (MalformedURLException e) {

            //
            // Do nothing here, url will stay null
            //
        }
    }
}
