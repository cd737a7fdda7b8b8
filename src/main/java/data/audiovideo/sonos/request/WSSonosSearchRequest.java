/*
 * Builds a POST request that runs a search on a device and returns matching entries as a list of
 * SonosTrack via GetSonosTrackParser. The constructor sends the GlobalSearch URL with a body of
 * session key, device key, keyword and filter.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;

import ws.WSRequest;

public class WSSonosSearchRequest extends WSRequest<ArrayList<SonosTrack>>
{
    public WSSonosSearchRequest(String device_key, String keyword, String filter)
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
                                                          "/DomoBox/Sonos/GlobalSearch"));
                // Only the keyword passes through StringHelper.encode; filter is appended as
                // given. Searching for k with filter F gives <keyword>encoded
                // k</keyword><filter>F</filter> after the key elements.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                              "<device_key>" + device_key + "</device_key>" +
                              "<keyword>" + StringHelper.encode(keyword) + "</keyword>" +
                              "<filter>" + filter + "</filter>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
