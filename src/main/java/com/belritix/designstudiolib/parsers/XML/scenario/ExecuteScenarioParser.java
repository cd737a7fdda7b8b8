/*
 * Returns the text of the parser's current event unchanged and without advancing, leaving the
 * meaning of that text to the caller.
 */
package com.belritix.designstudiolib.parsers.XML.scenario;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class ExecuteScenarioParser extends SingleReturnParser<String> {

    @Override
    public String read(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        return parser.getText();
    }
}
