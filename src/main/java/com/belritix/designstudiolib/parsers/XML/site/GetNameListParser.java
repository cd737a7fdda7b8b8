/*
 * Builds a SiteDescriptor for each return element from the child text for currency, the deft flag,
 * label, order_view, picture_key, site_key and the date and time formats.
 */
package com.belritix.designstudiolib.parsers.XML.site;

import java.io.IOException;

import model.site.SiteDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetNameListParser extends MultipleReturnParser<SiteDescriptor> {
    @Override
    public SiteDescriptor readElement(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        SiteDescriptor siteDescriptor = new SiteDescriptor();
        // Because the parser advances before the test, the first event examined is the one after
        // wherever the caller left the parser.
        while(parser.next() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {
            if(parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String tag = parser.getName();
            parser.next();
            // Tags are matched by exact case. dateFormat and timeFormat are camel case while the
            // other tags are lower case with underscores, so a tag spelled site_Key would be
            // ignored.
            if(tag.equals("currency"))
                siteDescriptor.setCurrency(parser.getText());
            else if(tag.equals("deft"))
                siteDescriptor.setDeft(Boolean.parseBoolean(parser.getText()));
            else if(tag.equals("label"))
                siteDescriptor.setLabel(parser.getText());
            else if(tag.equals("order_view"))
                siteDescriptor.setOrder_view(Integer.parseInt(parser.getText()));
            else if(tag.equals("picture_key"))
                siteDescriptor.setPicture_key(parser.getText());
            else if(tag.equals("site_key"))
                siteDescriptor.setSite_key(parser.getText());
            else if(tag.equals("dateFormat"))
                siteDescriptor.setDateFormat(parser.getText());
            else if(tag.equals("timeFormat"))
                siteDescriptor.setTimeFormat(parser.getText());
        }
        return siteDescriptor;
    }
}
