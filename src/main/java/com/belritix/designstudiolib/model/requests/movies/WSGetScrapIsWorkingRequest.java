/*
 * Builds a request to the ScrapIsWorking endpoint, passing only the session key. Its parser turns
 * the reply into a Boolean.
 */
package com.belritix.designstudiolib.model.requests.movies;

import com.belritix.designstudiolib.parsers.XML.movies.ScrapIsWorkingParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetScrapIsWorkingRequest extends WSRequest<Boolean>
{
    public WSGetScrapIsWorkingRequest()
    {
        try
        {
            this.parser = new ScrapIsWorkingParser();
            // Six %s slots hold the scheme, host, colon, port, path and session key, in that
            // order.
            this.url = new URL(String.format("%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/ScrapIsWorking?&session_key=", Session.getInstance().getSessionKey()));
        }
        catch (MalformedURLException e)
        {

        }
    }
}
