/*
 * Turns the XML of one returned scene into a HueSceneDescriptor with its lights and its transition
 * time. The loop reads pull-parser events up to the closing return tag. The inLight flag sends id
 * and name text either to the light currently open or to the scene, because the two share tag
 * names. Each light is added to the list when its lights element closes.
 */
package data.lighting.philipshue.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.lighting.philipshue.HueLightDescriptor;
import model.lighting.philipshue.HueSceneDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetHueSceneListParser extends MultipleReturnParser<HueSceneDescriptor> {

    public GetHueSceneListParser() {

        super();

    } // Constructor



    @Override
    public HueSceneDescriptor readElement(XmlPullParser parser) throws XmlPullParserException, IOException {

        HueSceneDescriptor       elem        = new HueSceneDescriptor();
        List<HueLightDescriptor> lights      = new ArrayList<>();
        HueLightDescriptor       light       = null;
        String                   name        = null;
        boolean                  inLight     = false;

        // Stops at an END_TAG named return, in any letter case. The parser is left on that tag,
        // because next is not called after the loop ends.
        while(parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equalsIgnoreCase("return")) {

            if (parser.getEventType() == XmlPullParser.END_TAG) {

                // Closing a lights element stores the light that was being filled and returns to
                // scene level. The next id or name text then goes to the scene again.
                if (inLight && parser.getName().equalsIgnoreCase("lights")) {

                    if (light != null)
                        lights.add(light);
                    light   = null;
                    inLight = false;

                }

            }

            else if(parser.getEventType() == XmlPullParser.START_TAG) {

                // Kept after the tag closes, so each non-whitespace text event is matched against
                // the most recent start tag.
                name = parser.getName();

                if(name.equals("lights")) {

                    inLight = true;
                    light   = new HueLightDescriptor();

                }

            }

            else if(parser.getEventType() == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {

                // Example:
                // <id>s1</id><transitionTime>4</transitionTime><lights><id>2</id></lights> gives
                // scene s1 with transition time 4 and one light with id 2.
                if(inLight) {

                    // Inside a lights element only light fields are set, and transitionTime text
                    // there is ignored. The flags use parseBoolean, so only true, in any letter
                    // case, gives true.
                    if(name.equals("id"))
                        light.setId(parser.getText());

                    else if(name.equals("device_key"))
                        light.setDevice_key(parser.getText());

                    else if(name.equals("model"))
                        light.setModel(parser.getText());

                    else if(name.equals("name"))
                        light.setName(parser.getText());

                    else if(name.equals("supportsBrightness"))
                        light.setSupportsBrightness(Boolean.parseBoolean(parser.getText()));

                    else if(name.equals("supportsColor"))
                        light.setSupportsColor(Boolean.parseBoolean(parser.getText()));

                    else if(name.equals("supportsColorTemperature"))
                        light.setSupportsColorTemperature(Boolean.parseBoolean(parser.getText()));

                }

                else {

                    if(name.equals("id"))
                        elem.setId(parser.getText());

                    else if(name.equals("name"))
                        elem.setName(parser.getText());

                    else if(name.equals("transitionTime")) {

                        try {
                            // Text such as fast, 1.5 or a number beyond the int range throws
                            // NumberFormatException, which is swallowed. The descriptor then keeps
                            // its previous transition time.
                            elem.setTransitionTime(Integer.parseInt(parser.getText()));
                        }

                        catch(NumberFormatException e) {}

                    }

                }

            }

            parser.next();

        }

        // Lights are attached in document order. A scene with no lights elements receives an empty
        // list.
        elem.setLights(lights);

        return elem;

    } // readElement(...)



} // class GetHueSceneListParser
