/*
 * Reads one WidgetType from a list response, mapping known child tags to its setters until the
 * closing return tag and ignoring tags it does not know.
 */
package com.belritix.designstudiolib.parsers.XML.widget;

import com.belritix.designstudiolib.model.WidgetType;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetWidgetTypesObjectListParser extends MultipleReturnParser<WidgetType> {

    @Override
    public WidgetType readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        WidgetType rObject = new WidgetType();

        // getName is read only when the event is an END_TAG, which always has a name. If the
        // parser already sits on the closing return tag, an empty WidgetType comes back at once.
        while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tagname = parser.getName();
                // Advances once into the content; later passes step forward through the else
                // branch.
                parser.next();

                if (tagname.equals("catg_clsid")) {
                    rObject.setCategoryCLSID(parser.getText());
                } else if (tagname.equals("deft_devc_clsid")) {
                    // deft_devc_clsid may repeat, and each occurrence is appended to the list in
                    // document order.
                    rObject.getDefaultDeviceCLSID().add(parser.getText());
                } else if (tagname.equals("devc_clsid")) {
                    rObject.setDeviceCLSID(parser.getText());
                } else if (tagname.equals("label")) {
                    rObject.setLabel(parser.getText());
                } else if (tagname.equals("order_view")) {
                    // order_view must be decimal text, or parseInt throws NumberFormatException.
                    rObject.setOrderView(Integer.parseInt(parser.getText()));
                } else if (tagname.equals("parameters")) {
                    rObject.setParameters(parser.getText());
                } else if (tagname.equals("picture_key")) {
                    rObject.setPictureKey(parser.getText());
                } else if (tagname.equals("resume")) {
                    rObject.setResume(parser.getText());
                } else if (tagname.equals("widget_clsid")) {
                    rObject.setWidgetCLSID(parser.getText());
                }
            } else {
                parser.next();
            }
        }

        return rObject;
    }

}
