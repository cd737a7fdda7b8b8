/*
 * Builds a POST to the AddAlarm endpoint from a SonosAlarm, writing its fields as sibling XML-like
 * elements after the session key. Days are written as one repeated days element each, the same
 * shape GetSonosAlarmParser reads. Every other field goes through StringBuilder.append, so a null
 * value is written as the text null. httpMethod is set even in demo mode, but the URL, parser and
 * body are not.
 */
package data.audiovideo.sonos.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosAlarm;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSAddAlarmRequest extends WSRequest<String>
{
	public WSAddAlarmRequest(SonosAlarm sonosAlarm)
	{
		super();
		httpMethod = "POST";

		if (!Session.getInstance().isDemo())
		{
			try
			{
				parser = new SingleStringParser();
				url = new URL(
				String.format("%s%s%s%s%s",
				"https://",
				Session.getInstance().
				getHostname(),
				":",
				Session.getInstance().getPortWS(),
				"/DomoBox/Sonos/AddAlarm"));

				StringBuilder tmp = new StringBuilder();
				tmp.append("<session_key>").append(Session.getInstance().getSessionKey()).append("</session_key>");
				tmp.append("<device_key>").append(sonosAlarm.getDeviceKey()).append("</device_key>");
				tmp.append("<start_time>").append(sonosAlarm.getStartTime()).append("</start_time>");
				tmp.append("<path>").append(sonosAlarm.getPath()).append("</path>");

				// Example: days [1,5] adds <days>1</days><days>5</days>, while a null or empty
				// list adds no days element.
				if(sonosAlarm.getDays() != null && sonosAlarm.getDays().size() > 0)
				{
					for(int i : sonosAlarm.getDays())
					{
						tmp.append("<days>").append(i).append("</days>");
					}
				}

				tmp.append("<volume>").append(sonosAlarm.getVolume()).append("</volume>");
				tmp.append("<duration>").append(sonosAlarm.getDuration()).append("</duration>");
				tmp.append("<include_linked_zones>").append(sonosAlarm.getIncludeLinkedZones()).append("</include_linked_zones>");
				tmp.append("<random>").append(sonosAlarm.getRandom()).append("</random>");
				tmp.append("<enabled>").append(sonosAlarm.getEnabled()).append("</enabled>");

				POSTContent = tmp.toString();
			}
			catch(MalformedURLException e)
			{
			}
		}
	}
}
