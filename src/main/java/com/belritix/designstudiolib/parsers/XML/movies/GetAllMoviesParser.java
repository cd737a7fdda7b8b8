/*
 * Builds one Movie from the child elements of a single "return" element. It overrides readElement
 * from MultipleReturnParser, so each call yields one Movie. The method walks the pull parser
 * forward one event at a time and maps each recognised child tag to a Movie setter. It stops at
 * the closing return tag and leaves the parser on that tag.
 */
package com.belritix.designstudiolib.parsers.XML.movies;

import com.belritix.designstudiolib.model.cover.Movie;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAllMoviesParser extends MultipleReturnParser<Movie>{

	/**
	 * The parser is advanced before every check, so the event current on entry is never inspected.
	 * The loop ends only at an END_TAG named "return" in any letter case, and unknown child tags
	 * are skipped.
	 */
	@Override
	public Movie readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		Movie movie = new Movie();

		do
		{
			if(parser.next() == XmlPullParser.END_TAG
				&& parser.getName().equalsIgnoreCase("return"))
			{
				return movie;
			}

			// After a child's text has been read, the next pass reaches that child's END_TAG,
			// which is skipped here.
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();
			// This moves onto the element's text, which each branch reads with getText. For
			// example, <runtime>120</runtime> gives a runtime of 120.
			parser.next();

			if(name.equalsIgnoreCase("affiches"))
			{
				String affichesCSV = parser.getText();
				movie.setAffiches(affichesCSV);
			}
			else if(name.equalsIgnoreCase("fanarts"))
			{
				String fanartsCSV = parser.getText();
				movie.setFanarts(fanartsCSV);
			}
			else if(name.equalsIgnoreCase("id"))
			{
				// Integer.parseInt throws NumberFormatException for empty or non-numeric text, and
				// that ends the whole readElement call.
				int id = Integer.parseInt(parser.getText());
				movie.setId(id);
			}
			else if(name.equalsIgnoreCase("id_language"))
			{
				String lgID = parser.getText();
				movie.setLanguageID(lgID);
			}
			else if(name.equalsIgnoreCase("known"))
			{
				// Boolean.parseBoolean gives true only for "true" in any letter case, so text such
				// as "1" gives false.
				boolean known = Boolean.parseBoolean(parser.getText());
				movie.setKnown(known);
			}
			else if(name.equalsIgnoreCase("ldgenre_id"))
			{
				int genreID = Integer.parseInt(parser.getText());
				movie.setLdgenre_id(genreID);
			}
			else if(name.equalsIgnoreCase("movie_key"))
			{
				String movieKey = parser.getText();
				movie.setMovieKey(movieKey);
			}
			else if(name.equalsIgnoreCase("original_title"))
			{
				String originalTitle = parser.getText();
				movie.setOriginalTitle(originalTitle);
			}
			else if(name.equalsIgnoreCase("overview"))
			{
				String overview = parser.getText();
				movie.setOverview(overview);
			}
			else if(name.equalsIgnoreCase("path"))
			{
				String path = parser.getText();
				movie.setPath(path);
			}
			else if(name.equalsIgnoreCase("path_key"))
			{
				String pathKey = parser.getText();
				movie.setPathKey(pathKey);
			}
			else if(name.equalsIgnoreCase("release_date"))
			{
				String releaseDate = parser.getText();
				movie.setReleaseDate(releaseDate);
			}
			else if(name.equalsIgnoreCase("runtime"))
			{
				int runtime = Integer.parseInt(parser.getText());
				movie.setRuntime(runtime);
			}
			else if(name.equalsIgnoreCase("selected_affiche"))
			{
				String affiche = parser.getText();
				movie.setSelectedCover(affiche);
			}
			else if(name.equalsIgnoreCase("selected_fanart"))
			{
				String fanart = parser.getText();
				movie.setSelectedFanart(fanart);
			}
			else if(name.equalsIgnoreCase("tagline"))
			{
				String tagline = parser.getText();
				movie.setTagline(tagline);
			}
			else if(name.equalsIgnoreCase("title"))
			{
				String title = parser.getText();
				movie.setTitle(title);
			}
			else if(name.equalsIgnoreCase("vote_average"))
			{
				String voteAverage = parser.getText();
				movie.setVoteAverage(voteAverage);
			}
		} while(true);
	}
}
