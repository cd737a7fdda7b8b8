/*
 * Builds the web-service URL that tells one device to play a radio station, and reads the reply as
 * a single string. The station is identified by optional source, container and media ids and a
 * display name. Host, port and keys are read from Session when the object is built.
 */
package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class PlayRadioStationRequest extends WSRequest<String>
{
    /**
     * All four identifying arguments may be null. With all of them null the URL carries only
     * session_key, site_key and device_key.
     */
    public PlayRadioStationRequest(String device_key, String sourceId, String containerId, String mediaId, String name)
    {
        // In demo mode the constructor assigns neither parser nor url. A MalformedURLException
        // from the URL constructor is swallowed, which leaves url unassigned as well.
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // Each optional parameter fills two slots, key and value, and both become empty
                // when the value is null. containerId, mediaId and name go through Uri.encode, so
                // "Jazz & Blues" becomes "Jazz%20%26%20Blues". sourceId is inserted as given.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/playRadioStation?session_key=",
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
                        (mediaId == null) ? "" : Uri.encode(mediaId),
                        (name != null) ? "&name=" : "",
                        (name != null) ? Uri.encode(name) : ""
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
