/*
 * Converts each return element into a Scenario with activation and authentication flags, a label,
 * a picture key, a scenario key and a trigger key.
 */
package com.belritix.designstudiolib.parsers.XML.room;

import com.belritix.designstudiolib.model.Scenario;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetScenarioObjectListParser extends MultipleReturnParser<Scenario> {

    @Override
    public Scenario readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Scenario scenario = new Scenario();
        // This loop examines the current event before advancing, unlike the loops that call next()
        // in their condition. A start tag reached by the single next() below is therefore handled
        // on the following pass instead of being skipped.
        while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }
            String tag = parser.getName();
            parser.next();
            // Any text other than true, in any case, sets the flag to false.
            if(tag.equals("activate"))
                scenario.setActivate(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("disable_auth"))
                scenario.setDisableAuthentication(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("enable_auth"))
                scenario.setEnableAuthentication(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("label"))
                scenario.setLabel(parser.getText());
            else if(tag.equals("picture_key"))
                scenario.setPictureKey(parser.getText());
            else if(tag.equals("scenario_key"))
                scenario.setScenarioKey(parser.getText());
            else if(tag.equals("trigger_key"))
                scenario.setTriggerKey(parser.getText());
        }
        return scenario;
    }
}
