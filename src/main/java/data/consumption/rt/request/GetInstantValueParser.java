/*
 * Reads an instant-value reply from an XmlPullParser into an InstantValueDescriptor. It sets
 * value, minValue, maxValue, minScale or maxScale from the text of the element with that exact
 * name. read loops until the end tag named return and ignores other tags.
 */
package data.consumption.rt.request;

import java.io.IOException;

import model.consumption.rt.InstantValueDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetInstantValueParser extends SingleReturnParser<InstantValueDescriptor> {
    public GetInstantValueParser() {

    }

    @Override
    public InstantValueDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        InstantValueDescriptor instantValueDescriptor = new InstantValueDescriptor();

        while(true) {
            if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))
                break;

            if(parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Moves to the element's content so getText below reads the number. The loop then
                // re-examines whatever event this landed on, so a nested start tag is still
                // handled and no extra next() is needed.
                parser.next();

                if (tag.equals("maxScale")) {
                    instantValueDescriptor.setMaxScale(Double.parseDouble(parser.getText()));
                } else if (tag.equals("maxValue")) {
                    instantValueDescriptor.setMaxValue(Double.parseDouble(parser.getText()));
                } else if (tag.equals("minScale")) {
                    instantValueDescriptor.setMinScale(Double.parseDouble(parser.getText()));
                } else if (tag.equals("minValue")) {
                    instantValueDescriptor.setMinValue(Double.parseDouble(parser.getText()));
                } else if (tag.equals("value")) {
                    instantValueDescriptor.setValue(Double.parseDouble(parser.getText()));
                }
            }
            else
                parser.next();
        }

        return instantValueDescriptor;
    }
}
