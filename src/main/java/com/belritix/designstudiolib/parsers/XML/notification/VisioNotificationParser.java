/*
 * Reads a visio notification. readElement advances to the document's first start tag, or returns
 * null at end of document. read takes the visio_key attribute of a VISIO tag and the text of an
 * action tag.
 */
package com.belritix.designstudiolib.parsers.XML.notification;

import com.belritix.designstudiolib.model.notifications.VisioNotification;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class VisioNotificationParser extends SingleReturnParser<VisioNotification>{

	@Override
	public VisioNotification readElement(XmlPullParser parser) throws XmlPullParserException, IOException{
		do
		{
			if(parser.next() == XmlPullParser.END_DOCUMENT)
				return null;

			if(parser.getEventType() == XmlPullParser.START_TAG)
				return read(parser);

		} while(true);
	}

	@Override
	public VisioNotification read(XmlPullParser parser) throws XmlPullParserException, IOException{
		VisioNotification notification = new VisioNotification();

		do
		{
			if(parser.getEventType() == XmlPullParser.END_TAG)
				return notification;

			// Only a start tag named exactly VISIO is searched, and the search stops at the first
			// visio_key.
			if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("VISIO"))
			{
				int attributesCount = parser.getAttributeCount();

				for(int i = 0; i < attributesCount; ++i)
				{
					String attributeName = parser.getAttributeName(i);

					if(attributeName.equals("visio_key"))
					{
						String visioKey = parser.getAttributeValue(i);
						notification.setVisioKey(visioKey);
						break;
					}
				}
			}

			// For example, <VISIO visio_key="v"><action>a1</action></VISIO> sets key v and then
			// reads a1 as the action CLSID. The following next() reaches </action>, so the call
			// returns at that end tag.
			if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("action"))
			{
				parser.next();
				String content = parser.getText();
				notification.setActionClsid(content);
			}
			parser.next();
		} while(true);
	}
}
