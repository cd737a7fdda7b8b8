/*
 * Reads the first XML element of a document into a MultiroomNotificationDescriptor, keeping only
 * its device_key and type attributes. readElement finds the start tag, and read walks forward from
 * it.
 */
package service.socket.parser;

import java.io.IOException;

import model.audiovideo.multiroom.MultiroomNotificationDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class MultiroomNotificationParser extends SingleReturnParser<MultiroomNotificationDescriptor>{

	@Override
	public MultiroomNotificationDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				return read(parser);
			}
		}
		// Reached only when the document ends with no start tag, giving a null result.
		return null;
	}

	@Override
	public MultiroomNotificationDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
		MultiroomNotificationDescriptor multiroomNotificationDescriptor = new MultiroomNotificationDescriptor();
		// Starts on the start tag handed over by readElement, and each next() moves one event. The
		// first end tag reached stops the loop, whether it closes a child or the element itself.
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
				int count =parser.getAttributeCount();
				for(int i=0; i<count; i++){
					if(parser.getAttributeName(i).equals("device_key")){
						multiroomNotificationDescriptor.setDevice_key(parser.getAttributeValue(i));
					} else if(parser.getAttributeName(i).equals("type")){
						multiroomNotificationDescriptor.setType_cdata(parser.getAttributeValue(i));
					}
				}
			}
			parser.next();
		}
		return multiroomNotificationDescriptor;
	}
}
