package com.belritix.designstudiolib.parsers.XML.coreServices;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parser pour la réponse d'un web service.
 * <p>Renvoie la valeur entière contenue dans la réponse.</p>
 */
public class CheckVersionParser extends SingleReturnParser<Integer> {

    /**
     * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Integer read(XmlPullParser parser) throws XmlPullParserException, IOException {
         // Null, empty, non-numeric or out-of-int-range text throws NumberFormatException instead
         // of returning a value.
         return Integer.parseInt(parser.getText());
    }
}
