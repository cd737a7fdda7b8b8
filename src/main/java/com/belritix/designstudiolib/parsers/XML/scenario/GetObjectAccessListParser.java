/*
 * Gives one Scenario per return element, using the widest field set of the scenario parsers: three
 * flags, label, picture_key, resume, scenario_clsid, scenario_key, trigger_key and user_key.
 */
package com.belritix.designstudiolib.parsers.XML.scenario;

import com.belritix.designstudiolib.model.Scenario;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetObjectAccessListParser extends MultipleReturnParser<Scenario> {

    @Override
    public Scenario readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Scenario scenario = new Scenario();
        // The end test ignores case for return, but the field names below need exact case. The ||
        // skips getName whenever the event is not an end tag, so text events, which carry no name,
        // are never asked for one.
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            // For an empty element, the event reached by this next() is its end tag, and the
            // setter receives whatever getText yields for that event.
            parser.next();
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
            else if(tag.equals("resume"))
                scenario.setResume(parser.getText());
            else if(tag.equals("scenario_clsid"))
                scenario.setScenarioCLSID(parser.getText());
            else if(tag.equals("scenario_key"))
                scenario.setScenarioKey(parser.getText());
            else if(tag.equals("trigger_key"))
                scenario.setTriggerKey(parser.getText());
            else if(tag.equals("user_key"))
                scenario.setUserKey(parser.getText());
        }
        return scenario;
    }
}
