/*
 * Builds a VisioNotification from XML. It takes visio_key from a VISIO start tag and the text of
 * an action element as the action CLSID. readElement moves to the first start tag, and read walks
 * events until it reaches an end tag.
 */
package service.socket.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.VisioNotification;

import ws.SingleReturnParser;

public class VisioNotificationParser extends SingleReturnParser<VisioNotification>{

	@Override
	public VisioNotification readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public VisioNotification read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		VisioNotification visioNotification = new VisioNotification();
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				String name  = parser.getName();
				if(name.equals("VISIO")){
					int count =parser.getAttributeCount();
					for(int i=0; i<count; i++){
						if(parser.getAttributeName(i).equals("visio_key")){
							visioNotification.setVisioKey(parser.getAttributeValue(i));
							// Only the first visio_key attribute is used; scanning stops there.
							break;
						}
					}
				}
			}
			// The event type is checked a second time so that a start tag named action is handled
			// on the same pass as the VISIO check.
			if(parser.getEventType() == XmlPullParser.START_TAG){
				String name  = parser.getName();
				if(name.equals("action")){
					// Moves onto the action's text. If that text exists, the next() below lands on
					// the action end tag and ends the loop, so nothing after it is read.
					parser.next();
					visioNotification.setActionClsid(parser.getText());
				}
			}
			parser.next();
		}
		return visioNotification;
	}
}
