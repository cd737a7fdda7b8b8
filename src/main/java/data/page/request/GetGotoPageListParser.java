/*
 * Turns each return element of a page-list reply into a PageDescriptor holding its label and
 * page_key text. readElement walks pull events from the current position, remembering the latest
 * start tag so that following non-whitespace text is stored in the matching field.
 */
package data.page.request;

import java.io.IOException;

import model.page.PageDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetGotoPageListParser extends MultipleReturnParser<PageDescriptor> {

	@Override
	public PageDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		
		PageDescriptor pageDescriptor = new PageDescriptor();
		String elementName = null;

		// Stops on the closing return tag and leaves the parser there; any other end tag is
		// skipped.
		while(parser.getEventType() != XmlPullParser.END_TAG ||
				!parser.getName().equalsIgnoreCase("return")) {
			
			if(parser.getEventType() == XmlPullParser.END_TAG) {
			} else if(parser.getEventType() == XmlPullParser.START_TAG) {
				elementName = parser.getName();
			} else if(parser.getEventType() == XmlPullParser.TEXT) {
				if(elementName != null && !parser.isWhitespace()) {
					if(elementName.equals("label"))
						pageDescriptor.setLabel(parser.getText());
					else if(elementName.equals("page_key"))
						pageDescriptor.setPage_key(parser.getText());
				}
			}

			parser.next();
		}
		return pageDescriptor;
	}

}
