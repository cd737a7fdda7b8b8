/*
 * Builds a GotoNotification from one XML element. readElement advances to the first start tag, and
 * read then copies the page, project, user, device and target-users attributes into the model.
 * read runs until the first end tag it meets, so attributes on nested start tags before that point
 * are read too. A later tag overwrites any value set earlier.
 */
package service.socket.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.GotoNotification;

import ws.SingleReturnParser;

public class GotoNotificationParser extends SingleReturnParser<GotoNotification>{

	@Override
	public GotoNotification readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		// Returns null when the document ends before any start tag, so callers must handle a null
		// result.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public GotoNotification read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		GotoNotification refreshNotification = new GotoNotification();
		// Unknown attributes are ignored, and a missing attribute leaves its field null.
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
					int count =parser.getAttributeCount();
					for(int i=0; i<count; i++){
						if(parser.getAttributeName(i).equals("page_key")){
							refreshNotification.setPageKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("project_key")){
							refreshNotification.setProjectKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("user_key")){
							refreshNotification.setUserKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("device_key")){
							refreshNotification.setDeviceKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("target_users")){
							refreshNotification.setTargetUsersKey(parser.getAttributeValue(i));
						}
					}
			}
			parser.next();
		}
		return refreshNotification;
	}

}
