/*
 * Builds one fault descriptor per return element in the XML reply to a fault-list request, and
 * WSGetAlarmFaultObjectListRequest sets it as its parser. readElement walks the events inside the
 * element, copies the text of each known child into the descriptor, and stops when it reaches the
 * closing return tag.
 */
package data.protection.tyxalplus.request;

import java.io.IOException;

import model.protection.tyxalplus.XxdAlarmFaultDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAlarmFaultObjectListParser extends MultipleReturnParser<XxdAlarmFaultDescriptor> {

    @Override
    public XxdAlarmFaultDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // Each call creates a new descriptor, so a child missing from the reply leaves that field
        // as the new object set it.
        XxdAlarmFaultDescriptor fault = new XxdAlarmFaultDescriptor();

        // Read child elements until the closing "return" tag
        while(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("return") == false)
        {
            // Only start tags name a field. Every other event, such as text or an unrelated end
            // tag, just advances the parser, so each pass moves forward until the closing return
            // tag, which is matched case-insensitively.
            if(parser.getEventType() == XmlPullParser.START_TAG) {

                String name = parser.getName();
                // One step moves the parser onto the element's text, which getText then reads.
                parser.next();

                // Names are compared case-sensitively here, and children with unknown names are
                // skipped.
                if(name.equals("label")){
                    fault.setLabel(parser.getText());
                } else
                if(name.equals("productId")){
                    fault.setProductId(parser.getText());
                } else
                if(name.equals("productType")){
                    fault.setProductType(parser.getText());
                } else
                if(name.equals("zone")){
                    fault.setZone(parser.getText());
                } else
                if(name.equals("productName")){
                    fault.setProductName(parser.getText());
                }

            } else {
                parser.next();
            }
        }

        return fault;
    }
}
