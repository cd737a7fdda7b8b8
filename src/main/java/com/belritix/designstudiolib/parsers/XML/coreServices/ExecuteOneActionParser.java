package com.belritix.designstudiolib.parsers.XML.coreServices;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parser pour la réponse du web service.
 */
public class ExecuteOneActionParser extends SingleReturnParser<Boolean> {

    /*
     * (non-Javadoc)
     * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Boolean read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Retourne la valeur contenue dans la réponse du web service.
        return Boolean.parseBoolean(parser.getText());
    }
}
