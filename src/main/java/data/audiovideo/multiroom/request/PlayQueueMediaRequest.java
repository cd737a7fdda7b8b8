/*
 * Builds the web-service URL that asks one device to play the queue entry with the given queue id,
 * reading the reply as a single string. Values come from Session at construction, and nothing is
 * set in demo mode.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

public class PlayQueueMediaRequest extends WSRequest<String>
{
    public PlayQueueMediaRequest(String device_key, long queueId)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SingleStringParser();
                // The long is concatenated as decimal text, so queueId 42 sends "&queueId=42" and
                // -1 sends "&queueId=-1".
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/playQueueMedia?session_key=",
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
