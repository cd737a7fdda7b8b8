/*
 * Prepares the request for the list of sites. Demo mode fills the result from DEMOSitesDAL.
 * Otherwise GetNameListParser is paired with a URL built only from the Session host and port, with
 * no query string, so no site, session or user key is sent.
 */
package com.belritix.designstudiolib.model.requests.site;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.demo.DEMOSitesDAL;
import com.belritix.designstudiolib.parsers.XML.site.GetNameListParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import model.site.SiteDescriptor;

import ws.WSRequest;

public class WSSiteRequest extends WSRequest<ArrayList<SiteDescriptor>> {
    public WSSiteRequest(Context context) {
        if (Session.getInstance().isDemo()) {
            results = (new DEMOSitesDAL(context)).getAll();
        } else {
            try {
                parser = new GetNameListParser();
                url = new URL(String.format("%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Site/GetNameList"));
            } catch (MalformedURLException e) {
                // Unlike the other requests here, a malformed URL prints a stack trace instead of
                // being ignored silently; in either case url is not assigned.
                e.printStackTrace();
            }
        }
    }
}
