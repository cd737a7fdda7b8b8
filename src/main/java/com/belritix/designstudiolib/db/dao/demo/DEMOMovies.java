/*
 * Reads movie records from the demo DEMOMovies table: one full movie by key, every movie in full,
 * or a light list with only key, title and selected poster. The full reads select all columns and
 * map them by position. getAllTitles names its three columns, so its indexes follow the projection
 * instead of the table layout.
 */
package com.belritix.designstudiolib.db.dao.demo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.designstudiolib.db.dao.BaseDemoDBDAL;
import com.belritix.designstudiolib.model.cover.Movie;

import java.util.ArrayList;

public class DEMOMovies extends BaseDemoDBDAL {

    public static final String TABLE_NAME = "DEMOMovies";
    public static final String COLUMN_MOVIE_KEY = "Key";
    private static final String COLUMN_MOVIE_TITLE = "Title";
    private static final String COLUMN_MOVIE_SELECTED_AFFICHE = "selected_affiche";

    public DEMOMovies(Context context){
        super(context);
    }

    public Movie get(String movie_pathKey){
        SQLiteDatabase db = getOpenedDB();
        // The key is bound as an argument. When no row matches, the cursor is closed and null is
        // returned; with several matches only the first is used.
        Cursor c = db.query(TABLE_NAME, null, COLUMN_MOVIE_KEY + "=?", new String[]{movie_pathKey}, null, null, null);
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        Movie movie = new Movie();
        // Positions 1 to 10 assume the table's column order. Position 1 goes to the path key here,
        // not to the movie key.
        movie.setPathKey(c.getString(1));
        movie.setTitle(c.getString(2));
        movie.setOriginalTitle(c.getString(3));
        movie.setTagline(c.getString(4));
        movie.setOverview(c.getString(5));
        movie.setVoteAverage(c.getString(6));
        movie.setReleaseDate(c.getString(7));
        movie.setAffiches(c.getString(9));
        movie.setSelectedFanart(c.getString(8));
        movie.setSelectedCover(c.getString(9));
        movie.setRuntime(c.getInt(10));
        c.close();
        return movie;
    }

    public ArrayList<Movie> getAllTitles(){
        SQLiteDatabase db = getOpenedDB();
        // The projection lists Key, Title and selected_affiche, so indexes 0, 1 and 2 below follow
        // that order whatever the table layout is. Only the movie key, title and posters are set
        // on each Movie.
        Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_MOVIE_KEY, COLUMN_MOVIE_TITLE, COLUMN_MOVIE_SELECTED_AFFICHE}, null, null, null, null, null);
        ArrayList<Movie> movies = new ArrayList<Movie>(c.getCount());
        while(c.moveToNext()){
            Movie movie = new Movie();
            movie.setMovieKey(c.getString(0));
            movie.setTitle(c.getString(1));
            movie.setAffiches(c.getString(2));
            movies.add(movie);
        }
        c.close();
        return movies;
    }

    public ArrayList<Movie> getAll(){
        SQLiteDatabase db = getOpenedDB();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        ArrayList<Movie> movies = new ArrayList<Movie>(c.getCount());
        while(c.moveToNext()){
            Movie movie = new Movie();
            movie.setPathKey(c.getString(1));
            movie.setTitle(c.getString(2));
            movie.setOriginalTitle(c.getString(3));
            movie.setTagline(c.getString(4));
            movie.setOverview(c.getString(5));
            movie.setVoteAverage(c.getString(6));
            // Unlike get, the list form leaves the release date null instead of reading position
            // 7.
            movie.setReleaseDate(null);
            movie.setAffiches(c.getString(9));
            movie.setSelectedFanart(c.getString(8));
            movie.setSelectedCover(c.getString(9));
            movie.setRuntime(c.getInt(10));
            movies.add(movie);
        }
        c.close();
        return movies;
    }
}
