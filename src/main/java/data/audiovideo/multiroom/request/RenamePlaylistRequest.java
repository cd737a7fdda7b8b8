package data.audiovideo.multiroom.request;

import android.text.TextUtils;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.SingleStringParser;
import ws.WSRequest;

/**
 * Unlike the other requests here, this one sends its parameters as an XML body over POST. The URL
 * carries only the endpoint.
 */
public class RenamePlaylistRequest extends WSRequest<String>
{
    public RenamePlaylistRequest(String device_key, String sourceId, String containerId, String name)
    {
        if (!Session.getInstance().isDemo())
        {
            try
            {
                httpMethod = "POST";
                parser = new SingleStringParser();
                url = new URL(String.format("%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/MultiRoomCommun/renamePlaylist"
                ));
                // the user-typed name is escaped so it cannot break the XML body
                String escapedName = (name != null) ? TextUtils.htmlEncode(name) : null;
                // The body is a sequence of sibling elements with no root. Java string
                // concatenation writes any null value as the text "null". The name "A&B" is sent
                // as "<name>A&amp;B</name>".
                POSTContent = "<session_key>"+Session.getInstance().getSessionKey()+"</session_key>"+
                        "<site_key>"+Session.getInstance().getSiteKey()+"</site_key>"+
                        "<device_key>"+device_key+"</device_key>"+
                        "<sourceId>"+sourceId+"</sourceId>"+
                        "<containerId>"+containerId+"</containerId>"+
                        "<name>"+escapedName+"</name>";
            }
            catch (MalformedURLException e) {}
        }
    }
}
