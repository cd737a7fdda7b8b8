/*
 * Reads one UnitDescriptor from an XML pull stream until the closing return tag. It keeps the text
 * of clsid and label children and walks over every other event, acting as the per-item reader for
 * the MultipleReturnParser base.
 */
package data.history.request;

import java.io.IOException;

import model.history.UnitDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetAllUnitObjectListParser extends MultipleReturnParser<UnitDescriptor>
{
    @Override
    public UnitDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException
    {
        UnitDescriptor                  element = new UnitDescriptor();
        
        // The loop ends on an end tag named return in any letter case, so the parser is left
        // sitting on that tag.
        while ((parser.getEventType() != XmlPullParser.END_TAG) ||
            (!parser.getName().equalsIgnoreCase("return")))
        {
            switch (parser.getEventType())
            {
                case XmlPullParser.START_TAG:
                {
                    String                  name = parser.getName();
                    // One step moves onto the tag's text, which the setters below read. The next
                    // pass's default branch then steps past that text.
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
