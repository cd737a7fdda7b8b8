/*
 * Extracts a SOAP fault into a WSError. readElement scans forward to the soap:Fault start tag, and
 * read collects the faultcode, faultstring and errorCode text until the matching end tag. Tag
 * names are compared with their prefix, so namespace processing must be off, as the pooled parsers
 * set it.
 */
package ws;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FaultParser extends SingleReturnParser<WSError>{

	public FaultParser() {
		super();
	}

	@Override
	public WSError readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		int eventType = parser.next();
		// Stops at the first end tag of any element and returns null if no fault started before
		// it.
		while (eventType != XmlPullParser.END_TAG) {
			if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("soap:Fault")) {
				return read(parser);
			}
			eventType = parser.next();
		}
		return null;
	}

	@Override
	public WSError read(XmlPullParser parser) throws XmlPullParserException, IOException {
		WSError result = new WSError();
		String name;
		int eventType = parser.next();
		while (eventType != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("soap:Fault")) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				name = parser.getName();
				// Moves from the start tag to the element's text before reading it.
				eventType = parser.next();
				if (name.equals("faultcode")) {
					result.setFaultCode(parser.getText());
				} else if (name.equals("faultstring")) {
					result.setFaultReason(parser.getText());
				} else if (name.equals("errorCode")) {
					// valueOf throws IllegalArgumentException for text that names no
					// WSError.ErrorCode constant.
					result.setFaultErrorCode(WSError.ErrorCode.valueOf(parser.getText()));
				}
			}
			eventType = parser.next();
		}
		return result;
	}
}
