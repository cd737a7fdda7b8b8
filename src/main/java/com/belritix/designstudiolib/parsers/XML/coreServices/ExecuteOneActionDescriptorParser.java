package com.belritix.designstudiolib.parsers.XML.coreServices;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

/**
 * Parser pour la réponse d'un web service.
 * <p>Renvoie le contenu de la première balise "value" située dans la balise "args".</p>
 */
public class ExecuteOneActionDescriptorParser extends SingleReturnParser<String> {

    /**
     * @see ws.SingleReturnParser#readElement(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public String readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Cette boucle permet de parcourir l'ensemble des balises du fichier XML.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Vérifie si la valeur récupérée est bien une balise XML de début et correspond à la balise "args".
            if ((parser.getEventType() == XmlPullParser.START_TAG) && parser.getName().equalsIgnoreCase("args")) {
                // read() advances before testing, so the event reached by this next() is
                // examined here when it is a "value" start tag.
                if ((parser.next() == XmlPullParser.START_TAG) && parser.getName().equals("value")) {
                    parser.next();
                    return parser.getText();
                }
                // Lance la lecture de la balise "args".
                return read(parser);
            }
        }

        // Returns null when the document has no "args" tag, in any case.
        return null;
    }

    /**
     * @see ws.SingleReturnParser#read(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public String read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Cette boucle permet de parcourir l'ensemble des balises du fichier XML.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Vérifie si la valeur récupérée est bien une balise XML de début.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                // Récupère la valeur à l'intérieur de la balise.
                parser.next();

                // The search is not bounded by the closing "args" tag. The first "value" start tag
                // after it wins, matched case-sensitively, and an empty one yields null.
                if (name.equals("value")) {
                    return parser.getText();
                }
            }
        }

        return null;
    }
}
