/*
 * Reads one alert descriptor from the XML events of a single return element, serving as the
 * element reader for a MultipleReturnParser.
 */
package data.alert.request;

import java.io.IOException;

import model.alert.AlertDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetObjectListParser extends MultipleReturnParser<AlertDescriptor> {

	@Override
	public AlertDescriptor readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		
		String currentTag = null;
		
		AlertDescriptor descriptor = new AlertDescriptor();
		
		// Steps through events until the closing return tag, which is left as the current event;
		// the parser must already be inside that element.
		while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
			
			if(parser.getEventType() == XmlPullParser.END_TAG) {
				
			} else if(parser.getEventType() == XmlPullParser.START_TAG) {
				// Remembers the last opened tag so that the text after it goes to the matching
				// setter; text under any other tag is ignored.
				currentTag = parser.getName();
				
			} else if(parser.getEventType() == XmlPullParser.TEXT) {
				
				// Whitespace-only text between tags is skipped, so indentation never overwrites a
				// field.
				if(currentTag != null && !parser.isWhitespace()) {
					if(currentTag.equals("label"))
						descriptor.setLabel(parser.getText());
					else if(currentTag.equals("alert_key"))
						descriptor.setAlert_key(parser.getText());
					else if(currentTag.equals("device_key"))
						descriptor.setDevice_key(parser.getText());
					else if(currentTag.equals("message"))
						descriptor.setMessage(parser.getText());
					else if(currentTag.equals("type"))
						descriptor.setType_cdata(parser.getText());
				}
			}
			
			parser.next();
		}
		
		return descriptor;
	}

}
