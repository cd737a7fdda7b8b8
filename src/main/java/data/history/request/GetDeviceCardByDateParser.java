/*
 * Turns the XML body of a device-card-by-date reply into a HistoryCardDescriptor. It reads a
 * device key and four dates, plus lines that hold card elements, each of which holds value
 * records. One loop walks the pull events: start tags create objects and fill their fields, while
 * end tags of container and date elements hand the finished object to its parent. Integer flags
 * record which container and date are open, and a single shared date plus the current line,
 * element and value are reused. Nesting therefore decides where repeated tag names such as
 * start_date and label land.
 */
package data.history.request;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;

import model.core.MonthEnum;
import model.core.ZonedDateDescriptor;
import model.history.CardElementTypeEnum;
import model.history.GranularityEnum;
import model.history.HistoryCardDescriptor;
import model.history.HistoryCardElementDescriptor;
import model.history.HistoryCardLineDescriptor;
import model.history.HistoryDescriptor;
import model.state.StateDataTypeEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetDeviceCardByDateParser extends SingleReturnParser<HistoryCardDescriptor>
{
    @Override
    public HistoryCardDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        HistoryCardDescriptor           result;

        result = new HistoryCardDescriptor();

        // The flags record which enclosing element is currently open, so that
        // shared child tags (dates, label) are routed to the right object.
        ArrayList<HistoryCardLineDescriptor>    lines = new ArrayList<HistoryCardLineDescriptor>();
        int                                     linesFlag = 0;
        HistoryCardLineDescriptor               line = null;
        
        // elements and values are recreated at each lines and elements start tag, so every line
        // and every element owns its own fresh list.
        ArrayList<HistoryCardElementDescriptor> elements = null;
        int                                     elementsFlag = 0;
        HistoryCardElementDescriptor            element = null;
        
        ArrayList<HistoryDescriptor>            values = null;
        int                                     valuesFlag = 0;
        HistoryDescriptor                       value = null;

        int                                     firstDateFlag = 0;
        int                                     lastDateFlag = 0;
        int                                     associatedDateFlag = 0;
        int                                     endDateFlag = 0;
        int                                     valueStartDateFlag = 0;
        int                                     startDateFlag = 0;
        // Only one date is built at a time. It is replaced at each date start tag and stored by
        // whichever date flag is still set when its end tag arrives.
        ZonedDateDescriptor                     date = null;

        // Ends on the closing return tag in any case, leaving the parser positioned there.
        while ((parser.getEventType() != XmlPullParser.END_TAG) ||
            (!parser.getName().equalsIgnoreCase("return")))
        {
            // End tags are handled here without advancing. The switch below then falls to its
            // default branch, which steps past the end tag.
            if (parser.getEventType() == XmlPullParser.END_TAG)
            {
                String                          name = parser.getName();
                
                if (name != null)
                {
                    // Top-level dates are tested before value dates, so a start_date end tag goes
                    // to the card while startDateFlag is set and to the current value otherwise.
                    if ((endDateFlag != 0) &&
                        (parser.getName().equals("end_date")))
                    {
                        endDateFlag = 0;
                        result.setEnd_date(date);
                    }
                    else if ((firstDateFlag != 0) &&
                        (parser.getName().equals("first_date")))
                    {
                        firstDateFlag = 0;
                        result.setFirst_date(date);
                    }
                    else if ((lastDateFlag != 0) &&
                        (parser.getName().equals("last_date")))
                    {
                        lastDateFlag = 0;
                        result.setLast_date(date);
                    }
                    else if ((startDateFlag != 0) &&
                        (parser.getName().equals("start_date")))
                    {
                        startDateFlag = 0;
                        result.setStart_date(date);
                    }
                    else if ((valueStartDateFlag != 0) &&
                        (parser.getName().equals("start_date")))
                    {
                        valueStartDateFlag = 0;
                        value.setStart_date(date);
                    }
                    else if ((associatedDateFlag != 0) &&
                            (parser.getName().equals("associated_date")))
                    {
                        associatedDateFlag = 0;
                        value.setAssociated_date(date);
                    }
                    else if ((linesFlag != 0) &&
                        (parser.getName().equals("lines")))
                    {
                        // Closing a line attaches the element list gathered since its start tag
                        // and appends the line. A following lines sibling then begins a new line
                        // with a new list.
                        linesFlag = 0;
                        line.setElements(elements);
                        lines.add(line);
                    }
                    else if ((elementsFlag != 0) &&
                        (parser.getName().equals("elements")))
                    {
                        // Closing an element attaches its value list and appends it to the current
                        // line's element list.
                        elementsFlag = 0;
                        element.setValues(values);
                        elements.add(element);
                    }
                    else if ((valuesFlag != 0) &&
                        (parser.getName().equals("values")))
                    {
                        // Each closed values element adds one HistoryDescriptor to the current
                        // element's list. That list is attached to the element when the element
                        // closes.
                        valuesFlag = 0;
                        values.add(value);
                    }
                }
            }
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                {
                    String                  name = parser.getName();
                    // For leaf tags this single step lands on the text. For container tags it
                    // lands on the next event, which the next loop pass handles itself, so a
                    // nested start tag is never skipped.
                    parser.next();

                    // Order matters here. Top-level date tags and their parts are matched before
                    // lines. Inside lines, the element branch is checked before the line-level
                    // label, so label goes to the element while one is open and to the line
                    // otherwise.
                    if (name.equals("device_key"))
                    {
                        result.setDevice_key(parser.getText());
                    }
                    else if (name.equals("end_date"))
                    {
                        date = new ZonedDateDescriptor();
                        endDateFlag = 1;
                    }
                    else if (name.equals("first_date"))
                    {
                        date = new ZonedDateDescriptor();
                        firstDateFlag = 1;
                    }
                    else if (name.equals("last_date"))
                    {
                        date = new ZonedDateDescriptor();
                        lastDateFlag = 1;
                    }
                    else if ((valuesFlag == 0) && 
                        (name.equals("start_date")))
                    {
                        date = new ZonedDateDescriptor();
                        startDateFlag = 1;
                    }
                    else if ((endDateFlag != 0) ||
                         (firstDateFlag != 0) ||
                         (lastDateFlag != 0) ||
                         (startDateFlag != 0))
                    {
                        // Date parts go through Integer.parseInt, so non-numeric text throws
                        // NumberFormatException out of read. month is converted to MonthEnum
                        // through EnumHelper.
                        if (name.equals("dayInMonth"))
                            date.setDayInMonth(Integer.parseInt(parser.getText()));
                        else if (name.equals("GMTOffsetInMinute"))
                            date.setGMTOffsetInMinute(Integer.parseInt(parser.getText()));
                        else if (name.equals("hour"))
                            date.setHour(Integer.parseInt(parser.getText()));
                        else if (name.equals("milliSecond"))
                            date.setMilliSecond(Integer.parseInt(parser.getText()));
                        else if (name.equals("minute"))
                            date.setMinute(Integer.parseInt(parser.getText()));
                        else if (name.equals("month"))
                            date.setMonth(EnumHelper.<MonthEnum>getEnumFromString(MonthEnum.class,
                                parser.getText()));
                        else if (name.equals("second"))
                            date.setSecond(Integer.parseInt(parser.getText()));
                        else if (name.equals("year"))
                            date.setYear(Integer.parseInt(parser.getText()));
                    }
                    else if (name.equals("lines"))
                    {
                        // Each lines start tag creates a fresh line and an empty element list for
                        // it.
                        linesFlag = 1;
                        line = new HistoryCardLineDescriptor();
                        elements = new ArrayList<>();
                    }
                    else if (linesFlag != 0)
                    {
                        if (name.equals("dtyp"))
                            line.setDtyp(EnumHelper.<CardElementTypeEnum>getEnumFromString(CardElementTypeEnum.class, parser.getText()));
                        else if (name.equals("elements"))
                        {
                            // Each elements start tag creates a fresh element and an empty value
                            // list for it.
                            elementsFlag = 1;
                            element = new HistoryCardElementDescriptor();
                            values = new ArrayList<>();
                        }
                        else if (elementsFlag != 0)
                        {
                            // prop_numr is parsed with Integer.parseInt, so it must be numeric
                            // text. granularity and type are converted to their enums through
                            // EnumHelper.
                            if (name.equals("granularity"))
                                element.setGranularity(EnumHelper.<GranularityEnum>getEnumFromString(GranularityEnum.class, parser.getText()));
                            else if (name.equals("label"))
                                element.setLabel(parser.getText());
                            else if (name.equals("method_clsid"))
                                element.setMethod_clsid(parser.getText());
                            else if (name.equals("prop_clsid"))
                                element.setProp_clsid(parser.getText());
                            else if (name.equals("prop_numr"))
                                element.setProp_numr(Integer.parseInt(parser.getText()));
                            else if (name.equals("type"))
                                element.setType(EnumHelper.<StateDataTypeEnum>getEnumFromString(StateDataTypeEnum.class, parser.getText()));
                            else if (name.equals("unit_clsid"))
                                element.setUnit_clsid(parser.getText());
                            else if (name.equals("unit_label"))
                                element.setUnit_label(parser.getText());
                            else if (name.equals("values"))
                            {
                                // Example: the fragment values containing duration 60 and value
                                // 21.5, read inside an open element, sets duration 60L and value
                                // text 21.5. At the values end tag, that record is added to the
                                // element's list.
                                valuesFlag = 1;
                                value = new HistoryDescriptor();
                            }
                            else if (valuesFlag != 0)
                            {
                                if (name.equals("associated_date"))
                                {
                                    // Value dates reuse the shared date object, and the end-tag
                                    // branches store it into the current value.
                                    date = new ZonedDateDescriptor();
                                    associatedDateFlag = 1;
                                }
                                else if (name.equals("start_date"))
                                {
                                    date = new ZonedDateDescriptor();
                                    valueStartDateFlag = 1;
                                }
                                else if ((associatedDateFlag != 0) ||
                                    (valueStartDateFlag != 0))
                                {
                                    if (name.equals("dayInMonth"))
                                        date.setDayInMonth(Integer.parseInt(parser.getText()));
                                    else if (name.equals("GMTOffsetInMinute"))
                                        date.setGMTOffsetInMinute(Integer.parseInt(parser.getText()));
                                    else if (name.equals("hour"))
                                        date.setHour(Integer.parseInt(parser.getText()));
                                    else if (name.equals("milliSecond"))
                                        date.setMilliSecond(Integer.parseInt(parser.getText()));
                                    else if (name.equals("minute"))
                                        date.setMinute(Integer.parseInt(parser.getText()));
                                    else if (name.equals("month"))
                                        date.setMonth(EnumHelper.<MonthEnum>getEnumFromString(MonthEnum.class, parser.getText()));
                                    else if (name.equals("second"))
                                        date.setSecond(Integer.parseInt(parser.getText()));
                                    else if (name.equals("year"))
                                        date.setYear(Integer.parseInt(parser.getText()));
                                }
                                else if (name.equals("duration"))
                                {
                                    // duration is parsed as a long, so non-numeric text throws
                                    // NumberFormatException.
                                    value.setDuration(Long.parseLong(parser.getText()));
                                }
                                else if (name.equals("value"))
                                    value.setValue(parser.getText());
                            }
                        }
                        else if (name.equals("label"))
                            line.setLabel(parser.getText());
                    }
                    break;
                }
                default:
                {
                    parser.next();
                    break;
                }
            }
        }
        // The line list is attached once, at the end. A reply without any lines tag gives the card
        // an empty list.
        result.setLines(lines);
        
        return result;
    }

}
