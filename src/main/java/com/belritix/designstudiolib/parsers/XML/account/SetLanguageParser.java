/*
 * Turns the text at the parser's current event into the Boolean result of the web service
 * response.
 */
package com.belritix.designstudiolib.parsers.XML.account;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parser pour la réponse du web service.
 */
public class SetLanguageParser extends SingleReturnParser<Boolean> {

    /**
     * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Boolean read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Only "true", in any case, gives true; null or any other text gives false.
        return Boolean.parseBoolean(parser.getText());
    }
}
