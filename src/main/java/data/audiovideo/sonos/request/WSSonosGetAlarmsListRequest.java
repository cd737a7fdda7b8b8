/*
 * Builds a POST request that lists the alarms of one device, typed as an ArrayList of SonosAlarm
 * and parsed by GetSonosAlarmParser. Outside demo mode the body holds only the session key and
 * device key.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.sonos.SonosAlarm;

import ws.WSRequest;

public class WSSonosGetAlarmsListRequest extends WSRequest<ArrayList<SonosAlarm>>
{
    public WSSonosGetAlarmsListRequest(String device_key)
    {
        httpMethod = "POST";

        if(!Session.getInstance().isDemo())
        {
            try
            {
                parser = new GetSonosAlarmParser();
                url = new URL(String.format("%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Sonos/GetAlarmsList"));
                // The two elements are joined in a single literal with no separator between them;
                // the device key is inserted as given.
                POSTContent = "<session_key>" + Session.getInstance().getSessionKey() + "</session_key><device_key>" + device_key + "</device_key>";

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
