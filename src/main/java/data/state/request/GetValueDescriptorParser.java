/*
 * Reads one value descriptor from an XML pull parser, walking events until the document ends.
 * Simple tags set the index, type, unit, value and label directly. Inside an items element, each
 * id tag starts a new item and a following label names it. Date and time parts are held as text
 * and joined into the value when the second or year tag arrives. Only parts read before that tag,
 * and a type read before it, shape the result.
 */
package data.state.request;

import java.io.IOException;

import model.state.ItemDescriptor;
import model.state.StateDataTypeEnum;
import model.state.ValueDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetValueDescriptorParser extends SingleReturnParser<ValueDescriptor> {
    public GetValueDescriptorParser() {
    }

    @Override
    public ValueDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Filled in place and returned even when no known tag appears.
        ValueDescriptor valueDescriptor = new ValueDescriptor();

        // The item most recently started by an id tag; a later label inside items updates this
        // one.
        ItemDescriptor itemDescriptor = null;

        // Date and time parts stay null until their own tag is read.
        String year = null;
        String month = null;
        String dayInMonth = null;
        String hour = null;
        String minute = null;
        String second = null;
        String milliSecond = null;
        String gmTOffsetInMinute = null;

        String name;

        // True between the opening and closing items tags, so an id or label there belongs to an
        // item rather than to the descriptor.
        boolean inItems = false;

        while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Moving onto the content first makes getText return the tag's text. The
                    // continue below then handles this new event without another next(), so a
                    // start tag that follows directly, as under items, is still seen.
                    parser.next();

                    if (name.equals("items")) {
                        inItems = true;
                    } else if (inItems) {
                        if (name.equals("id")) {
                            itemDescriptor = new ItemDescriptor();
                            valueDescriptor.getItems().add(itemDescriptor);
                            itemDescriptor.setId(parser.getText());
                        } else if (name.equals("label")) {
                            itemDescriptor.setLabel(parser.getText());
                        }
                    } else if (name.equals("index")) {
                        try {
                            // A non-numeric index is printed and the index is left unchanged.
                            valueDescriptor.setIndex(Integer.parseInt(parser.getText()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (name.equals("type")) {
                        valueDescriptor.setType(parser.getText());
                    } else if (name.equals("unit")) {
                        valueDescriptor.setUnit(parser.getText());
                    } else if (name.equals("value")) {
                        valueDescriptor.setValue(parser.getText(), true);
                    } else if (name.equals("label")) {
                        valueDescriptor.setLabel(parser.getText());
                    } else if (name.equals("dayInMonth")) {
                        dayInMonth = parser.getText();
                    } else if (name.equals("GMTOffsetInMinute")) {
                        gmTOffsetInMinute = parser.getText();
                    } else if (name.equals("hour")) {
                        hour = parser.getText();
                    } else if (name.equals("milliSecond")) {
                        milliSecond = parser.getText();
                    } else if (name.equals("minute")) {
                        minute = parser.getText();
                    } else if (name.equals("month")) {
                        month = parser.getText();
                    } else if (name.equals("second")) {
                        second = parser.getText();

                        // For TIME only, minute and second are padded to two characters and the
                        // hour is not: hour 9, minute 5, second 30 give "9:05:30".
                        if (((valueDescriptor).getType() == StateDataTypeEnum.TIME)) {
                            (valueDescriptor).setValue(hour + ":" + (minute.length() < 2 ? "0" + minute : minute) + ":" + (second.length() < 2 ? "0" + second : second), true);
                        }
                    } else if (name.equals("year")) {
                        year = parser.getText();
                        // DATE joins year, month and day with hyphens and no padding. Any other
                        // type builds a full stamp with milliseconds and an offset, and an offset
                        // without a sign gets "+": 60 becomes "+60", while "-120" is kept.
                        if (((valueDescriptor).getType() == StateDataTypeEnum.DATE)) {
                            (valueDescriptor).setValue(year + "-" + month + "-" + dayInMonth, true);
                        } else {
                            (valueDescriptor).setValue(year + "-" + month + "-" + dayInMonth + " " + hour + ":" + (minute.length() < 2 ? "0" + minute : minute) + ":" + (second.length() < 2 ? "0" + second : second) + "." + milliSecond + " " + (gmTOffsetInMinute.substring(0, 1).equals("-") || gmTOffsetInMinute.substring(0, 1).equals("+") ? gmTOffsetInMinute : "+" + gmTOffsetInMinute), true);
                        }
                    }
                    // the parser already stands on the tag's content
                    continue;
                // Only a closing items tag changes state; every other end tag just falls through
                // to next().
                case XmlPullParser.END_TAG:
                    if (parser.getName() != null && parser.getName().equals("items")) {
                        inItems = false;
                    }
                    break;
            }

            // Reached for every event except start tags, which have already advanced.
            parser.next();
        }

        return valueDescriptor;
    }
}
