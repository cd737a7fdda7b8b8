/*
 * Builds a POST to the AddSonosFavorite endpoint that saves a track as a favourite on a device.
 * Only the session key, the device key and the track id are sent; the id is passed through
 * StringHelper.encode and placed in a path element. In demo mode only httpMethod is set.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosTrack;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSAddFavoriteRequest extends WSRequest<String>
{
	public WSAddFavoriteRequest(String deviceKey, SonosTrack track)
	{
		super();
		httpMethod = "POST";

		if(!Session.getInstance().isDemo())
		{
			try
			{
				parser = new SingleStringParser();
				url = new URL(String.format("%s%s%s%s%s", "https://", Session
				.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Sonos/AddSonosFavorite"));

				StringBuilder tmp = new StringBuilder();
				tmp.append("<session_key>").append(Session.getInstance().getSessionKey()).append("</session_key>");
				tmp.append("<device_key>").append(deviceKey).append("</device_key>");
				tmp.append("<path>").append(StringHelper.encode(track.getId())).append("</path>");

				POSTContent = tmp.toString();
			}
			catch(MalformedURLException e)
			{
			}
		}
	}
}
