/*
 * Builds one alarm history descriptor from each return element of the history-list reply, and
 * WSGetAlarmHistoryObjectListRequest uses it as its parser. Text fields are copied as they are,
 * the timestamp is parsed as a long, and every zones element is passed to addZone, so a single
 * entry may carry several zones.
 */
package data.protection.tyxalplus.request;

import android.util.Log;

import java.io.IOException;

import model.protection.tyxalplus.XxdAlarmHistoryDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAlarmHistoryObjectListParser extends MultipleReturnParser<XxdAlarmHistoryDescriptor> {

    @Override
    public XxdAlarmHistoryDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        // A new descriptor is made per element, so zones from one entry never reach the next.
        XxdAlarmHistoryDescriptor history = new XxdAlarmHistoryDescriptor();

        // Read child elements until the closing "return" tag
        while(parser.getEventType() != XmlPullParser.END_TAG || parser.getName().equalsIgnoreCase("return") == false)
        {
            if(parser.getEventType() == XmlPullParser.START_TAG) {

                String name = parser.getName();
                // Advances onto the text node that holds the element's value.
                parser.next();

                if(name.equals("label")){
                    history.setLabel(parser.getText());
                } else
                if(name.equals("originatorId")){
                    history.setOriginatorId(parser.getText());
                } else
                if(name.equals("originatorName")){
                    history.setOriginatorName(parser.getText());
                } else
                if(name.equals("originatorType")){
                    history.setOriginatorType(parser.getText());
                } else
                if(name.equals("timestamp")){
                    // A malformed timestamp, for example text abc, is logged and skipped. The
                    // entry keeps its initial timestamp and the rest of the list still parses.
                    try {
                        history.setTimestamp(Long.parseLong(parser.getText()));
                    } catch (NumberFormatException e) {
                        Log.e("LD_TAG","GetAlarmHistoryObjectListParser::timestamp=" + parser.getText(), e);
                    }
                } else
                if(name.equals("zones")){
                    // addZone is called once for each zones element, so two such elements pass
                    // both texts in document order.
                    history.addZone(parser.getText());
                }

            } else {
                parser.next();
            }
        }

        return history;
    }
}
