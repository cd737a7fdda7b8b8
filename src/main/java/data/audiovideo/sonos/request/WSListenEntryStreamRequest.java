/*
 * Builds a POST request to the ListenEntryStream endpoint involving two devices, with a single
 * String result. Outside demo mode the body carries the session key, device_key and
 * device_key_src, in that order.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSListenEntryStreamRequest extends WSRequest<String>
{

    public WSListenEntryStreamRequest(String device_key, String device_key_src)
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
                        "/DomoBox/Sonos/ListenEntryStream"));
                // Both keys are concatenated as given. For keys A and B the body ends
                // <device_key>A</device_key><device_key_src>B</device_key_src>, so swapping the
                // arguments swaps the two elements.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                        "<device_key>" + device_key + "</device_key>" +
                        "<device_key_src>" + device_key_src + "</device_key_src>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
