/*
 * Turns one return element of a reply, read through an XmlPullParser, into a Path by copying the
 * text after each known child start tag into the matching setter and passing over any other tag.
 */
package com.belritix.designstudiolib.parsers.XML.path;

import com.belritix.designstudiolib.model.Path;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetNameListParser extends MultipleReturnParser<Path> {

    @Override
    public Path readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Path path = new Path();
        // The parser advances before each test, and the loop stops only on an end tag named
        // return, matched ignoring case. The field tags below need exact case, so a Label tag
        // would be skipped.
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            parser.next();
            if(tag.equals("label"))
                path.setLabel(parser.getText());
            else if(tag.equals("login"))
                path.setLogin(parser.getText());
            else if(tag.equals("password"))
                path.setPassword(parser.getText());
            else if(tag.equals("path_key"))
                path.setPathKey(parser.getText());
            else if(tag.equals("picture_key"))
                path.setPictureKey(parser.getText());
            else if(tag.equals("url"))
                path.setUrl(parser.getText());
        }
        return path;
    }
}
