/*
 * Builds a single Path from a return element whose label, login, password, path_key, picture_key
 * and url children are each set from the text event that follows their start tag.
 */
package com.belritix.designstudiolib.parsers.XML.path;

import com.belritix.designstudiolib.model.Path;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetPathParser extends SingleReturnParser<Path> {

    @Override
    public Path read(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Path path = new Path();
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            // This steps once past the start tag so that getText reads the next event. For an
            // empty url element, that event is the end tag rather than text.
            parser.next();
            if (tag.equals("label"))
                path.setLabel(parser.getText());
            else if (tag.equals("login"))
                path.setLogin(parser.getText());
            else if (tag.equals("password"))
                path.setPassword(parser.getText());
            else if (tag.equals("path_key"))
                path.setPathKey(parser.getText());
            else if (tag.equals("picture_key"))
                path.setPictureKey(parser.getText());
            else if (tag.equals("url"))
                path.setUrl(parser.getText());
        }
        return path;
    }
}
