/*
 * Builds a POST to the updateGroup endpoint that changes which devices are grouped under a
 * coordinator. The body is XML-like and holds the session and site keys, the coordinator key, and
 * one element per added or removed device. In demo mode the constructor sets no method, parser,
 * URL or body, so the WSRequest defaults stay in place.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import ws.SingleStringParser;
import ws.WSRequest;

public class UpdateGroupRequest extends WSRequest<String>
{

	public UpdateGroupRequest(String coordinator_key, List<String> added_devices, List<String> removed_devices)
	{
		super();

		if(!Session.getInstance().isDemo())
		{
			try
			{
				httpMethod = "POST";
				parser = new SingleStringParser();

				url = new URL(
						String.format("%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/MultiRoomCommun/updateGroup"));

				StringBuilder tmp = new StringBuilder();
				tmp.append("<session_key>");
				tmp.append(Session.getInstance().getSessionKey());
				tmp.append("</session_key>");
				tmp.append("<site_key>");
				tmp.append(Session.getInstance().getSiteKey());
				tmp.append("</site_key>");

				tmp.append("<coordinator_key>");
				tmp.append(coordinator_key);
				tmp.append("</coordinator_key>");

				// A null or empty list adds nothing. Each device becomes its own repeated tag,
				// e.g. added ["a","b"] gives
				// <added_devices>a</added_devices><added_devices>b</added_devices>.
				if(added_devices != null && added_devices.size() > 0)
				{
					for(String tmpDev : added_devices)
					{
						tmp.append("<added_devices>");
						tmp.append(tmpDev);
						tmp.append("</added_devices>");
					}
				}

				if(removed_devices != null && removed_devices.size() > 0)
				{
					for(String tmpDev : removed_devices)
					{
						tmp.append("<removed_devices>");
						tmp.append(tmpDev);
						tmp.append("</removed_devices>");
					}
				}

				POSTContent = tmp.toString();
			}
			catch(MalformedURLException e)
			{
				;
			}
		}
	}

}
