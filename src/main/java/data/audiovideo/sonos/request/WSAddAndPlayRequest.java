/*
 * Builds a POST to the AddAndPlay endpoint that sends one track to a device, with an optional num
 * element after it. The track is written as a nested track element whose children use the tag
 * names GetSonosTrackParser reads. Free-text fields go through StringHelper.encode, while device
 * key, number, track_type and type_str are appended unencoded. In demo mode only httpMethod is
 * set.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosTrack;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSAddAndPlayRequest extends WSRequest<String>
{
	public WSAddAndPlayRequest(String deviceKey, SonosTrack track, Integer num)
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
				"/DomoBox/Sonos/AddAndPlay"));

				StringBuilder builder = new StringBuilder();
				builder.append("<session_key>").append(Session.getInstance().getSessionKey()).append("</session_key>");
				builder.append("<device_key>").append(deviceKey).append("</device_key>");
				builder.append("<track>");
				// A null field is left out rather than sent empty. container and id are written in
				// every case.
				if (track.getAlbum() != null)
				{
					builder.append("<album>").append(StringHelper.encode(track.getAlbum())).append("</album>");
				}
				if (track.getArtist() != null)
				{
					builder.append("<artist>").append(StringHelper.encode(track.getArtist())).append("</artist>");
				}
				builder.append("<container>").append(track.getContainer()).append("</container>");
				if (track.getCover() != null)
				{
					builder.append("<cover>").append(StringHelper.encode(track.getCover())).append("</cover>");
				}
				if (track.getDescription() != null)
				{
					builder.append("<description>").append(StringHelper.encode(track.getDescription())).append("</description>");
				}
				if (track.getDeviceKey() != null)
				{
					builder.append("<device_key>").append(track.getDeviceKey()).append("</device_key>");
				}
				builder.append("<id>").append(StringHelper.encode(track.getId())).append("</id>");
				if (track.getMetadata() != null)
				{
					builder.append("<metadata>").append(StringHelper.encode(track.getMetadata())).append("</metadata>");
				}
				// getNumber and getTrackType are compared with null, so an unset value leaves its
				// element out entirely.
				if (track.getNumber() != null)
				{
					builder.append("<number>").append(track.getNumber()).append("</number>");
				}
				if (track.getRinconUri() != null)
				{
					builder.append("<rincon_uri>").append(StringHelper.encode(track.getRinconUri())).append("</rincon_uri>");
				}
				if (track.getTitle() != null)
				{
					builder.append("<title>").append(StringHelper.encode(track.getTitle())).append("</title>");
				}
				if (track.getTrackType() != null)
				{
					builder.append("<track_type>").append(track.getTrackType()).append("</track_type>");
				}
				if (track.getTypeStr() != null)
				{
					builder.append("<type_str>").append(track.getTypeStr()).append("</type_str>");
				}
				builder.append("</track>");
				// A null num omits the element; any Integer value, including 0, is sent.
				if (num != null)
				{
					builder.append("<num>").append(num).append("</num>");
				}

				POSTContent = builder.toString();
			}
			catch (MalformedURLException e)
			{
			}

		}
	}
}
