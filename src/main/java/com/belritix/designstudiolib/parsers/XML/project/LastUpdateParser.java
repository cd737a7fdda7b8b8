/*
 * Returns the current event's text parsed as a long without advancing the parser. Text that is
 * non-numeric or null throws NumberFormatException.
 */
package com.belritix.designstudiolib.parsers.XML.project;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class LastUpdateParser extends SingleReturnParser<Long> {

    @Override
    public Long read(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return Long.parseLong(parser.getText());
    }
}
