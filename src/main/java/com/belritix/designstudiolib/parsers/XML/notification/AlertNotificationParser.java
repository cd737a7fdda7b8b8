/*
 * Reads an alert notification from the first element of an XML document. readElement finds that
 * element's start tag and hands off to read. read fills in the type, the site key and localized
 * text content.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import service.socket.model.AlertNotification;

import core.LocaleManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class AlertNotificationParser extends SingleReturnParser<AlertNotification>{

	@Override
	public AlertNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Returns null if the document ends before any start tag appears.
		do
		{
			if(parser.next() == XmlPullParser.END_DOCUMENT)
				return null;

			if(parser.getEventType() == XmlPullParser.START_TAG)
			{
				parser.getName();
				return read(parser);
			}
		} while(true);
	}

	@Override
	public AlertNotification read(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		AlertNotification notification = new AlertNotification();

		// The loop stops at the first END_TAG of any name. For example, <alert type="t"
		// site_key="s">msg</alert> sets both attributes and localizes "msg", then the following
		// next() reaches </alert> and ends the loop.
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

					if(attributeName.equals("type"))
					{
						String type = parser.getAttributeValue(i);
						notification.setAlertType(type);
					}
					else if(attributeName.equals("site_key"))
					{
						String siteKey = parser.getAttributeValue(i);
						notification.setSiteKey(siteKey);
					}
				}

				parser.next();
				String alertContent = parser.getText();

				// The raw text goes through LocaleManager before it is stored, so the notification
				// holds the localized string.
				alertContent = LocaleManager.getLocalizedString(alertContent);
				notification.setAlertContent(alertContent);
				// An empty element goes straight from its start tag to its END_TAG, so the method
				// returns here without advancing past it.
				if(parser.getEventType() == XmlPullParser.END_TAG)
					return notification;

			}
			parser.next();
		} while(true);
	}
}
