/*
 * Reads a total-value reply from an XmlPullParser into a TotalValueDescriptor. The reply carries
 * two numbers, value and value_reset, and two date blocks, date and date_reset. The dayInMonth,
 * month and year of each block fill a separate LdDateDescriptor that is stored when its end tag is
 * reached. read loops until the end tag named return, compared without case, and matches all other
 * tag names exactly.
 */
package data.consumption.rt.request;

import helpers.EnumHelper;

import java.io.IOException;

import model.consumption.rt.LdDateDescriptor;
import model.consumption.rt.TotalValueDescriptor;
import model.core.MonthEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetTotalValueParser extends SingleReturnParser<TotalValueDescriptor> {
    public GetTotalValueParser() {

    }

    @Override
    public TotalValueDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        TotalValueDescriptor valueDescriptor = new TotalValueDescriptor();

        boolean isWithinDate = false;
        // Each date block has its own flag and descriptor, so the shared child tag names can be
        // routed to the right date.
        boolean isWithinDateReset = false;
        LdDateDescriptor date = null;
        LdDateDescriptor date_reset = null;

        while (true) {
            if (parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))
                break;

            // Runs before the start-tag case so each date is stored as soon as its block closes; a
            // block that never appears leaves the matching setter uncalled.
            if (parser.getEventType() == XmlPullParser.END_TAG &&
                    parser.getName() != null) {
                    if(parser.getName().equals("date")) {
                        valueDescriptor.setDate(date);
                        isWithinDate = false;
                    }
                    else if(parser.getName().equals("date_reset")) {
                        valueDescriptor.setDate_reset(date_reset);
                        isWithinDateReset = false;
                    }
            }

            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Moves to the content so getText reads the element's text; for a date tag this
                // reaches its first child, which is handled on the next pass.
                parser.next();

                if (tag.equals("date")) {
                    date = new LdDateDescriptor();
                    isWithinDate = true;
                } else if (tag.equals("date_reset")) {
                    date_reset = new LdDateDescriptor();
                    isWithinDateReset = true;
                } else {
                    // Tested before the date_reset branch, so while both flags are set the child
                    // tags fill date, not date_reset.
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
                    else if (isWithinDateReset && date_reset != null) {
                        if (tag.equals("dayInMonth")) {
                            int _dayInMonth = Integer.parseInt(parser.getText());
                            date_reset.setDayInMonth(_dayInMonth);
                        } else if (tag.equals("month")) {
                            MonthEnum _month = EnumHelper.getEnumFromString(MonthEnum.class, parser.getText());
                            date_reset.setMonth(_month);
                        } else if (tag.equals("year")) {
                            int _year = Integer.parseInt(parser.getText());
                            date_reset.setYear(_year);
                        }
                    }
                    else {
                        // Example:
                        // <value>4.5</value><date_reset><dayInMonth>1</dayInMonth></date_reset><value_reset>0.5</value_reset>
                        // sets value 4.5, then a reset date with day 1, then value_reset 0.5.
                        if (tag.equals("value")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setValue(_value);
                        } else if (tag.equals("value_reset")) {
                            double _value = Double.parseDouble(parser.getText());
                            valueDescriptor.setValue_reset(_value);
                        }
                    }
                }
            } else
                parser.next();
        }

        return valueDescriptor;
    }
}
