/*
 * Builds a POST request that saves a device's current list under a filename, with a single String
 * result. Outside demo mode the constructor sets the SaveList URL and a body of session key,
 * device key and filename.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSSaveListRequest extends WSRequest<String>
{

    public WSSaveListRequest(String device_key, String filename)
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
                                                          "/DomoBox/Sonos/SaveList"));
                // Only the filename passes through StringHelper.encode; the session key and device
                // key are inserted as given. A null filename is handed to StringHelper.encode as
                // is, and the resulting behavior depends on that helper.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                              "<device_key>" + device_key + "</device_key>" +
                              "<filename>" + StringHelper.encode(filename) + "</filename>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
