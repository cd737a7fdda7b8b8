/*
 * Turns the text at the parser's current position into an XxdAccessLevelEnum through EnumHelper.
 * Unlike the other parsers, it reads one value and walks no child elements.
 */
package data.protection.tyxalplus.request;

import helpers.EnumHelper;

import java.io.IOException;

import model.protection.tyxalplus.XxdAccessLevelEnum;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetXxdAccessLevelParser extends SingleReturnParser<XxdAccessLevelEnum> {

    @Override
    public XxdAccessLevelEnum read(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        String value = parser.getText();

        return EnumHelper.getEnumFromString(XxdAccessLevelEnum.class, value);
    }
}
