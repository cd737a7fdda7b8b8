/*
 * Builds a POST request to the DeleteList endpoint for one device, with the reply parsed as a
 * single String. Like the other requests here, it sets url, parser and POSTContent only when the
 * session is not in demo mode.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSDeleteListRequest extends WSRequest<String>
{

    public WSDeleteListRequest(String device_key)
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
                                                          "/DomoBox/Sonos/DeleteList"));
                // The body is two elements, session key then device key. The device key is
                // inserted unchanged, so an empty string yields an empty device_key element.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                              "<device_key>" + device_key + "</device_key>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
