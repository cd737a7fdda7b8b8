/*
 * Reads the single return element of the fault-statistics reply into one descriptor that holds
 * five integer counters, and WSGetAlarmFaultsStatisticsRequest installs it as its parser. The loop
 * walks events until the closing return tag and sets the counter that matches each known child
 * name.
 */
package data.protection.tyxalplus.request;

import java.io.IOException;

import model.protection.tyxalplus.XxdAlarmFaultsStatisticsDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetAlarmFaultsStatisticsParser extends SingleReturnParser<XxdAlarmFaultsStatisticsDescriptor> {

    @Override
    public XxdAlarmFaultsStatisticsDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A counter absent from the reply keeps the value the new descriptor gave it.
        XxdAlarmFaultsStatisticsDescriptor stats = new XxdAlarmFaultsStatisticsDescriptor();


        // Read child elements until the closing "return" tag
        while(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("return") == false)
        {
            // Events that are not start tags only advance the parser, so every pass makes
            // progress.
            if(parser.getEventType() == XmlPullParser.START_TAG) {

                String name = parser.getName();
                // Moves onto the element's text so that getText returns its digits.
                parser.next();

                if(name.equals("inhibitions")){
                    // Integer.parseInt turns text 3 into 3, but empty or non-numeric text throws
                    // NumberFormatException, which is not caught inside read.
                    stats.setInhibitions(Integer.parseInt(parser.getText()));
                } else
                if(name.equals("openEntrance")){
                    stats.setOpenEntrance(Integer.parseInt(parser.getText()));
                } else
                if(name.equals("others")){
                    stats.setOthers(Integer.parseInt(parser.getText()));
                } else
                if(name.equals("selfProtection")){
                    stats.setSelfProtection(Integer.parseInt(parser.getText()));
                } else
                if(name.equals("unacknowledgedEvents")){
                    stats.setUnacknowledgedEvents(Integer.parseInt(parser.getText()));
                }

            } else {
                parser.next();
            }
        }

        return stats;
    }
}
