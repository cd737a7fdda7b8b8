/*
 * Returns the text at the parser's current position as a Float; text that is not a number makes
 * parseFloat throw NumberFormatException.
 */
package com.belritix.designstudiolib.parsers.XML.state;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetSiteConsoParser extends SingleReturnParser<Float>
{
	@Override
	public Float read(XmlPullParser xmlParser) throws XmlPullParserException, IOException
	{
		return Float.parseFloat(xmlParser.getText());
	}
}
