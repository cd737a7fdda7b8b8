/*
 * Prepares a request for the details of one movie, chosen by movie_key. Demo mode looks the movie
 * up in the local demo store and puts it in results. Other modes set a descriptor parser and an
 * address carrying the session key and movie key.
 */
package com.belritix.designstudiolib.model.requests.movies;

import android.content.Context;

import com.belritix.designstudiolib.db.dao.demo.DEMOMovies;
import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.parsers.XML.movies.GetMovieDescriptorParser;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetMovieDescriptorRequest extends WSRequest<Movie>
{
    public WSGetMovieDescriptorRequest(Context contex, String movie_key)
    {
        if(Session.getInstance().isDemo())
        {
            results = new DEMOMovies(contex).get(movie_key);
        }
        else
        {
            try
            {
                this.parser = new GetMovieDescriptorParser();
                // The movie key is the last query value, and no language parameter is sent for
                // this lookup.
                this.url = new URL(String.format("%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":", Session.getInstance().getPortWS(), "/DomoBox/Movies/GetMovieDescriptor?session_key=", Session.getInstance().getSessionKey(), "&movie_key=", movie_key));
            }
            catch (MalformedURLException e)
            {

            }
        }
    }
}
