/*
 * Reads the page-description reply from an XmlPullParser into an RtPageDescriptor that holds three
 * enum lists. Each chart_types, types and instant_types element is converted with EnumHelper and
 * appended to its own list. read loops until the end tag named return and skips any other tag.
 */
package data.consumption.rt.request;

import helpers.EnumHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.consumption.rt.ChartTypeEnum;
import model.consumption.rt.InstantTypeEnum;
import model.consumption.rt.RtDataTypeEnum;
import model.consumption.rt.RtPageDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetRTPageDescriptorParser extends SingleReturnParser<RtPageDescriptor> {
    public GetRTPageDescriptorParser() {

    }

    @Override
    public RtPageDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {
        RtPageDescriptor descriptor     = new RtPageDescriptor();

        ArrayList<RtDataTypeEnum> types      = new ArrayList<>();
        ArrayList<ChartTypeEnum> chart_types = new ArrayList<>();
        ArrayList<InstantTypeEnum> inst_types = new ArrayList<>();

        while(true) {
            if(parser.getEventType() == XmlPullParser.END_TAG && parser.getName().equalsIgnoreCase("return"))
                break;

            if(parser.getEventType() == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Steps to the element's text; the loop re-examines the event reached, so a
                // following start tag is not skipped.
                parser.next();

                if (tag.equals("chart_types")) {
                    ChartTypeEnum _chart_type = EnumHelper.getEnumFromString(ChartTypeEnum.class, parser.getText());
                    chart_types.add(_chart_type);
                }
                else if (tag.equals("types")) {
                    RtDataTypeEnum _type = EnumHelper.getEnumFromString(RtDataTypeEnum.class, parser.getText());
                    types.add(_type);
                }
                else if (tag.equals("instant_types")) {
                    InstantTypeEnum _inst_type = EnumHelper.getEnumFromString(InstantTypeEnum.class, parser.getText());
                    inst_types.add(_inst_type);
                }
            }
            else
                parser.next();
        }

        // The lists are attached only after the loop, in document order with duplicates kept. With
        // no matching elements, each list is set empty rather than null. Two types elements, for
        // example, yield a two-entry types list in the order read.
        descriptor.setChart_types(chart_types);
        descriptor.setTypes(types);
        descriptor.setInstant_types(inst_types);

        return descriptor;
    }
}
