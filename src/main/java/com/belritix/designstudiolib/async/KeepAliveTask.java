/*
 * Sends a GET to the box's keep-alive endpoint each time a timer runs it. The URL is built once in
 * the constructor from the Session hostname, web-service port and session key, so later changes to
 * the Session are not seen by this task.
 */
package com.belritix.designstudiolib.async;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.core.HttpConnectionManager;

import data.Session;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

public class KeepAliveTask extends TimerTask
{
    private URL keepAliveURL;

    public KeepAliveTask( DesignStudioApplication application ) {
        try {
            keepAliveURL = new URL("https://" + Session.getInstance().getHostname() + ":" + Session.getInstance().getPortWS() + "/DomoBox/CoreServices/KeepAlive?session_key=" + Session.getInstance().getSessionKey());
        } catch (MalformedURLException e) {

        }
    }

    @Override
    public void run()
    {
        try {
            HttpsURLConnection connection = HttpConnectionManager.getConnection( keepAliveURL, "GET", "" );
            // Reading the response code makes the request actually go out; the body is ignored and
            // the connection is then closed.
            connection.getResponseCode();
            connection.disconnect();
        }
        catch (IOException e) { e.printStackTrace(); }
    }
}
