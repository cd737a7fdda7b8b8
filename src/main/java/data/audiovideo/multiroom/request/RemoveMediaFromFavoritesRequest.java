package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

/**
 * Removes an entry from a source's favorites on one device. The reply is read as a single string.
 */
public class RemoveMediaFromFavoritesRequest extends WSRequest<String>
{
    public RemoveMediaFromFavoritesRequest(String device_key, String sourceId, String containerId, String mediaId)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // Sixteen slots: six fixed pairs and three optional key/value pairs, each dropped
                // entirely when its value is null. containerId and mediaId are percent-encoded, so
                // "a/b c" is sent as "a%2Fb%20c". sourceId goes in as given.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/removeMediaFromFavorites?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        (sourceId != null) ? "&sourceId=" : "",
                        (sourceId == null) ? "" : sourceId,
                        (containerId != null) ? "&containerId=" : "",
                        (containerId != null) ? Uri.encode(containerId) : "",
                        (mediaId != null) ? "&mediaId=" : "",
                        (mediaId == null) ? "" : Uri.encode(mediaId)
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
