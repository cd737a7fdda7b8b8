/*
 * Builds the web-service request that fetches a list of strings for a room; MultipleStringParser
 * turns the reply into a list.
 */
package data.picture.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.MultipleStringParser;
import ws.WSRequest;

public class GetPicturesForRoomListRequest extends WSRequest<ArrayList<String>> {

    public GetPicturesForRoomListRequest(String room_key, int count, int rowIndex) {
        super();

        try {
            parser = new MultipleStringParser();
            // The current session key is read from Session here and fixed into the URL. room_key,
            // count and rowIndex are appended as given, so room_key=R, count=20, rowIndex=40 ends
            // the query with &room_key=R&count=20&rowIndex=40.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Picture/GetPicturesForRoomList", "?session_key=", Session.getInstance().getSessionKey(), "&room_key="+room_key+"&count="+count+"&rowIndex="+rowIndex));
        } catch (MalformedURLException e) {
        }
    }
}
