/*
 * Builds one RoomDescriptor from the XML events of a single "return" element for
 * MultipleReturnParser. It walks events from the parser's current position up to the closing
 * return tag. It remembers the most recent start-tag name and passes each non-whitespace text node
 * to the setter for that name. Tags it does not recognise are ignored.
 */
package data.room.request;

import java.io.IOException;

import model.room.RoomDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetObjectAccessListListParser extends MultipleReturnParser<RoomDescriptor>
{
    public GetObjectAccessListListParser() { }

    @Override
    public RoomDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        RoomDescriptor roomDescriptor = new RoomDescriptor();

        // Never cleared on end tags, so stray non-whitespace text after a child element closes is
        // still written to that element's field.
        String elementName = null;

        // Stops at the first END_TAG whose name matches "return" in any case, for example
        // "</Return>". The parser is left on that end tag for the caller.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return"))
        {

            if (parser.getEventType() == XmlPullParser.START_TAG)
                elementName = parser.getName();
            else if (parser.getEventType() == XmlPullParser.TEXT && elementName != null && !parser.isWhitespace())
            {
                // Child names are matched case-sensitively, unlike the return check. If one
                // element's text arrives as several TEXT events, the setter is called once for
                // each event.
                if (elementName.equals("areaDescription"))
                    roomDescriptor.setAreaDescription(parser.getText());
                else if (elementName.equals("family"))
                    roomDescriptor.setFamily(parser.getText());
                else if (elementName.equals("label"))
                    roomDescriptor.setLabel(parser.getText());
                else if (elementName.equals("levelDescription"))
                    roomDescriptor.setLevelDescription(parser.getText());
                else if (elementName.equals("picture_key"))
                    roomDescriptor.setPicture_key(parser.getText());
                else if (elementName.equals("resume"))
                    roomDescriptor.setResume(parser.getText());
                else if (elementName.equals("room_key"))
                    roomDescriptor.setRoom_key(parser.getText());
                else if (elementName.equals("type"))
                    roomDescriptor.setType(parser.getText());
                else if (elementName.equals("type_label"))
                    roomDescriptor.setType_label(parser.getText());
            }

            parser.next();
        }

        return roomDescriptor;
    }
}
