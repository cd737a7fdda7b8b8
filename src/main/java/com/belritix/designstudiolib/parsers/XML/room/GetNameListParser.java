/*
 * Builds a Scenario from each return element, setting three boolean flags, a label and a scenario
 * key from the children's text and ignoring any other tag.
 */
package com.belritix.designstudiolib.parsers.XML.room;

import com.belritix.designstudiolib.model.Scenario;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetNameListParser extends MultipleReturnParser<Scenario> {

    @Override
    public Scenario readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Scenario scenario = new Scenario();
        // Because next() runs before each check, an unknown tag whose first inner event is a start
        // tag hides that child. With a label inside an unknown wrapper, the label start tag is
        // consumed by the step below and then skipped over by this next().
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            parser.next();
            if(tag.equals("activate"))
                scenario.setActivate(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("disable_auth"))
                scenario.setDisableAuthentication(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("enable_auth"))
                scenario.setEnableAuthentication(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("label"))
                scenario.setLabel(parser.getText());
            else if(tag.equals("scenario_key"))
                scenario.setScenarioKey(parser.getText());
        }
        return scenario;
    }
}
