/*
 * Turns the text at the parser's current position into a Boolean: true only for "true" in any
 * letter case, false otherwise.
 */
package com.belritix.designstudiolib.parsers.XML.movies;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class ScrapMoviesAllPathsParser extends SingleReturnParser<Boolean>{

	@Override
	public Boolean read(XmlPullParser parser) throws XmlPullParserException, IOException{
		return Boolean.parseBoolean(parser.getText());
	}
}
