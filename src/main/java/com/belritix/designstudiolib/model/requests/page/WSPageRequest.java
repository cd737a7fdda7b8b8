/*
 * Requests the page object list for the Session's project in two forms. The first constructor
 * either loads every page of the project from the local demo store into results, or targets the
 * page object list endpoint on the Session's web-service port. The second constructor has no demo
 * branch and always targets that endpoint, adding a page_key filter. Both hand the reply to a
 * GetPageObjectListParser built with the application.
 */
package com.belritix.designstudiolib.model.requests.page;

import com.belritix.designstudiolib.core.DesignStudioApplication;
import com.belritix.designstudiolib.db.dao.demo.DEMOPagesDAL;
import com.belritix.designstudiolib.parsers.XML.page.GetPageObjectListParser;
import com.belritix.model.page.Page;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSPageRequest extends WSRequest<ArrayList<Page>>
{
    public WSPageRequest(DesignStudioApplication application)
    {
        if(Session.getInstance().isDemo())
        {
            DEMOPagesDAL demoPagesDal = new DEMOPagesDAL(application.getApplicationContext());
            // Demo pages are looked up by the Session's project key, using the application
            // context.
            results = demoPagesDal.getAll(Session.getInstance().getProjectKey());
        }
        else
        {
            try
            {
                this.parser = new GetPageObjectListParser(application);
                // Ten slots: scheme, host, colon, port and path, then the site, session and
                // project values, each after its query name.
                this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                        "https://",
                        Session.getInstance().getHostname(),
                        ":",
                        Session.getInstance().getPortWS(),
                        "/DomoBox/Page/GetPageObjectList?site_key=",
                        Session.getInstance().getSiteKey(),
                        "&session_key=",
                        Session.getInstance().getSessionKey(),
                        "&project_key=",
                        Session.getInstance().getProjectKey()));
            }
            catch (MalformedURLException e)
            {

            }
        }
    }

    // Object list restricted to one page, on the fixed port 8443
    public WSPageRequest(DesignStudioApplication application, String pageKey)
    {
        // Demo mode is not checked, so a parser and url are set even in a demo session.
        try
        {
            this.parser = new GetPageObjectListParser(application);
            // The port and path share one literal here, so the ten slots end with the page key
            // argument.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s",
                    "https://",
                    Session.getInstance().getHostname(),
                    ":8443/DomoBox/Page/GetPageObjectList?site_key=",
                    Session.getInstance().getSiteKey(),
                    "&session_key=",
                    Session.getInstance().getSessionKey(),
                    "&project_key=",
                    Session.getInstance().getProjectKey(),
                    "&page_key=",
                    pageKey));
        }
        catch (MalformedURLException e)
        {

        }
    }

}
