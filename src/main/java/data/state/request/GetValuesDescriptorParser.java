/*
 * Reads the tags of one return element into a value descriptor, using the same tag rules as
 * GetValueDescriptorParser: simple fields are set directly, items build item descriptors, and date
 * and time parts are combined when the second or year tag arrives. It stops on the closing return
 * tag rather than at document end, leaving the parser there. Only parts and a type read before
 * second or year shape the combined value.
 */
package data.state.request;

import java.io.IOException;

import model.state.ItemDescriptor;
import model.state.StateDataTypeEnum;
import model.state.ValueDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetValuesDescriptorParser extends MultipleReturnParser<ValueDescriptor> {

    public GetValuesDescriptorParser() {
    }

    @Override
    public ValueDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // A new descriptor for each call, filled only from the tags seen before the closing return
        // tag.
        ValueDescriptor valueDescriptor = new ValueDescriptor();

        // Set by each id tag inside items; a following label updates this item.
        ItemDescriptor itemDescriptor = null;

        // Parts stay null until their tags are read; they are combined only when second or year
        // arrives.
        String year = null;
        String month = null;
        String dayInMonth = null;
        String hour = null;
        String minute = null;
        String second = null;
        String milliSecond = null;
        String gmTOffsetInMinute = null;

        // Cleared only by a closing return tag, which is the loop's sole way out.
        boolean continua = true;
        String name;

        // True between the items start and end tags, so id and label there go to an item, not to
        // the descriptor's label.
        boolean inItems = false;

        while (continua) {
            switch (parser.getEventType()) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Stepping onto the content lets getText read the tag's text. The continue
                    // below then reprocesses the current event, so a start tag reached directly,
                    // such as id after items, is not skipped.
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
                            // A non-numeric index is printed and the index keeps its previous
                            // value.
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

                        // TIME values pad minute and second but not the hour: 14, 7 and 3 give
                        // "14:07:03".
                        if (((valueDescriptor).getType() == StateDataTypeEnum.TIME)) {
                            (valueDescriptor).setValue(hour + ":" + (minute.length() < 2 ? "0" + minute : minute) + ":" + (second.length() < 2 ? "0" + second : second), true);
                        }
                    } else if (name.equals("year")) {
                        year = parser.getText();
                        // DATE gives year-month-day unpadded. Other types append the time, a dot
                        // with milliseconds, and an offset that gets "+" when unsigned: "30"
                        // becomes "+30", while "-60" stays.
                        if (((valueDescriptor).getType() == StateDataTypeEnum.DATE)) {
                            (valueDescriptor).setValue(year + "-" + month + "-" + dayInMonth, true);
                        } else {
                            (valueDescriptor).setValue(year + "-" + month + "-" + dayInMonth + " " + hour + ":" + (minute.length() < 2 ? "0" + minute : minute) + ":" + (second.length() < 2 ? "0" + second : second) + "." + milliSecond + " " + (gmTOffsetInMinute.substring(0, 1).equals("-") || gmTOffsetInMinute.substring(0, 1).equals("+") ? gmTOffsetInMinute : "+" + gmTOffsetInMinute), true);
                        }
                    }
                    // the parser already stands on the tag's content
                    continue;
                // Closing items ends item mode; a closing return also ends this element.
                case XmlPullParser.END_TAG:
                    if (parser.getName() != null && parser.getName().equals("items")) {
                        inItems = false;
                    }
                    if (parser.getName() != null && parser.getName().equals("return")) {
                        // stop on the closing return tag without moving past it
                        continua = false;
                        continue;
                    }
                    break;
            }

            // Runs for every event except start tags and the closing return tag.
            parser.next();
        }

        return valueDescriptor;
    }
}
