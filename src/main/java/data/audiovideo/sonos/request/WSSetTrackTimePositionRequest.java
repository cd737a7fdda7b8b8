/*
 * Builds a POST request that sets the playback position of the current track on a device, with a
 * single String result. The body holds session key, device key and an int value.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSSetTrackTimePositionRequest extends WSRequest<String>
{

    public WSSetTrackTimePositionRequest(String device_key, int value)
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
                        "/DomoBox/Sonos/SetTrackTimePosition"));
                // value is written in decimal with no unit conversion or range check here, so 90
                // is sent as <value>90</value>.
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
