/*
 * Builds a POST request that asks the service to form a new group from a list of device keys, with
 * a single String result. The constructor emits one repeated element per key after the session
 * key, using a StringBuilder because the body length depends on the list.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSMakeNewGroupRequest extends WSRequest<String>
{

    public WSMakeNewGroupRequest(List<String> device_keys)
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
                        "/DomoBox/Sonos/MakeNewGroup"));

                StringBuilder sb = new StringBuilder();
                sb.append("<session_key>");
                sb.append(Session.getInstance().getSessionKey());
                sb.append("</session_key>");

                // Each key, in list order, becomes its own devices_keys element; for [A, B] the
                // body gains <devices_keys>A</devices_keys><devices_keys>B</devices_keys>. An
                // empty list sends only the session key, duplicates are repeated, and a null list
                // throws NullPointerException from the loop.
                for(String key : device_keys)
                {
                    sb.append("<devices_keys>");
                    sb.append(key);
                    sb.append("</devices_keys>");
                }

                POSTContent = sb.toString();


            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
