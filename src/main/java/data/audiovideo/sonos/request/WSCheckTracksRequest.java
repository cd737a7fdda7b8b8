/*
 * Builds a POST request to the CheckTracks endpoint for one device, with a single String result.
 * Outside demo mode the constructor sets the URL from the session's hostname and port. The body
 * carries just the session key and the device key.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSCheckTracksRequest extends WSRequest<String>
{

    public WSCheckTracksRequest(String device_key)
    {
        httpMethod = "POST";

        if(!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                url = new URL(String.format("%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Sonos/CheckTracks"));
                // For session key K and device key D the body is exactly
                // <session_key>K</session_key><device_key>D</device_key>, with D appended as
                // given.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                             "<device_key>" + device_key + "</device_key>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
