/*
 * Builds the web-service URL that asks for the source list of one device, optionally filtered by
 * source type, and sets a SourceListParser to read the reply into browsable items. Host, port and
 * keys come from the Session singleton at construction. In demo mode neither url nor parser is
 * assigned, and a MalformedURLException is ignored.
 */
package data.audiovideo.multiroom.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.SourceTypeEnum;

import ws.WSRequest;

public class GetSourceListRequest extends WSRequest<ArrayList<IBrowsable>>
{
    public GetSourceListRequest(String device_key, SourceTypeEnum sourceType)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new SourceListParser();
                // With a null sourceType the last two slots are empty, so the query ends at the
                // device_key value.
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/getSourceList?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        (sourceType != null) ? "&sourceType=" : "",
                        (sourceType != null) ? sourceType.toString() : ""
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
