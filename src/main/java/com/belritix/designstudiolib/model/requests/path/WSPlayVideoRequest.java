/*
 * Builds a request that asks the server to play a video along a path. The constructor logs its
 * four arguments and picks CheckVersionParser for the reply. It then assembles an HTTPS URL from
 * the Session host, port, site key and session key plus the caller's path key, path, video key and
 * index. Nothing is sent here; the URL and parser are only prepared.
 */
package com.belritix.designstudiolib.model.requests.path;

import android.util.Log;

import com.belritix.designstudiolib.parsers.XML.coreServices.CheckVersionParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSPlayVideoRequest extends WSRequest<Integer> {
    public WSPlayVideoRequest(String pathKey, String path, String videoKey, int index) {
        Log.i("pathKey", pathKey);
        Log.i("path", path);
        Log.i("videoKey", videoKey);
        // Concatenating with "" turns the int into the String that Log.i takes.
        Log.i("index", "" + index);
        try {
            parser = new CheckVersionParser();
            // Sixteen %s slots take the sixteen arguments in order, and the int index is formatted
            // as text, so an index of 3 becomes "&index=3".
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s%s", "https://",
                    Session.getInstance().getHostname(),
                    ":",
                    Session.getInstance().getPortWS(),
                    "/DomoBox/Path/PlayVideoIPad?path_key=",
                    pathKey,
                    "&path=",
                    path,
                    "&site_key=",
                    Session.getInstance().getSiteKey(),
                    "&video_key=",
                    videoKey,
                    "&index=",
                    index,
                    "&session_key=",
                    Session.getInstance().getSessionKey()));
        } catch (MalformedURLException ignored) {
        }
    }
}
