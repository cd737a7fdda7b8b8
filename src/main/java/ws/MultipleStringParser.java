/*
 * Collects the text of each return element as a string; the last text event before the closing
 * return tag wins, and an empty return element gives null.
 */
package ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MultipleStringParser extends MultipleReturnParser<String>  {


	@Override
	public String readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		String result = null;
		while (parser.getEventType() != XmlPullParser.END_TAG || parser.getName() == null
				|| !parser.getName().equals("return")) {
				if (parser.getEventType() == XmlPullParser.TEXT) {
					result = parser.getText();
				}
				parser.next();
			}
		return result;
	}
}
