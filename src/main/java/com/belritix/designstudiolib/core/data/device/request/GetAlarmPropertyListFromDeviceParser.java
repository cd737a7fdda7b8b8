/*
 * Reads one AlarmProperty from a response item, walking events from the parser's current position
 * up to the END_TAG named "return" (any case). Each START_TAG is followed by one next() to reach
 * its text; label and prop_numr are stored, and other tags are skipped.
 */
package com.belritix.designstudiolib.core.data.device.request;

import java.io.IOException;

import model.device.AlarmProperty;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAlarmPropertyListFromDeviceParser extends MultipleReturnParser<AlarmProperty>{

    @Override
    public AlarmProperty readElement(XmlPullParser xmlpp) throws XmlPullParserException, IOException {
        AlarmProperty alarmProperty = new AlarmProperty();
        while (xmlpp.getEventType() != XmlPullParser.END_TAG || !xmlpp.getName().equalsIgnoreCase("return")) {
            if(xmlpp.getEventType() == XmlPullParser.START_TAG){
                String currentTagName = xmlpp.getName();
                // Moves from the START_TAG to its text; the loop's else branch then advances past
                // that text.
                xmlpp.next();
                if (currentTagName.equals("label")) {
                    alarmProperty.setLabel(xmlpp.getText());
                }else if (currentTagName.equals("prop_numr")) {
                    // A non-numeric prop_numr throws NumberFormatException out of readElement.
                    alarmProperty.setPropNumr(Integer.parseInt(xmlpp.getText()));
                }
            }else{
                xmlpp.next();
            }
        }

        return alarmProperty;
    }
}
