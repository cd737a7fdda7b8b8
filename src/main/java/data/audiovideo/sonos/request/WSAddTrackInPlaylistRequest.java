/*
 * Builds a POST request that asks the web service to add one track to a device's playlist, with
 * the reply read as one String by SingleStringParser. All the work happens in the constructor. It
 * builds the endpoint URL from the session's hostname and web-service port. It then serializes the
 * session key, the target device key, the track's fields and an optional position into a flat run
 * of XML-style elements stored in POSTContent. In demo mode only httpMethod is set.
 */
package data.audiovideo.sonos.request;

import data.Session;

import helpers.StringHelper;

import java.net.MalformedURLException;
import java.net.URL;

import model.audiovideo.sonos.SonosTrack;

import ws.SingleStringParser;
import ws.WSRequest;

public class WSAddTrackInPlaylistRequest extends WSRequest<String>
{
    /**
     * device_key names the target device. num is optional: when non-null it becomes a trailing num
     * element, and when null that element is left out.
     */
    public WSAddTrackInPlaylistRequest(String device_key, SonosTrack track, Integer num)
    {
        httpMethod = "POST";

        // In demo mode parser, url and POSTContent are not assigned by this constructor.
        if(!Session.getInstance().isDemo())
        {
            try
            {
                // parser is assigned before the URL is built, so if URL construction throws,
                // parser is already set while url and POSTContent are not.
                parser = new SingleStringParser();
                url = new URL(String.format("%s%s%s%s%s", "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Sonos/AddTrackInPlaylist"));

                StringBuilder sb = new StringBuilder();

                // The body has no enclosing root element. The session key always comes first,
                // followed by the top-level device key.
                sb.append("<session_key>");
                sb.append(Session.getInstance().getSessionKey());
                sb.append("</session_key>");

                sb.append("<device_key>");
                sb.append(device_key);
                sb.append("</device_key>");

                // Track fields sit inside one track element in a fixed order. Each nullable field
                // is emitted only when non-null, so a track with only container, id and title set
                // yields those three elements in that order.
                sb.append("<track>");

                if(track.getAlbum() != null)
                {
                    sb.append("<album>");
                    // album, artist, cover, description, id, metadata, rincon URI and title go
                    // through StringHelper.encode. Keys, container, number, track type and type
                    // string are appended as they are.
                    sb.append(StringHelper.encode(track.getAlbum()));
                    sb.append("</album>");
                }

                if(track.getArtist() != null)
                {
                    sb.append("<artist>");
                    sb.append(StringHelper.encode(track.getArtist()));
                    sb.append("</artist>");
                }

                // container and id are appended without a null check, unlike the other track
                // fields.
                sb.append("<container>");
                sb.append(track.getContainer());
                sb.append("</container>");

                if(track.getCover() != null)
                {
                    sb.append("<cover>");
                    sb.append(StringHelper.encode(track.getCover()));
                    sb.append("</cover>");
                }

                if(track.getDescription() != null)
                {
                    sb.append("<description>");
                    sb.append(StringHelper.encode(track.getDescription()));
                    sb.append("</description>");
                }

                if(track.getDeviceKey() != null)
                {
                    // This is the track's own device key, nested inside track and separate from
                    // the top-level device_key above.
                    sb.append("<device_key>");
                    sb.append(track.getDeviceKey());
                    sb.append("</device_key>");
                }

                sb.append("<id>");
                sb.append(StringHelper.encode(track.getId()));
                sb.append("</id>");

                if(track.getMetadata() != null)
                {
                    sb.append("<metadata>");
                    sb.append(StringHelper.encode(track.getMetadata()));
                    sb.append("</metadata>");
                }

                if(track.getNumber() != null)
                {
                    sb.append("<number>");
                    sb.append(track.getNumber());
                    sb.append("</number>");
                }

                if(track.getRinconUri() != null)
                {
                    sb.append("<rincon_uri>");
                    sb.append(StringHelper.encode(track.getRinconUri()));
                    sb.append("</rincon_uri>");
                }

                if(track.getTitle() != null)
                {
                    sb.append("<title>");
                    sb.append(StringHelper.encode(track.getTitle()));
                    sb.append("</title>");
                }


                if(track.getTrackType() != null)
                {
                    sb.append("<track_type>");
                    sb.append(track.getTrackType());
                    sb.append("</track_type>");
                }

                if(track.getTypeStr() != null)
                {
                    sb.append("<type_str>");
                    sb.append(track.getTypeStr());
                    sb.append("</type_str>");
                }

                sb.append("</track>");

                // For num = 3 the body ends with </track><num>3</num>; for a null num it ends at
                // </track>.
                if(num != null)
                {
                    sb.append("<num>");
                    sb.append(num);
                    sb.append("</num>");
                }

                POSTContent = sb.toString();
            }
            catch (MalformedURLException e)
            {

            }

        }
    }
}
