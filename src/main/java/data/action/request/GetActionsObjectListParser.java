/*
 * Reads one action into an ActionDescriptor, from the current event up to the end tag named return
 * (matched case-insensitively). Each non-whitespace text event goes to the setter picked by the
 * most recent start tag name, and tags not listed are ignored.
 */
package data.action.request;

import java.io.IOException;

import model.action.ActionDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetActionsObjectListParser extends MultipleReturnParser<ActionDescriptor> {


    @Override
    public ActionDescriptor readElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // We return an element
        ActionDescriptor actionDescriptor = new ActionDescriptor();
        String name = null;
        while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                name = parser.getName();
            }else if (parser.getEventType() == XmlPullParser.TEXT) {
                // Whitespace-only text, such as indentation between child tags, is skipped so it
                // cannot overwrite a field already set.
                if (name!=null && parser.isWhitespace() == false) {
                    if (name.equals("action_clsid")) {
                        // The cdata setters receive the text as is; with next(), a CDATA section
                        // is reported as a TEXT event.
                        actionDescriptor.setAction_clsid_cdata(parser.getText());
                    } else if (name.equals("data")) {
                        actionDescriptor.setData(parser.getText());
                    }else if (name.equals("descriptor")) {
                        actionDescriptor.setDescriptor_cdata(parser.getText());
                    }else if (name.equals("enabled")) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case; "1",
                        // "yes" or anything else gives false.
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
                        // Integer.parseInt throws NumberFormatException on text such as "2.5" or "
                        // 3", which leaves readElement without a result.
                        actionDescriptor.setTarget_prop_numr(Integer.parseInt(parser.getText()));
                    }else if (name.equals("target_type")) {
                        actionDescriptor.setTarget_type_cdata(parser.getText());
                    }else if (name.equals("type")) {
                        actionDescriptor.setType_cdata(parser.getText());
                    }
                }
            }
            parser.next();

        }
        return actionDescriptor;
    }

}
