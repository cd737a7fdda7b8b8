/*
 * Reads one string result by stepping the parser to the closing return tag and keeping the text it
 * met.
 */
package com.belritix.designstudiolib.parsers.XML.page;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetDeviceRoomParser extends MultipleReturnParser<String> {
    @Override
    public String readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        String page = null;
        // Stops only at an end tag named return, in any case; the last text event wins, and none
        // yields null.
        while (parser.getEventType() != parser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if (parser.getEventType() == parser.TEXT) {
                page = parser.getText();
            }

            parser.next();
        }


        return page;
    }
}
