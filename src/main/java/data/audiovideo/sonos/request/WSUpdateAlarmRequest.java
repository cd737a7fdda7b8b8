/*
 * Builds a POST request that sends every editable field of a SonosAlarm to the UpdateAlarm
 * endpoint, with a single String result. A StringBuilder assembles the body in a fixed order:
 * session key, the alarm's device key and id, start time, path, zero or more day elements, volume,
 * duration, the linked-zones flag, random and enabled. Apart from the optional days, each field is
 * written whether or not it has a value, and none pass through StringHelper.encode.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosAlarm;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSUpdateAlarmRequest extends WSRequest<String>
{
    public WSUpdateAlarmRequest(SonosAlarm alarm)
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
                        "/DomoBox/Sonos/UpdateAlarm"));

                // Building starts only after the URL succeeds, so a MalformedURLException leaves
                // POSTContent unassigned.
                StringBuilder builder = new StringBuilder();

                builder.append("<session_key>");
                builder.append(Session.getInstance().getSessionKey());
                builder.append("</session_key>");

                builder.append("<device_key>");
                builder.append(alarm.getDeviceKey());
                builder.append("</device_key>");

                builder.append("<alarm_id>");
                builder.append(alarm.getId());
                builder.append("</alarm_id>");

                // start_time and path are appended through StringBuilder.append, so whatever
                // string form those getters' values have is what the server receives.
                builder.append("<start_time>");
                builder.append(alarm.getStartTime());
                builder.append("</start_time>");

                builder.append("<path>");
                builder.append(alarm.getPath());
                builder.append("</path>");

                // Days are optional: a null or empty collection emits no days element, and the
                // request goes straight from path to volume.
                if(alarm.getDays() != null && alarm.getDays().size() > 0)
                {
                    // Each day becomes its own repeated element in collection order; for days [1,
                    // 3] the body gets <days>1</days><days>3</days>. The int loop variable unboxes
                    // each element, so a null entry would throw NullPointerException.
                    for(int day : alarm.getDays())
                    {
                        builder.append("<days>");
                        builder.append(day);
                        builder.append("</days>");
                    }
                }


                // The remaining fields are always present, so a server reading this body can
                // expect volume through enabled even when no days were sent.
                builder.append("<volume>");
                builder.append(alarm.getVolume());
                builder.append("</volume>");

                builder.append("<duration>");
                builder.append(alarm.getDuration());
                builder.append("</duration>");

                builder.append("<include_linked_zones>");
                builder.append(alarm.getIncludeLinkedZones());
                builder.append("</include_linked_zones>");

                builder.append("<random>");
                builder.append(alarm.getRandom());
                builder.append("</random>");

                builder.append("<enabled>");
                builder.append(alarm.getEnabled());
                builder.append("</enabled>");


                // POSTContent is assigned once, only after the full body is built.
                POSTContent = builder.toString();

            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
