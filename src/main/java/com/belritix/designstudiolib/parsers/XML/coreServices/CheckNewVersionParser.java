/*
 * Hands back the text at the parser's current event as the String response, without trimming or
 * converting it.
 */
package com.belritix.designstudiolib.parsers.XML.coreServices;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parser pour la réponse d'un web service.
 */
public class CheckNewVersionParser extends SingleReturnParser<String> {

    /**
     * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Null passes through when the current event carries no text.
        return parser.getText();
    }
}
