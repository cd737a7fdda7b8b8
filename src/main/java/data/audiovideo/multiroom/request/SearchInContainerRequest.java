/*
 * Builds the web-service URL that searches one container of a device's source for a keyword,
 * starting at a result index. It installs MediaListParser to turn the reply into browsable items.
 * Host, port and keys come from Session at construction, and demo mode sets nothing.
 */
package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

public class SearchInContainerRequest extends WSRequest<ArrayList<IBrowsable>>
{
    public SearchInContainerRequest(String device_key, String sourceId, String containerId, String keyword, int startIndex)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new MediaListParser();
                // sourceId is always sent, and String.format writes a null sourceId as "null".
                // containerId and keyword are percent-encoded and dropped when null. startIndex is
                // written in decimal, so 20 gives "&startIndex=20".
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/searchInContainer?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        "&sourceId=",
                        sourceId,
                        (containerId != null) ? "&containerId=" : "",
                        (containerId != null) ? Uri.encode(containerId) : "",
                        (keyword != null) ? "&keyword=" : "",
                        (keyword != null) ? Uri.encode(keyword) : "",
                        "&startIndex=",
                        ""+startIndex
                ));
            }
            catch (MalformedURLException e) {}
        }
    }
}
