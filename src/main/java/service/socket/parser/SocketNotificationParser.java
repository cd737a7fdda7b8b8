/*
 * Parses one XML element into a SocketNotification, keeping only its socket_id attribute.
 * readElement finds the first start tag and read scans forward to the first end tag.
 */
package service.socket.parser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import service.socket.model.SocketNotification;

import ws.SingleReturnParser;

public class SocketNotificationParser extends SingleReturnParser<SocketNotification>{

	@Override
	public SocketNotification readElement(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if(parser.getEventType() == XmlPullParser.START_TAG){
				
				return read(parser);
			}
		}
		// null when the document holds no start tag.
		return null;
	}

	@Override
	public SocketNotification read(XmlPullParser parser)
			throws XmlPullParserException, IOException {
		SocketNotification refreshNotification = new SocketNotification();
		while(parser.getEventType() != XmlPullParser.END_TAG){
			if(parser.getEventType() == XmlPullParser.START_TAG){
					int count =parser.getAttributeCount();
					for(int i=0; i<count; i++){
						// Any other attribute is ignored; a missing socket_id leaves the id null.
						if(parser.getAttributeName(i).equals("socket_id")){
							refreshNotification.setSocket_id(parser.getAttributeValue(i));
						} 
					}
			}
			parser.next();
		}
		return refreshNotification;
	}

}
