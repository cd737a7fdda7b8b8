/*
 * Turns the text at the parser's current event into the Boolean response value.
 */
package com.belritix.designstudiolib.parsers.XML.action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class ExecuteActionUserParser extends SingleReturnParser<Boolean> {

    @Override
    public Boolean read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Any text other than "true", ignoring case, gives false, and so does null.
        return Boolean.parseBoolean(parser.getText());
    }
}
