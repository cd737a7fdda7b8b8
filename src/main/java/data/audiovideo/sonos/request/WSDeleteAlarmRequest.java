/*
 * Builds a POST request that deletes one alarm, with a single String result. The alarm's device
 * key and id are read from the SonosAlarm passed in rather than given separately. Demo mode leaves
 * the request with only its HTTP method.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosAlarm;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSDeleteAlarmRequest extends WSRequest<String>
{
    public WSDeleteAlarmRequest(SonosAlarm alarm)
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
                        "/DomoBox/Sonos/DeleteAlarm"));
                // The body order is session key, the alarm's device key, then the alarm id. A null
                // alarm would throw NullPointerException here, which the MalformedURLException
                // catch does not handle.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key>" +
                        "<device_key>" + alarm.getDeviceKey() + "</device_key>" +
                        "<alarm_id>" + alarm.getId() + "</alarm_id>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
