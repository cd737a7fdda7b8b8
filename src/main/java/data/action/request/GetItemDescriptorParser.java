/*
 * Reads a single action into an ActionDescriptor, from the current event up to the end tag named
 * return (matched case-insensitively). For each start tag it records the name, steps one event
 * forward and hands that event's text to the setter for that name. Other events are passed over.
 */
package data.action.request;

import java.io.IOException;

import model.action.ActionDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetItemDescriptorParser extends SingleReturnParser<ActionDescriptor> {


    @Override
    public ActionDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        ActionDescriptor actionDescriptor = new ActionDescriptor();
        while (!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                parser.next();
                continue;
            }

            String name = parser.getName();

            // The value comes from the event right after the start tag: for <label>Lamp</label>
            // that is the text Lamp. For a tag whose first child is an element, it is not the
            // tag's own text.
            parser.next();

            // The loop does not advance after a match, so the next pass sees the text event,
            // passes over it and moves on.
            if (name.equals("action_clsid")) {
                actionDescriptor.setAction_clsid_cdata(parser.getText());
            } else if (name.equals("data")) {
                actionDescriptor.setData(parser.getText());
            }else if (name.equals("descriptor")) {
                actionDescriptor.setDescriptor_cdata(parser.getText());
            }else if (name.equals("enabled")) {
                actionDescriptor.setEnabled(Boolean.parseBoolean(parser.getText()));
            }else if (name.equals("ir")) {
                actionDescriptor.setIr(Boolean.parseBoolean(parser.getText()));
            }else if (name.equals("label")) {
                actionDescriptor.setLabel(parser.getText());
            }else if (name.equals("prop_clsid")) {
                actionDescriptor.setProp_clsid_cdata(parser.getText());
            }else if (name.equals("target_clsid")) {
                actionDescriptor.setTarget_clsid(parser.getText());
            }else if (name.equals("target_key")) {
                actionDescriptor.setTarget_key(parser.getText());
            }else if (name.equals("target_prop_numr")) {
                // Integer.parseInt throws NumberFormatException on non-integer text, ending read
                // without a result.
                actionDescriptor.setTarget_prop_numr(Integer.parseInt(parser.getText()));
            }else if (name.equals("target_type")) {
                actionDescriptor.setTarget_type_cdata(parser.getText());
            }else if (name.equals("type")) {
                actionDescriptor.setType_cdata(parser.getText());
            }
        }
        return actionDescriptor;
    }
}
