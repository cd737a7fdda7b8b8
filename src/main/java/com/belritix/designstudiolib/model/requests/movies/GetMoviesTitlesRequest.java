/*
 * Prepares a movie-title list request for one device. In demo mode the titles are read at once
 * from the local demo movie store into results. In other modes it sets a titles parser and an
 * HTTPS address built from values held by the Session singleton.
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

public class GetMoviesTitlesRequest extends WSRequest<ArrayList<Movie>>
{
    public GetMoviesTitlesRequest(Context contex, String deviceKey)
    {
        // The demo branch assigns results directly and assigns neither parser nor url here.
        if(Session.getInstance().isDemo())
        {
            results = new DEMOMovies(contex).getAllTitles();
        }
        else
        {
            try
            {
                this.parser = new GetAllMoviesTitlesParser();
                // Fourteen %s slots take fourteen arguments. Sorting is fixed to ASC_TITLE and
                // deja_vu to ALL, and the two store filters are joined onto that last argument
                // with the value false.
                this.url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/GetMoviesTitles?session_key=", Session.getInstance().getSessionKey(), "&id_language=", Session.getInstance().getLang_clsid_deft(), "&device_key=",deviceKey, "&sorting=", "ASC_TITLE", "&deja_vu=", "ALL" + "&store_filter_activated=false&store_support_filter_activated=false"));
            }
            catch (MalformedURLException e)
            {

            }
        }
    }
}
