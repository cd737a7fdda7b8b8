/*
 * Reads a goto notification. readElement skips to the document's first start tag, or returns null
 * if the document ends first. read copies the page, project, user, device and target-user keys
 * from attributes into a GotoNotification.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import com.belritix.designstudiolib.model.notifications.GotoNotification;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GotoNotificationParser extends SingleReturnParser<GotoNotification>{

	@Override
	public GotoNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		do
		{
			if(parser.next() == XmlPullParser.END_DOCUMENT)
				return null;

			if(parser.getEventType() == XmlPullParser.START_TAG)
				return read(parser);
		} while(true);
	}

	@Override
	public GotoNotification read(XmlPullParser parser) throws XmlPullParserException, IOException{
		GotoNotification notification = new GotoNotification();

		// Attributes are read from every start tag met before the first END_TAG, and a later tag
		// overwrites an earlier value. An empty element such as <goto page_key="p"/> yields its
		// START_TAG and then its END_TAG, so one pass fills the keys and the next pass ends the
		// call.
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

					// Attribute names are compared case-sensitively, and unrecognised attributes
					// are ignored.
					if(attributeName.equals("page_key"))
					{
						String page_key = parser.getAttributeValue(i);
						notification.setPageKey(page_key);
					}

					else if(attributeName.equals("project_key"))
					{
						String projectKey = parser.getAttributeValue(i);
						notification.setProjectKey(projectKey);
					}
					else if(attributeName.equals("user_key"))
					{
						String userKey = parser.getAttributeValue(i);
						notification.setUserKey(userKey);
					}
					else if(attributeName.equals("device_key"))
					{
						String deviceKey = parser.getAttributeValue(i);
						notification.setDeviceKey(deviceKey);
					}
					else if(attributeName.equals("target_users"))
					{
						// target_users is stored as one undivided string.
						String usersKeys = parser.getAttributeValue(i);
						notification.setTargetUsersKey(usersKeys);
					}
				}
			}
			parser.next();
		} while(true);
	}
}
