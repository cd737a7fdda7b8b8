/*
 * Builds a light Movie from one "return" element, keeping only the known flag, the movie key, the
 * picture key and the title.
 */
package com.belritix.designstudiolib.parsers.XML.movies;

import com.belritix.designstudiolib.model.cover.Movie;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAllMoviesTitlesParser extends MultipleReturnParser<Movie>{

	/**
	 * The current event is checked before the parser advances. Tag names must match exactly,
	 * including case, and the loop stops at an END_TAG named return.
	 */
	@Override
	public Movie readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		Movie movie = new Movie();

		do
		{
			if(parser.getEventType() == XmlPullParser.END_TAG
				&& parser.getName().equalsIgnoreCase("return"))
			{
				return movie;
			}

			if(parser.getEventType() != XmlPullParser.START_TAG)
			{
				parser.next();
				continue;
			}

			String name = parser.getName();
			parser.next();

			if(name.equals("known"))
			{
				boolean known = Boolean.parseBoolean(parser.getText());
				movie.setKnown(known);
			}
			else if(name.equals("movie_key"))
			{
				String movieKey = parser.getText();
				movie.setMovieKey(movieKey);

			}
			else if(name.equals("pictureKey"))
			{
				// The pictureKey text is stored through setAffiches.
				String affichesCSV = parser.getText();
				movie.setAffiches(affichesCSV);
			}
			else if(name.equals("title"))
			{
				String title = parser.getText();
				movie.setTitle(title);
			}
		} while(true);
	}
}
