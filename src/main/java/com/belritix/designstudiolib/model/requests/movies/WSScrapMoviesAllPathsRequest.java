/*
 * Builds a request to the ScrapMoviesAllPaths endpoint carrying session, site and language. Its
 * reply goes through ScrapIsWorkingParser, so the result type is Boolean.
 */
package com.belritix.designstudiolib.model.requests.movies;

import com.belritix.designstudiolib.parsers.XML.movies.ScrapIsWorkingParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSScrapMoviesAllPathsRequest extends WSRequest<Boolean>
{
    public WSScrapMoviesAllPathsRequest()
    {
        try
        {
            this.parser = new ScrapIsWorkingParser();
            // Ten %s slots pair each query name with its Session value: the session key, then the
            // site key, then the default language.
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/ScrapMoviesAllPaths?&session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey(), "&id_language=", Session.getInstance().getLang_clsid_deft()));
        }
        catch (MalformedURLException e)
        {

        }
    }
}
