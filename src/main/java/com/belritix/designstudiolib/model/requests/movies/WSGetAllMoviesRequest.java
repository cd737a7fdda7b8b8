/*
 * Sets up a request for the full movie list, read by GetAllMoviesParser, at an address built from
 * the Session host, web-service port, session key and default language.
 */
package com.belritix.designstudiolib.model.requests.movies;

import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.parsers.XML.movies.GetAllMoviesParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetAllMoviesRequest extends WSRequest<ArrayList<Movie>>
{
    public WSGetAllMoviesRequest()
    {
        try
        {
            this.parser = new GetAllMoviesParser();
            this.url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/GetAllMovies?session_key=", Session.getInstance().getSessionKey(), "&id_language=", Session.getInstance().getLang_clsid_deft()));
        }
        catch (MalformedURLException e)
        {

        }
    }
}
