/*
 * Reads one DeviceCategoryDescriptor from a response item, walking events until the END_TAG named
 * "return" in any case. After each START_TAG the parser steps once to the element's text, which
 * fills the category CLSID, label, picture key or resume; unknown tags are passed over. Tag names
 * are matched exactly here, while "return" is matched ignoring case.
 */
package com.belritix.designstudiolib.core.data.device.request;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetCategoriesObjectListParser extends MultipleReturnParser<DeviceCategoryDescriptor> {
    @Override
    public DeviceCategoryDescriptor readElement(XmlPullParser xmlpp) throws XmlPullParserException, IOException {
        DeviceCategoryDescriptor deviceCategoryDescriptor = new DeviceCategoryDescriptor();
        while (xmlpp.getEventType() != XmlPullParser.END_TAG || !xmlpp.getName().equalsIgnoreCase("return")) {
            if(xmlpp.getEventType() == XmlPullParser.START_TAG){
                String currentTagName = xmlpp.getName();
                // Positions the parser on the text event so getText returns the element's content.
                xmlpp.next();
                if(currentTagName.equals("catg_clsid")){
                    deviceCategoryDescriptor.setCategoryCLSID(xmlpp.getText());
                }else if (currentTagName.equals("label")) {
                    deviceCategoryDescriptor.setLabel(xmlpp.getText());
                }else if (currentTagName.equals("picture_key")) {
                    deviceCategoryDescriptor.setPictureKey(xmlpp.getText());
                }else if (currentTagName.equals("resume")) {
                    deviceCategoryDescriptor.setResume(xmlpp.getText());
                }
            }else{
                // Non-start events only advance, so text already read after a START_TAG is skipped
                // here.
                xmlpp.next();
            }
        }

        return deviceCategoryDescriptor;
    }
}
