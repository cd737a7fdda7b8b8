/*
 * Builds a POST request that sets a device's sleep timer to a number of minutes, with a single
 * String result. Outside demo mode the constructor sets the URL and a body of session key, device
 * key and minutes, in that order.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSConfigureSleepTimerRequest extends WSRequest<String>
{

    public WSConfigureSleepTimerRequest(String device_key, int minutes)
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
                        "/DomoBox/Sonos/ConfigureSleepTimer"));
                // minutes is a primitive int concatenated in decimal with no range check here. 30
                // becomes <minutes>30</minutes>, and 0 or negative values are sent as written.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                        "<device_key>" + device_key + "</device_key>" +
                        "<minutes>" + minutes + "</minutes>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
