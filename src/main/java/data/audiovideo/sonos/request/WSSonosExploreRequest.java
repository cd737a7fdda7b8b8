/*
 * Builds a POST request that browses a location on a device and returns a list of SonosTrack. The
 * constructor pairs the Explore URL with GetSonosTrackParser, the same parser the playlist and
 * search requests use. The body carries the session key, the device key and the location to
 * browse.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;

import ws.WSRequest;

public class WSSonosExploreRequest extends WSRequest<ArrayList<SonosTrack>>
{
    public WSSonosExploreRequest(String device_key, String path)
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
                                                          "/DomoBox/Sonos/Explore"));
                // The path is sent through StringHelper.encode, while the session key and device
                // key are not. Browsing path P on device D gives
                // <device_key>D</device_key><path>encoded P</path> after the session key.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                              "<device_key>" + device_key + "</device_key>" +
                              "<path>" + StringHelper.encode(path) + "</path>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
