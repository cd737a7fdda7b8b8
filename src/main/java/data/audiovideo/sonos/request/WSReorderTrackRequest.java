/*
 * Builds a POST request that moves a track within a device's playlist from one position to
 * another, with a single String result. The body lists session key, device key, src and dest in
 * that order.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSReorderTrackRequest extends WSRequest<String>
{

    public WSReorderTrackRequest(String device_key, int src, int dest)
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
                        "/DomoBox/Sonos/ReorderTrack"));
                // src and dest are sent as plain decimals with no check here, so equal values or
                // out-of-range positions pass through. Moving 2 to 5 gives
                // <src>2</src><dest>5</dest>.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                        "<device_key>" + device_key + "</device_key>" +
                        "<src>" + src + "</src>" +
                        "<dest>" + dest + "</dest>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
