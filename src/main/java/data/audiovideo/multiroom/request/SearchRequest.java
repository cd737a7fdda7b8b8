/*
 * Builds the web-service URL for a keyword search on one device's source under an optional search
 * criterion, returning browsable items through MediaListParser. Session supplies host, port and
 * keys at construction, and demo mode leaves url and parser unassigned.
 */
package data.audiovideo.multiroom.request;

import android.net.Uri;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.audiovideo.multiroom.IBrowsable;

import ws.WSRequest;

public class SearchRequest extends WSRequest<ArrayList<IBrowsable>>
{
    public SearchRequest(String device_key, String sourceId, String searchCriteriaId, String keyword, int startIndex)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                parser = new MediaListParser();
                // searchCriteriaId goes in unencoded while keyword is percent-encoded, so "rock &
                // roll" becomes "rock%20%26%20roll". A null sourceId is written as "null", and
                // startIndex 0 gives "&startIndex=0".
                url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/search?session_key=",
                        Session.getInstance().getSessionKey(),
                        "&site_key=",
                        Session.getInstance().getSiteKey(),
                        "&device_key=",
                        device_key,
                        "&sourceId=",
                        sourceId,
                        (searchCriteriaId != null) ? "&searchCriteriaId=" : "",
                        (searchCriteriaId == null) ? "" : searchCriteriaId,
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
