/*
 * Reads one Ambiance from a response item by walking events until the END_TAG named "return"
 * (compared ignoring case), leaving the parser on that tag. For each START_TAG it steps once to
 * the text and stores label, refr_indc, prop_clsid or prop_numr; other tags are ignored.
 */
package com.belritix.designstudiolib.core.data.device.request;

import java.io.IOException;

import model.device.Ambiance;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAmbiancesListFromDeviceParser extends MultipleReturnParser<Ambiance>{

    @Override
    public Ambiance readElement(XmlPullParser xmlpp) throws XmlPullParserException, IOException {
        Ambiance ambiance = new Ambiance();
        while (xmlpp.getEventType() != XmlPullParser.END_TAG || !xmlpp.getName().equalsIgnoreCase("return")) {
            if(xmlpp.getEventType() == XmlPullParser.START_TAG){
                String currentTagName = xmlpp.getName();
                xmlpp.next();
                if (currentTagName.equals("label")) {
                    ambiance.setLabel(xmlpp.getText());
                }else if (currentTagName.equals("refr_indc")) {
                    ambiance.setRefrIndc(xmlpp.getText());
                }else if (currentTagName.equals("prop_clsid")) {
                    ambiance.setPropClsid(xmlpp.getText());
                }else if (currentTagName.equals("prop_numr")) {
                    // Only prop_numr is converted; a non-numeric value throws
                    // NumberFormatException and stops the item.
                    ambiance.setPropNumr(Integer.parseInt(xmlpp.getText()));
                }
            }else{
                xmlpp.next();
            }
        }

        return ambiance;
    }
}
