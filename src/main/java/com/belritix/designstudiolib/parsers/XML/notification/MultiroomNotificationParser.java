/*
 * Reads a multiroom notification. readElement advances to the document's first start tag and
 * returns null at end of document. read copies the device_key and type attributes into a
 * MultiroomNotificationDescriptor.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import java.io.IOException;

import model.audiovideo.multiroom.MultiroomNotificationDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class MultiroomNotificationParser extends SingleReturnParser<MultiroomNotificationDescriptor>{

	@Override
	public MultiroomNotificationDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		do
		{
			if(parser.next() == XmlPullParser.END_DOCUMENT)
				return null;

			if(parser.getEventType() == XmlPullParser.START_TAG)
				return read(parser);
		} while(true);
	}

	@Override
	public MultiroomNotificationDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException{
		MultiroomNotificationDescriptor notification = new MultiroomNotificationDescriptor();

		// Each start tag before the first END_TAG contributes its attributes, with a later tag
		// overwriting an earlier value. The loop returns at that END_TAG whatever its name.
		do
		{
			if(parser.getEventType() == XmlPullParser.END_TAG)
				return notification;

			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				int attributesCount = parser.getAttributeCount();

				for(int i = 0; i < attributesCount; ++i)
				{
					String attributeName = parser.getAttributeName(i);

					if(attributeName.equals("device_key"))
					{
						String value = parser.getAttributeValue(i);
						notification.setDevice_key(value);
					}
					else if(attributeName.equals("type"))
					{
						// The type attribute is stored through setType_cdata.
						String value = parser.getAttributeValue(i);
						notification.setType_cdata(value);
					}
				}
			}
			parser.next();
		} while(true);
	}
}
