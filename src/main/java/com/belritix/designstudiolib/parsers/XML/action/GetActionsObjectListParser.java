package com.belritix.designstudiolib.parsers.XML.action;

import com.belritix.designstudiolib.model.Action;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * Parser pour la réponse du web service.
 * Analyse la balise "return" de la réponse.
 */
public class GetActionsObjectListParser extends MultipleReturnParser<Action> {

    /**
     * Extrait de la balise "return" toutes les valeurs pour les stocker dans un objet de type {@link Action}.
     * @param parser l'objet de type {@link XmlPullParser} qui va parcourir l'ensemble du fichier XML.
     * @return renvoie l'objet créé avec les données de la balise "return".
     * @throws XmlPullParserException
     * @throws IOException
     * @see MultipleReturnParser#readElement(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Action readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        // The loop advances before testing, so the event current on entry is never examined. It
        // stops at the closing "return" tag, matched ignoring case, while child names below must
        // match exactly.
        Action action = new Action();
        // Cette boucle permet de parcourir l'ensemble des balises du fichier XML.
        while ((parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return"))) {

            // Vérifie si la valeur récupérée est bien une balise XML de début.
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Récupère la valeur à l'intérieur de la balise.
                parser.next();

                // getText() is read after a single next(), so an empty tag leaves the END_TAG
                // current and gives null. parseBoolean turns that null into false for "ir".
                if (name.equals("action_clsid")) {
                    action.setAction_clsid(parser.getText());

                } else if (name.equals("data")) {
                    action.setData(parser.getText());

                }

                if (name.equals("descriptor")) {
                    action.setDescriptor(parser.getText());

                } else if (name.equals("ir")) {
                    action.setIr(Boolean.parseBoolean(parser.getText()));

                } else if (name.equals("label")) {
                    action.setLabel(parser.getText());

                } else if (name.equals("prop_clsid")) {
                    action.setProp_clsid_cdata(parser.getText());

                } else if (name.equals("target_clsid")) {
                    action.setTargetCLSID(parser.getText());

                } else if (name.equals("target_key")) {
                    action.setTargetKey(parser.getText());

                } else if (name.equals("target_prop_numr")) {
                    // Null, non-numeric or out-of-int-range text throws NumberFormatException,
                    // which ends the reading of the whole element.
                    action.setTargetPropertyNumber(Integer.parseInt(parser.getText()));

                } else if (name.equals("target_type")) {
                    action.setTargetType(parser.getText());

                } else if (name.equals("type")) {
                    action.setType(parser.getText());
                }
            }
        }

        return action;
    }
}
