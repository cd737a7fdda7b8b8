/*
 * Reads a state notification. readElement advances to the document's first start tag, or returns
 * null at end of document. read turns the tag's attributes into a StateNotification holding a
 * CLSID, a target key with its ActionTargetTypeEnum, and a property number.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import com.belritix.designstudiolib.model.notifications.StateNotification;

import java.io.IOException;

import model.action.ActionTargetTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class StateNotificationParser extends SingleReturnParser<StateNotification>{

	@Override
	public StateNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		do
		{
			if(parser.next() == XmlPullParser.END_DOCUMENT)
				return null;

			if(parser.getEventType() == XmlPullParser.START_TAG)
				return read(parser);

		} while(true);
	}

	@Override
	public StateNotification read(XmlPullParser parser) throws XmlPullParserException, IOException{
		StateNotification notification = new StateNotification();

		// Stops at the first END_TAG of any name, after copying attributes from every start tag
		// seen before it.
		do
		{
			if(parser.getEventType() == XmlPullParser.END_TAG)
				return notification;

			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				int attributesCount = parser.getAttributeCount();

				// All the target attributes write the same two fields, so when several are
				// present, the one latest in attribute order decides the target. For example,
				// <state clsid="c" room_key="r1" device_key="d1" prop_numr="3"/> ends with target
				// d1 of type DEVICE, CLSID c and property 3.
				for(int i = 0; i < attributesCount; ++i)
				{
					String attributeName = parser.getAttributeName(i);

					// Names are compared case-sensitively, and other attributes are ignored.
					if(attributeName.equals("clsid"))
					{
						String clsid = parser.getAttributeValue(i);
						notification.setStateCLSID(clsid);
					}
					else if(attributeName.equals("device_key"))
					{
						String deviceKey = parser.getAttributeValue(i);
						notification.setTargetKey(deviceKey);
						notification.setTargetType(ActionTargetTypeEnum.DEVICE);
					}
					else if(attributeName.equals("automate_key"))
					{
						String automateKey = parser.getAttributeValue(i);
						notification.setTargetKey(automateKey);
						notification.setTargetType(ActionTargetTypeEnum.AUTOMATE);
					}
					else if(attributeName.equals("variable_key"))
					{
						String variableKey = parser.getAttributeValue(i);
						notification.setTargetKey(variableKey);
						notification.setTargetType(ActionTargetTypeEnum.VARIABLE);
					}
					else if(attributeName.equals("system_variable_key"))
					{
						String variableKey = parser.getAttributeValue(i);
						notification.setTargetKey(variableKey);
						notification.setTargetType(ActionTargetTypeEnum.SYSTEM_VARIABLE);
					}
					else if(attributeName.equals("room_key"))
					{
						String roomKey = parser.getAttributeValue(i);
						notification.setTargetKey(roomKey);
						notification.setTargetType(ActionTargetTypeEnum.ROOM);
					}
					else if(attributeName.equals("site_key"))
					{
						String siteKey = parser.getAttributeValue(i);
						notification.setTargetKey(siteKey);
						notification.setTargetType(ActionTargetTypeEnum.SITE);
					}
					else if(attributeName.equals("group_key"))
					{
						String groupKey = parser.getAttributeValue(i);
						notification.setTargetKey(groupKey);
						notification.setTargetType(ActionTargetTypeEnum.GROUP);
					}
					else if(attributeName.equals("prop_numr"))
					{
						String prop_numr = parser.getAttributeValue(i);
						// parseInt throws NumberFormatException when prop_numr is not a plain
						// integer.
						int propertyNumber = Integer.parseInt(prop_numr);
						notification.setPropertyNumber(propertyNumber);
					}
				}
			}
			parser.next();
		} while(true);
	}
}
