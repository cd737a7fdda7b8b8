/*
 * Builds a Template from the children of a return element, then parses the stored parameters text
 * as its own XML document to get the template's widgets and page settings. The first loop records
 * a start tag's name, steps onto its text and converts it for the matching setter. The second
 * phase hands that text to a fresh GetWidgetObjectListParser and copies its results onto the
 * template.
 */
package com.belritix.designstudiolib.parsers.XML.page;

import com.belritix.designstudiolib.model.Template;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetTemplateDescriptorParser extends SingleReturnParser<Template> {

    @Override
    public Template read(XmlPullParser parser) throws XmlPullParserException, IOException {
        Template template = new Template();

        String parametersStr = null;

        while(parser.getEventType() != parser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if (parser.getEventType() != parser.START_TAG) {
                parser.next();
            }
            else {
                String tag_name = parser.getName();
                parser.next();
                if (tag_name.equals("deft")) {
                    template.setDefault(Boolean.parseBoolean(parser.getText()));
                }
                else if (tag_name.equals("id_librairie")) {
                    template.setLibraryID(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("label")) {
                    template.setLabel(parser.getText());
                }
                else if (tag_name.equals("order_view")) {
                    template.setOrder_view(Integer.parseInt(parser.getText()));
                }
                else if (tag_name.equals("page_clsid")) {
                    template.setPageCLSID(parser.getText());
                }
                else if (tag_name.equals("parameters")) {
                    // Kept in a local as well as on the template because it is parsed again after
                    // the loop; it stays null if no parameters tag appears.
                    parametersStr = parser.getText();

                    template.setParameters(parametersStr);
                }
                else if (tag_name.equals("picture_key")) {
                    template.setPictureKey(parser.getText());
                }
                else if (tag_name.equals("type")) {
                    template.setType(parser.getText());
                }
            }
        }

        StringReader reader = new StringReader(parametersStr);
        GetWidgetObjectListParser widgetparser = new GetWidgetObjectListParser();
        template.setWidgetDescriptors(widgetparser.parse(reader));
        // These getters return fields that the widget parser fills while reading the parameters
        // text, so they must be read after parse; otherwise they give 0, 0 and true.
        template.setWidth(widgetparser.getWidth());
        template.setHeight(widgetparser.getHeight());
        template.setWidgetPanelEnabled(widgetparser.getWidgetPanelEnabled());
        return template;
    }
}
