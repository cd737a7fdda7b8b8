package com.belritix.designstudiolib.parsers.XML.user;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * A parser specialized to check user authentication or not in XML.
 */
public class LoginParser extends SingleReturnParser<String>
{
	@Override
	public String read(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		// Returns the raw text of the current event unparsed. The caller decides what counts as
		// logged in.
		return xmlParser.getText();
	}
}
