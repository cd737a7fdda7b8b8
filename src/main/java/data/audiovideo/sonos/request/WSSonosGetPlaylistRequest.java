/*
 * Builds a POST request that fetches one device's playlist as a list of SonosTrack, parsed by
 * GetSonosTrackParser. Outside demo mode the body holds the session key and device key.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;

import ws.WSRequest;

public class WSSonosGetPlaylistRequest extends WSRequest<ArrayList<SonosTrack>>
{
    public WSSonosGetPlaylistRequest(String device_key)
    {
        httpMethod = "POST";

        if(!Session.getInstance().isDemo())
        {
            try
            {
                parser = new GetSonosTrackParser();
                url = new URL(String.format("%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Sonos/GetPlaylist"));
                // The body has the same shape as the alarms-list request; only the URL and parser
                // differ.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key><device_key>" + device_key + "</device_key>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
