/*
 * Turns one XML alert element into an AlertNotification. readElement skips ahead to the first
 * start tag and hands the parser to read. read takes the type and site_key attributes, then stores
 * the element's text as the alert content.
 */
package service.socket.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.AlertNotification;

import ws.SingleReturnParser;

public class AlertNotificationParser extends SingleReturnParser<AlertNotification>{

	@Override
	public AlertNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				parser.getName();
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public AlertNotification read(XmlPullParser parser) throws XmlPullParserException, IOException {
		AlertNotification alertNotification = new AlertNotification();
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				int count =parser.getAttributeCount();
				for(int i=0; i<count; i++){
					if(parser.getAttributeName(i).equals("type")){
						alertNotification.setAlertType(parser.getAttributeValue(i));
					} else if(parser.getAttributeName(i).equals("site_key")){
						alertNotification.setSiteKey(parser.getAttributeValue(i));
					}
				}
				
				// One step moves from the start tag onto its text content. For an empty element
				// the parser lands directly on the end tag instead.
				parser.next();
				alertNotification.setAlertContent(parser.getText());
				// Empty element: the single next() already reached the end tag, so leave now.
				// Otherwise the loop's next() moves from the text to the end tag, which ends the
				// loop.
				if(parser.getEventType() == XmlPullParser.END_TAG){
					break;
				}
			}
			parser.next();
		}
		return alertNotification;
	}
}
