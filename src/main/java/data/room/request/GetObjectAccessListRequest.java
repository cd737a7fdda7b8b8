/*
 * Sets up a web-service request for one user's object access list. It installs the room descriptor
 * parser and builds an HTTPS URL from the current Session's host, WS port, session key and site
 * key, plus the given user_key.
 */
package data.room.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.room.RoomDescriptor;

import ws.WSRequest;

public class GetObjectAccessListRequest extends WSRequest<ArrayList<RoomDescriptor>>
{
    public GetObjectAccessListRequest(String user_key)
    {
        try
        {
            parser = new GetObjectAccessListListParser();
            // Session values are read when the object is built, so a new instance is needed to
            // pick up a changed session key. Values go into the query string without URL encoding.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Room/GetObjectAccessList?session_key=",
                    Session.getInstance().getSessionKey(),
                    "&site_key=", Session.getInstance().getSiteKey(),
                    "&user_key=", user_key));
        }
        catch (MalformedURLException m) { }
    }
}
