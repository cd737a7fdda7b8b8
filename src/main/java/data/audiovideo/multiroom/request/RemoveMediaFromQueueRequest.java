/*
 * Builds the web-service URL that removes the entry with the given queue id from one device's
 * queue, reading a single-string reply. Session values are taken at construction, and demo mode
 * sets nothing.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class RemoveMediaFromQueueRequest extends WSRequest<String>
{
    public RemoveMediaFromQueueRequest(String device_key, long queueId)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // queueId is appended in decimal, so 7 gives "&queueId=7". Unlike the optional
                // parameters in other requests, it is always present.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/removeMediaFromQueue?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        "&queueId=",
                        ""+queueId
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
