/*
 * Builds a POST request that fetches every group known to the service, typed as an ArrayList of
 * SonosGroup and parsed by GetSonosGroupParser. It is the only constructor here with no arguments.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.sonos.SonosGroup;

import ws.WSRequest;

public class WSSonosGetAllGroupsRequest extends WSRequest<ArrayList<SonosGroup>>
{
    public WSSonosGetAllGroupsRequest()
    {
        httpMethod = "POST";

        if(!Session.getInstance().isDemo())
        {
            try
            {
                parser = new GetSonosGroupParser();
                url = new URL(String.format("%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Sonos/GetAllSonosGroups"));
                // No device key is sent, so the body is just the session key element.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
