/*
 * Builds a POST request that deletes a favorite from a device, with a single String result. Only
 * the track's id is taken from the SonosTrack. Outside demo mode the constructor sets the
 * DeleteSonosFavorite URL and a three-element body.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosTrack;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSDeleteFavoriteRequest extends WSRequest<String>
{

    public WSDeleteFavoriteRequest(String device_key, SonosTrack track)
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
                        "/DomoBox/Sonos/DeleteSonosFavorite"));
                // The track id is sent in an element named path, passed through
                // StringHelper.encode. The device key goes into the body as given, after the
                // session key.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +"<device_key>" + device_key + "</device_key>" + "<path>" + StringHelper.encode(track.getId()) + "</path>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
