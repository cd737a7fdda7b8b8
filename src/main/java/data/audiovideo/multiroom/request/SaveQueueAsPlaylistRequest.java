/*
 * Builds the web-service URL that saves one device's current queue as a playlist, reading a
 * single-string reply. The URL names an existing playlist by id when one is given and otherwise
 * passes a name. Session supplies host, port and keys, and demo mode sets nothing.
 */
package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class SaveQueueAsPlaylistRequest extends WSRequest<String>
{
    public SaveQueueAsPlaylistRequest(String device_key, String name, String playlistId)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // A non-null playlistId takes precedence and name is then not sent at all, so
                // passing both sends only the playlistId parameter.
                if (playlistId!=null)
                {
                    // playlistId is percent-encoded, so an id containing "/" or "&" cannot split
                    // the path or the query.
                    url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                            "https://",
                            Session.getInstance().getHostname(),
                            ":",
                            Session.getInstance().getPortWS(),
                            "/DomoBox/MultiRoomCommun/saveQueueAsPlaylist?session_key=",
                            Session.getInstance().getSessionKey(),
                            "&site_key=",
                            Session.getInstance().getSiteKey(),
                            "&device_key=",
                            device_key,
                            "&playlistId=",
                            Uri.encode(playlistId)
                    ));
                }
                else
                {
                    // Only this branch uses name. It is percent-encoded, so "Road Trip" is sent as
                    // "&name=Road%20Trip".
                    url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                            "https://",
                            Session.getInstance().getHostname(),
                            ":",
                            Session.getInstance().getPortWS(),
                            "/DomoBox/MultiRoomCommun/saveQueueAsPlaylist?session_key=",
                            Session.getInstance().getSessionKey(),
                            "&site_key=",
                            Session.getInstance().getSiteKey(),
                            "&device_key=",
                            device_key,
                            "&name=",
                            Uri.encode(name)
                    ));
                }
            }
            catch (MalformedURLException e) {}
        }
    }
}
