/*
 * Reads a histogram reply from an XmlPullParser into a HistogramValueDescriptor. The non-blank
 * text of each values element is appended as a double. The dayInMonth, month and year found inside
 * a date element are gathered into an LdDateDescriptor that is stored on the result. read steps
 * one event at a time and stops at the end tag named return, compared without case, so the parser
 * must be positioned before that tag.
 */
package data.consumption.rt.request;

import helpers.EnumHelper;

import java.io.IOException;

import model.consumption.rt.HistogramValueDescriptor;
import model.consumption.rt.LdDateDescriptor;
import model.core.MonthEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetHistogramValueParser extends SingleReturnParser<HistogramValueDescriptor> {
    public GetHistogramValueParser() {

    }

    @Override
    public HistogramValueDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        HistogramValueDescriptor histogramValueDescriptor = new HistogramValueDescriptor();

        // Name of the most recent start tag; it is not cleared at end tags, which is why text
        // events that are only whitespace are skipped below.
        String tag              = null;
        boolean isWithinDate    = false;
        LdDateDescriptor date   = null;

        while(true) {
            if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))
                break;

            // Checked before the start-tag case so the date built inside the element is stored as
            // soon as its closing tag is seen; a later date element replaces it.
            if(parser.getEventType() == XmlPullParser.END_TAG    &&
               parser.getName()      != null                  &&
               parser.getName().equals("date")) {
                histogramValueDescriptor.setDate(date);
                isWithinDate = false;
            }

            if(parser.getEventType() == XmlPullParser.START_TAG) {
                tag = parser.getName();

                if(tag.equals("date")) {
                    date = new LdDateDescriptor();
                    isWithinDate = true;
                }
            }

            if(parser.getEventType() == XmlPullParser.TEXT) {
                if(tag != null && !parser.isWhitespace()) {
                    if(isWithinDate && date != null) {
                        if (tag.equals("dayInMonth")) {
                            int _dayInMonth = Integer.parseInt(parser.getText());
                            date.setDayInMonth(_dayInMonth);
                        }
                        else if (tag.equals("month")) {
                            MonthEnum _month = EnumHelper.getEnumFromString(MonthEnum.class, parser.getText());
                            date.setMonth(_month);
                        }
                        else if (tag.equals("year")) {
                            int _year = Integer.parseInt(parser.getText());
                            date.setYear(_year);
                        }
                    } // End isWithinDate
                    else {
                        // A values element inside a date block is ignored. Example:
                        // <values>1.5</values><values>2</values> outside any date adds 1.5 and
                        // then 2.0, in that order.
                        if (tag.equals("values")) {
                            double value = Double.parseDouble(parser.getText());
                            histogramValueDescriptor.addValue(value);
                        }
                    }
                }
            }

            parser.next();
        }

        return histogramValueDescriptor;
    }
}
