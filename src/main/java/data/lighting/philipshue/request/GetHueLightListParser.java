/*
 * Maps the XML of one returned light onto a HueLightDescriptor, reading pull-parser events up to
 * the closing return tag. There is no nesting state: each text event is matched against the name
 * of the last opened tag and copied into the matching field. Tags it does not recognise are
 * skipped.
 */
package data.lighting.philipshue.request;

import java.io.IOException;

import model.lighting.philipshue.HueLightDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetHueLightListParser extends MultipleReturnParser<HueLightDescriptor> {

    public GetHueLightListParser() {

        super();

    } // Constructor



    @Override
    public HueLightDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        HueLightDescriptor elem = new HueLightDescriptor();
        String             name = null;

        // The loop ends on an END_TAG named return, in any letter case. The parser stays on that
        // tag, because next is not called on the way out.
        while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {

            // Closing tags do not reset name, so text is always credited to the most recent start
            // tag. Whitespace text is skipped by the condition below.
            if(parser.getEventType() == XmlPullParser.START_TAG)
                name = parser.getName();

            else if(parser.getEventType() == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {

                // Example:
                // <id>7</id><supportsColor>TRUE</supportsColor><supportsBrightness>yes</supportsBrightness>
                // gives id 7, supportsColor true and supportsBrightness false, since parseBoolean
                // accepts only true.
                if(     name.equals("id"))
                    elem.setId(parser.getText());

                else if(name.equals("device_key"))
                    elem.setDevice_key(parser.getText());

                else if(name.equals("model"))
                    elem.setModel(parser.getText());

                else if(name.equals("name"))
                    elem.setName(parser.getText());

                else if(name.equals("supportsBrightness"))
                    elem.setSupportsBrightness(Boolean.parseBoolean(parser.getText()));

                else if(name.equals("supportsColor"))
                    elem.setSupportsColor(Boolean.parseBoolean(parser.getText()));

                else if(name.equals("supportsColorTemperature"))
                    elem.setSupportsColorTemperature(Boolean.parseBoolean(parser.getText()));

            }

            parser.next();

        }

        // Fields with no matching tag keep the values from the HueLightDescriptor constructor.
        return elem;

    } // readElement(...)



} // class GetHueLightListParser
