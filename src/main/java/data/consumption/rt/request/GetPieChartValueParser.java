/*
 * Reads a pie-chart reply from an XmlPullParser into a PieChartValueDescriptor. Outside a date
 * element, the text of each of seven category tags (cold, cooling, domestic_hot_water, heating,
 * hot, plug, undetermined) is parsed as a double and set on the matching field. Inside a date
 * element, dayInMonth, month and year fill an LdDateDescriptor that is stored when the date end
 * tag is reached. read loops until the end tag named return, compared without case; all other tag
 * names must match exactly.
 */
package data.consumption.rt.request;

import helpers.EnumHelper;

import java.io.IOException;

import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.PieChartValueDescriptor;
import model.core.MonthEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetPieChartValueParser extends SingleReturnParser<PieChartValueDescriptor> {
    public GetPieChartValueParser() {

    }

    @Override
    public PieChartValueDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        PieChartValueDescriptor valueDescriptor = new PieChartValueDescriptor();

        boolean isWithinDate = false;
        LdDateDescriptor date = null;

        while (true) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))
                break;

            // Handled before the start-tag case so the date is stored and the flag cleared as soon
            // as the date end tag is seen. Without a date element setDate is never called, and a
            // second one replaces the first.
            if (parser.getEventType() == XmlPullParser.END_TAG &&
                    parser.getName() != null &&
                    parser.getName().equals("date")) {
                valueDescriptor.setDate(date);
                isWithinDate = false;
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Advances to the element's content before its text is read; for date itself this
                // lands on its first child or on whitespace, which the next loop pass handles.
                parser.next();

                if (tag.equals("date")) {
                    date = new LdDateDescriptor();
                    isWithinDate = true;
                } else {
                    // Example: <date><dayInMonth>3</dayInMonth></date><heating>12.5</heating> sets
                    // day 3 on the date, then heating to 12.5. A category tag inside the date
                    // block would be ignored.
                    if (isWithinDate && date != null) {
                        if (tag.equals("dayInMonth")) {
                            int _dayInMonth = Integer.parseInt(parser.getText());
                            date.setDayInMonth(_dayInMonth);
                        } else if (tag.equals("month")) {
                            MonthEnum _month = EnumHelper.getEnumFromString(MonthEnum.class, parser.getText());
                            date.setMonth(_month);
                        } else if (tag.equals("year")) {
                            int _year = Integer.parseInt(parser.getText());
                            date.setYear(_year);
                        }
                    } // End isWithinDate
                    else {
                        if (tag.equals("cold")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setCold(_value);
                        } else if (tag.equals("cooling")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setCooling(_value);
                        } else if (tag.equals("domestic_hot_water")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setDomestic_hot_water(_value);
                        } else if (tag.equals("heating")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setHeating(_value);
                        } else if (tag.equals("hot")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setHot(_value);
                        } else if (tag.equals("plug")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setPlug(_value);
                        } else if (tag.equals("undetermined")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setUndetermined(_value);
                        }
                    }
                }
            } else
                parser.next();
        }

        return valueDescriptor;
    }
}
