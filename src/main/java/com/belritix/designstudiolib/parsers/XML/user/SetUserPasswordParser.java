package com.belritix.designstudiolib.parsers.XML.user;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parse the result of a user password change in XML
 */
public class SetUserPasswordParser extends SingleReturnParser<Boolean>
{
	@Override
	public Boolean read(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		// Only "true", ignoring case, reports success. Empty, null or any other text gives false.
		return Boolean.parseBoolean(xmlParser.getText());
	}
}
