/*
 * Reads one Movie descriptor, including its actor and director lists, from fields that end at a
 * closing "return" tag. read walks the pull parser and sends each start tag's text to a Movie
 * setter. The two flags make an id or name that follows an actors or directors tag go to the
 * newest Name_Id entry instead of the movie.
 */
package com.belritix.designstudiolib.parsers.XML.movies;

import com.belritix.designstudiolib.model.cover.Movie;
import com.belritix.designstudiolib.model.cover.Name_Id;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetMovieDescriptorParser extends SingleReturnParser<Movie>{

	/**
	 * This flag is set when an actors tag opens and is cleared only when the following name tag is
	 * read. Both flags are instance fields, so they carry over between read calls on the same
	 * parser object.
	 */
	private boolean inActor = false;
	private boolean inDirector = false;

	@Override
	public Movie read(XmlPullParser parser) throws XmlPullParserException, IOException{
		Movie movie = new Movie();

		do
		{
			// A non-start event jumps to the loop condition, and the condition advances the
			// parser.
			if(parser.getEventType() != XmlPullParser.START_TAG)
				continue;

			String name = parser.getName();
			parser.next();

			// The actor and director branches come before the plain id branch, so an id met while
			// a flag is set goes to the list entry as text and not to Movie.setId. For example,
			// <actors><id>7</id><name>Ann</name></actors> adds one Name_Id with id "7" and name
			// "Ann", then clears inActor.
			if(name.equalsIgnoreCase("actors"))
			{
				inActor = true;
				movie.getActors().add(new Name_Id());
			}
			else if(inActor && name.equalsIgnoreCase("id"))
			{
				// This writes to the last entry added, which is the one created when the enclosing
				// actors tag opened.
				movie.getActors().get(movie.getActors().size() - 1).setId(parser.getText());
			}
			else if(inActor && name.equalsIgnoreCase("name"))
			{
				movie.getActors().get(movie.getActors().size() - 1).setName(parser.getText());
				inActor = false;
			}
			else if(name.equalsIgnoreCase("directors"))
			{
				inDirector = true;
				movie.getDirectors().add(new Name_Id());
			}
			else if(inDirector && name.equalsIgnoreCase("id"))
			{
				movie.getDirectors().get(movie.getDirectors().size() - 1).setId(parser.getText());
			}
			else if(inDirector && name.equalsIgnoreCase("name"))
			{
				movie.getDirectors().get(movie.getDirectors().size() - 1).setName(parser.getText());
				inDirector = false;
			}
			else if(name.equalsIgnoreCase("affiches"))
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
				// This is reached only while neither flag is set, and parseInt throws
				// NumberFormatException on non-numeric text.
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
		} while(parser.getEventType() == XmlPullParser.START_TAG || parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return"));

		// The loop condition above short-circuits in order. If the current event is a START_TAG,
		// the loop runs again without advancing, so a child tag that directly follows an opening
		// actors tag is not skipped. Otherwise next() is called, and only an END_TAG named return,
		// in any letter case, ends the loop.
		return movie;
	}
}
