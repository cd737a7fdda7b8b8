/*
 * Returns the text at the parser's current event as the String response.
 */
package com.belritix.designstudiolib.parsers.XML.action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class ExecuteActionIteratifParser extends SingleReturnParser<String> {

    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Returned as is, without trimming or conversion.
        return parser.getText();
    }
}
