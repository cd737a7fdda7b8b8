/*
 * Parses one return element of a user list response into a UserDescriptor. readElement is the
 * per-element hook of MultipleReturnParser: it remembers the latest start tag name and sends each
 * non-whitespace text event to the setter for that name.
 */
package data.user.request;

import java.io.IOException;

import model.user.UserDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetNameListParser extends MultipleReturnParser<UserDescriptor> {
    @Override
    public UserDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        UserDescriptor user = new UserDescriptor();

        // Only start tags overwrite current and end tags never clear it, so text after a closing
        // tag is credited to the last opened element unless it is whitespace.
        String current = null;
        // The parser must already sit inside a return element, and the loop leaves it positioned
        // on the closing return tag.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    current = parser.getName();
                    break;

                case XmlPullParser.TEXT:
                    if (current == null || parser.isWhitespace()) {
                        break;
                    }
                    // Tag names are matched case-sensitively, and text under any unlisted tag is
                    // dropped.
                    switch (current) {
                        case "nickname":
                            user.setNickname(parser.getText());
                            break;
                        case "picture_key":
                            user.setPicture_key(parser.getText());
                            break;
                        case "type":
                            user.setType_cdata(parser.getText());
                            break;
                        case "user_key":
                            user.setUser_key(parser.getText());
                            break;
                    }
                    break;
            }

            parser.next();
        }

        return user;
    }
}
