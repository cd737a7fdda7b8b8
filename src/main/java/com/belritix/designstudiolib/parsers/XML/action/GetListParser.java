/*
 * Builds one ItemDescriptor per "return" element. Its id comes from the "key" tag's text and its
 * label from the "label" tag's text; other tags are skipped.
 */
package com.belritix.designstudiolib.parsers.XML.action;

import java.io.IOException;

import model.state.ItemDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

/**
 * Implémentation spécifique de {@link MultipleReturnParser} pour la réponse {@code get_list}.
 * <p>Le fichier XML contient une liste de jeux d'étiquette.</p>
 */
public class GetListParser extends MultipleReturnParser<ItemDescriptor> {
    @Override
    public ItemDescriptor readElement(XmlPullParser pullParser) throws XmlPullParserException, IOException {
        ItemDescriptor action = new ItemDescriptor();

        // Tests the current event before moving, so a start tag the parser already sits on is
        // read. The loop stops on the closing "return" tag, matched in any case.
        while(pullParser.getEventType() != XmlPullParser.END_TAG || !pullParser.getName().equalsIgnoreCase("return")) {
            if(pullParser.getEventType() == XmlPullParser.START_TAG) {
                String name = pullParser.getName();
                // Moves onto the tag's content. With an empty tag, this lands on its end tag
                // instead of on text.
                pullParser.next();

                if(name.equals("key")) {
                    action.setId(pullParser.getText());
                }
                else if(name.equals("label")) {
                    action.setLabel(pullParser.getText());
                }
            }
            else {
                // Only this branch steps past text and end tags. The start-tag branch leaves the
                // parser on the content, which the next pass skips here.
                pullParser.next();
            }
        }

        return action;
    }
}
