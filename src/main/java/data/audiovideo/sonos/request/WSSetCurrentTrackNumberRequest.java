/*
 * Builds a POST request that sets which playlist track is current on a device, with a single
 * String result. The body is session key, device key and an int value, in that order.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSSetCurrentTrackNumberRequest extends WSRequest<String>
{

    public WSSetCurrentTrackNumberRequest(String device_key, int value)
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
                        "/DomoBox/Sonos/SetCurrentTrackNumber"));
                // value is concatenated as a decimal int without validation. Setting track 7 gives
                // <value>7</value>, and 0 or negative numbers are sent unchanged.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                             "<device_key>" + device_key + "</device_key>" +
                             "<value>" + value + "</value>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
