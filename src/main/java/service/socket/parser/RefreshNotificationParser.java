/*
 * Converts one XML element into a RefreshNotification. readElement moves to the first start tag
 * and calls read. read copies the user, site and project keys, the target type, target key and
 * target parameters from attributes until the first end tag. Attributes not listed are skipped.
 */
package service.socket.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.RefreshNotification;
import service.socket.model.RefreshNotificationType;

import ws.SingleReturnParser;

public class RefreshNotificationParser extends SingleReturnParser<RefreshNotification>{

	@Override
	public RefreshNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				parser.getName();
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public RefreshNotification read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		RefreshNotification refreshNotification = new RefreshNotification();
		// Attributes are checked on every start tag met before the first end tag, so a repeated
		// name keeps its last value.
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
					int count =parser.getAttributeCount();
					for(int i=0; i<count; i++){
						if(parser.getAttributeName(i).equals("user_key")){
							refreshNotification.setUserKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("site_key")){
							refreshNotification.setSiteKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("project_key")){
							refreshNotification.setProjectKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("target_type")){
							// valueOf needs the attribute to match a RefreshNotificationType
							// constant name exactly, case included. Any other value throws
							// IllegalArgumentException, which leaves read uncaught.
							refreshNotification.setTargetType(RefreshNotificationType.valueOf(parser.getAttributeValue(i)));
						} else if(parser.getAttributeName(i).equals("target_key")){
							refreshNotification.setTargetKey(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("target_params")){
							refreshNotification.setTargetParams(parser.getAttributeValue(i));
						}
						
						
					}
			}
			parser.next();
		}
		return refreshNotification;
	}

}
