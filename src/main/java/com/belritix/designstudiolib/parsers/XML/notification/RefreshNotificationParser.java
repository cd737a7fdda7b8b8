/*
 * Reads a refresh notification. readElement advances to the document's first start tag and returns
 * null if the document ends first. read copies the user, site, project and target attributes into
 * a RefreshNotification, converting target_type to RefreshNotificationType.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import com.belritix.designstudiolib.model.notifications.RefreshNotification;
import com.belritix.designstudiolib.model.notifications.RefreshNotificationType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class RefreshNotificationParser extends SingleReturnParser<RefreshNotification>{

	@Override
	public RefreshNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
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
	public RefreshNotification read(XmlPullParser parser) throws XmlPullParserException, IOException{
		RefreshNotification notification = new RefreshNotification();

		// Collects attributes from each start tag until the first END_TAG of any name. If two tags
		// carry the same attribute, the later value is kept.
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

					if(attributeName.equals("user_key"))
					{
						String userKey = parser.getAttributeValue(i);
						notification.setUserKey(userKey);
					}
					else if(attributeName.equals("site_key"))
					{
						String siteKey = parser.getAttributeValue(i);
						notification.setSiteKey(siteKey);
					}
					else if(attributeName.equals("project_key"))
					{
						String projectKey = parser.getAttributeValue(i);
						notification.setProjectKey(projectKey);
					}

					else if(attributeName.equals("target_type"))
					{
						// valueOf needs the exact, case-sensitive name of an enum constant. Any
						// other value throws IllegalArgumentException, which leaves read without a
						// notification.
						String targetType = parser.getAttributeValue(i);
						notification.setTargetType(RefreshNotificationType.valueOf(targetType));
					}

					else if(attributeName.equals("target_key"))
					{
						String targetKey = parser.getAttributeValue(i);
						notification.setTargetKey(targetKey);
					}
					else if(attributeName.equals("target_params"))
					{
						// target_params is kept as one raw string.
						String params = parser.getAttributeValue(i);
						notification.setTargetParams(params);
					}
				}
			}
			parser.next();
		} while(true);
	}
}
