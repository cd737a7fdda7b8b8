/*
 * Returns the text at the parser's current event as the category label, without advancing the
 * parser.
 */
package com.belritix.designstudiolib.core.data.device.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetCategoryLabelParser extends SingleReturnParser<String> {
    @Override
    public String read(XmlPullParser xmlpp) throws XmlPullParserException, IOException{
        return xmlpp.getText();
    }
}
