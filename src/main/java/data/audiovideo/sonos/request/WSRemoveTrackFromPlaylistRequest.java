/*
 * Builds a POST request that removes one entry from a device's playlist, with a single String
 * result. Outside demo mode the constructor sets the RemoveTrackFromPlaylist URL and a body of
 * session key, device key and value.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSRemoveTrackFromPlaylistRequest extends WSRequest<String>
{

    public WSRemoveTrackFromPlaylistRequest(String device_key, int value)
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
                        "/DomoBox/Sonos/RemoveTrackFromPlaylist"));
                // value is a primitive int written in decimal with no bounds check here. For
                // example, 4 becomes <value>4</value>, and the meaning of the index is left to the
                // server.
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
