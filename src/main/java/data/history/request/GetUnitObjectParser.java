/*
 * Reads a single UnitDescriptor from the pull stream until the closing return tag. It keeps the
 * text of clsid and label tags and walks over every other event, mirroring the list parser's
 * per-item reader for the single-result base.
 */
package data.history.request;

import java.io.IOException;

import model.history.UnitDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetUnitObjectParser extends SingleReturnParser<UnitDescriptor>
{
    @Override
    public UnitDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        UnitDescriptor                  element = new UnitDescriptor();
        
        while ((parser.getEventType() != XmlPullParser.END_TAG) ||
            (!parser.getName().equalsIgnoreCase("return")))
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                {
                    String                  name = parser.getName();
                    // One step moves onto the text content, and the loop's default branch later
                    // steps past it. Tags that are not recognised are simply walked over this way.
                    parser.next();

                    if (name.equals("clsid"))
                    {
                        element.setClsid(parser.getText());
                    }
                    else if (name.equals("label"))
                    {
                        element.setLabel(parser.getText());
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

        return element;
    }

}
