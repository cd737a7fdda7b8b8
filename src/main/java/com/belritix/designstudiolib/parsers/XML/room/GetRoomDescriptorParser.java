/*
 * Reads one room descriptor from the children of a return element: family, label, order, picture
 * key, room key and type.
 */
package com.belritix.designstudiolib.parsers.XML.room;

import com.belritix.designstudiolib.model.Room;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetRoomDescriptorParser extends SingleReturnParser<Room> {

    @Override
    public Room read(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Room room = new Room();
        // The current event is checked before moving, so entering on the return start tag is
        // harmless, but entering on its end tag returns an empty Room. The parser advances only
        // inside the body.
        while (parser.getEventType() != XmlPullParser.END_TAG
                || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }
            String tag = parser.getName();
            parser.next();
            if (tag.equals("family"))
                room.setFamily(parser.getText());
            else if (tag.equals("label"))
                room.setLabel(parser.getText());
            else if (tag.equals("order"))
                room.setOrder(Integer.parseInt(parser.getText()));
            else if (tag.equals("picture_key"))
                room.setPictureKey(parser.getText());
            else if (tag.equals("room_key"))
                room.setRoomKey(parser.getText());
            else if (tag.equals("type"))
                room.setType(parser.getText());
        }
        return room;
    }
}
