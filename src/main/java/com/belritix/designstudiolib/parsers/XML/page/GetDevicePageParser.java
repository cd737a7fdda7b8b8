/*
 * Hands back the text of whichever event the pull parser currently sits on as the single string
 * result, without advancing it.
 */
package com.belritix.designstudiolib.parsers.XML.page;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetDevicePageParser extends SingleReturnParser<String> {
    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException, IOException {
        return parser.getText();
    }
}
