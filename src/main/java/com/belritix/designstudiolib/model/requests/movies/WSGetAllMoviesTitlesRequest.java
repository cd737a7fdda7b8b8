/*
 * Prepares a request for every movie title. In demo mode the titles are read at once from the
 * local demo movie store into results. In other modes it sets a titles parser and an HTTPS address
 * carrying the session key and the default language.
 */
package com.belritix.designstudiolib.model.requests.movies;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.demo.DEMOMovies;
import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.parsers.XML.movies.GetAllMoviesTitlesParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ws.WSRequest;

public class WSGetAllMoviesTitlesRequest extends WSRequest<ArrayList<Movie>>
{
    public WSGetAllMoviesTitlesRequest(Context contex)
    {
        // The context is used only to open the demo store, and no parser or url is assigned on
        // this path.
        if(Session.getInstance().isDemo())
        {
            results = new DEMOMovies(contex).getAllTitles();
        }
        else
        {
            try
            {
                this.parser = new GetAllMoviesTitlesParser();
                this.url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/GetAllMoviesTitles?session_key=", Session.getInstance().getSessionKey(), "&id_language=", Session.getInstance().getLang_clsid_deft()));
            }
            catch (MalformedURLException e)
            {

            }
        }
    }
}
