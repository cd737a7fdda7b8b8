/*
 * Reads a single DeviceCategoryDescriptor, filling the same four fields as the list parser. The
 * do-while handles the current event before advancing, so a parser already placed on a START_TAG
 * is not skipped. Each pass advances with next() in the loop condition, which also moves past the
 * text reached after a START_TAG. Reading stops on the END_TAG named "return", matched ignoring
 * case.
 */
package com.belritix.designstudiolib.core.data.device.request;

import com.belritix.designstudiolib.core.model.device.DeviceCategoryDescriptor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetCategoryDescriptorParser extends SingleReturnParser<DeviceCategoryDescriptor>{
    @Override
    public DeviceCategoryDescriptor read(XmlPullParser xmlpp) throws XmlPullParserException, IOException {
        DeviceCategoryDescriptor deviceCategoryDescriptor = new DeviceCategoryDescriptor();
        do{
            if(xmlpp.getEventType() == XmlPullParser.START_TAG){
                String currentTagName = xmlpp.getName();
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
            }
        }while (xmlpp.next() != XmlPullParser.END_TAG || !xmlpp.getName().equalsIgnoreCase("return"));

        return deviceCategoryDescriptor;
    }
}
