/*
 * Builds the web-service URL that tells one device to play an input, with a SingleStringParser to
 * read a single-string reply. Session supplies host, port and keys at construction. In demo mode
 * url and parser stay unassigned, and a MalformedURLException is ignored.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class PlayInputRequest extends WSRequest<String>
{
    public PlayInputRequest(String device_key, String sourceId, String inputId)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // inputId is sent under the mediaId parameter. sourceId and inputId are inserted
                // without encoding, and each pair is left out when its value is null.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/playInput?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        (sourceId != null) ? "&sourceId=" : "",
                        (sourceId == null) ? "" : sourceId,
                        (inputId != null) ? "&mediaId=" : "",
                        (inputId == null) ? "" : inputId
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
