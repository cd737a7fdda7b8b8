/*
 * Takes the text at the parser's current position as the template, without advancing the parser.
 */
package com.belritix.designstudiolib.core.data.device.request;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetTemplateParser extends SingleReturnParser<String> {

    @Override
    public String read(XmlPullParser xml) throws XmlPullParserException,
            IOException {
        // This is null when the current event is a tag.
        return xml.getText();
    }
}
