/*
 * Reads one category descriptor from a web-service reply, starting inside its return element and
 * stopping at the matching end tag. Each recognized start tag is followed by a single call to
 * next. The text event reached then fills the matching field of a fresh CategoryDeviceDescriptor.
 * Every other event is stepped over one at a time.
 */
package data.device.request;

import java.io.IOException;

import model.device.CategoryDeviceDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetCategoryDescriptorParser extends SingleReturnParser<CategoryDeviceDescriptor> {

    @Override
    public CategoryDeviceDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {

        CategoryDeviceDescriptor result = new CategoryDeviceDescriptor();

        // The closing return tag is matched ignoring case, but the field tags below need an exact
        // match.
        while(parser.getEventType() != XmlPullParser.END_TAG ||
                !parser.getName().equalsIgnoreCase("return") ){

            if(parser.getEventType() == XmlPullParser.START_TAG){

                String tagname = parser.getName();
                parser.next();

                if(tagname.equals("activated")){
                    // Only the text "true", in any case, sets the flag; any other text gives
                    // false.
                    result.setActivate(Boolean.parseBoolean(parser.getText()));
                }else if(tagname.equals("catg_clsid")){
                    result.setCatg_clsid_cdata(parser.getText());
                }else if(tagname.equals("device_count")){
                    // Non-numeric text makes Integer.parseInt throw NumberFormatException out of
                    // read, so no descriptor is returned.
                    result.setDevice_count(Integer.parseInt(parser.getText()));
                }else if(tagname.equals("device_with_actions_count")){
                    result.setDevice_with_actions_count(Integer.parseInt(parser.getText()));
                }else if(tagname.equals("label")){
                    result.setLabel(parser.getText());
                }else if(tagname.equals("picture_key")){
                    result.setPicture_key(parser.getText());
                }else if(tagname.equals("resume")){
                    result.setResume(parser.getText());
                }

            }else{
                // This also skips the text event just read for a field, so the loop moves on to
                // its end tag.
                parser.next();
            }
        }

        return result;
    }
}
