/*
 * Reads the parser's current text as a boolean: only "true", ignoring case, gives true, and any
 * other text or null gives false.
 */
package ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BooleanParser extends SingleReturnParser<Boolean>{

	public BooleanParser() {
		super();
	}

	@Override
	public Boolean read(XmlPullParser parser) throws XmlPullParserException, IOException {
		return Boolean.parseBoolean(parser.getText());
	}

}
