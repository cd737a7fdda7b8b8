/*
 * Reads one item into an ItemDescriptor, from the current event up to the end tag named return
 * (matched case-insensitively): the text of a key tag becomes its id and the text of a label tag
 * its label.
 */
package data.action.request;

import java.io.IOException;

import model.state.ItemDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetActionParamObjectListParser extends MultipleReturnParser<ItemDescriptor> {


    @Override
    public ItemDescriptor readElement(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // We return an element
        ItemDescriptor itemDescriptor = new ItemDescriptor();
        String name = null;
        while(!(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                name = parser.getName();
            }else if (parser.getEventType() == XmlPullParser.TEXT) {
                // name keeps the latest start tag, and whitespace-only text is skipped, so
                // indentation between tags never overwrites id or label.
                if (name!=null && parser.isWhitespace() == false) {
                    if (name.equals("key")) {
                        itemDescriptor.setId(parser.getText());
                    } else if (name.equals("label")) {
                        itemDescriptor.setLabel(parser.getText());
                    }
                }
            }
            parser.next();

        }
        return itemDescriptor;
    }

}
