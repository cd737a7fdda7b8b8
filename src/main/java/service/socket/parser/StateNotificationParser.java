/*
 * Parses one XML element into a StateNotification. readElement advances to the first start tag,
 * and read maps its attributes: clsid becomes the state CLSID, and prop_numr becomes the property
 * number. Whichever of seven key attributes is present becomes the target key, paired with the
 * matching ActionTargetTypeEnum value. Parsing stops at the first end tag.
 */
package service.socket.parser;

import java.io.IOException;

import model.action.ActionTargetTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.StateNotification;

import ws.SingleReturnParser;

public class StateNotificationParser extends SingleReturnParser<StateNotification>{

	@Override
	public StateNotification readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				return read(parser);
			}
		}
		return null;
	}

	@Override
	public StateNotification read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		StateNotification stateNotification = new StateNotification();
		
		// Attributes of every start tag met before the first end tag are applied in order to the
		// same object.
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				int count =parser.getAttributeCount();
					for(int i=0; i<count; i++){
						// Kept as the raw attribute text.
						if(parser.getAttributeName(i).equals("clsid")){
							stateNotification.setStateCLSID(parser.getAttributeValue(i));
						} else if(parser.getAttributeName(i).equals("device_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.DEVICE);
						} else if(parser.getAttributeName(i).equals("automate_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.AUTOMATE);
						} else if(parser.getAttributeName(i).equals("variable_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.VARIABLE);
						} else if(parser.getAttributeName(i).equals("system_variable_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.SYSTEM_VARIABLE);
						} else if(parser.getAttributeName(i).equals("room_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.ROOM);
						} else if(parser.getAttributeName(i).equals("site_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.SITE);
						} else if(parser.getAttributeName(i).equals("group_key")){
							stateNotification.setTargetKey(parser.getAttributeValue(i));
							stateNotification.setTargetType(ActionTargetTypeEnum.GROUP);
						} else if(parser.getAttributeName(i).equals("prop_numr")){
							// parseInt throws NumberFormatException on an empty or non-numeric
							// value, which propagates out of read.
							stateNotification.setPropertyNumber(Integer.parseInt(parser.getAttributeValue(i)));
						}
					}
			}
			parser.next();
		}
		return stateNotification;
	}
}
