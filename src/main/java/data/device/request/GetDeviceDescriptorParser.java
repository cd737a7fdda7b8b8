/*
 * Reads one device descriptor from a web-service reply, starting inside its return element and
 * stopping at the matching end tag. Each recognized start tag is followed by exactly one call to
 * next. The text event reached then becomes the matching DeviceDescriptor field. All other events,
 * that text included, are stepped over by the else branch.
 */
package data.device.request;

import java.io.IOException;

import model.device.DeviceDescriptor;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetDeviceDescriptorParser extends SingleReturnParser<DeviceDescriptor> {

    @Override
    public DeviceDescriptor read(XmlPullParser parser) throws XmlPullParserException, IOException {

        DeviceDescriptor result = new DeviceDescriptor();

        // The closing return tag is matched ignoring case, while the field tags below need an
        // exact match, so a tag such as "Label" is ignored.
        while(parser.getEventType() != XmlPullParser.END_TAG ||
                !parser.getName().equalsIgnoreCase("return") ){

            if(parser.getEventType() == XmlPullParser.START_TAG){

                String tagname = parser.getName();
                // After this step the parser sits on the element's text. Unknown tags still
                // advance here, and the loop carries on from that event.
                parser.next();

                if(tagname.equals("catg_clsid")){
                    result.setCatg_clsid_cdata(parser.getText());
                }else if(tagname.equals("label")){
                    result.setLabel(parser.getText());
                }else if(tagname.equals("picture_key")){
                    result.setPicture_key(parser.getText());
                }else if(tagname.equals("resume")){
                    result.setResume(parser.getText());
                }else if(tagname.equals("device_key")){
                    result.setDevice_key(parser.getText());
                }else if(tagname.equals("connector_key")){
                    result.setConnector_key(parser.getText());
                }else if(tagname.equals("devc_clsid")){
                    result.setDevc_clsid_cdata(parser.getText());
                }else if(tagname.equals("domn_clsid")){
                    result.setDomn_clsid_cdata(parser.getText());
                }else if(tagname.equals("family")){
                    result.setFamily(parser.getText());
                }else if(tagname.equals("page_clsid")){
                    result.setPage_clsid(parser.getText());
                }else if(tagname.equals("room_key")){
                    result.setRoom_key(parser.getText());
                }else if(tagname.equals("room_label")){
                    result.setRoom_label(parser.getText());
                }else if(tagname.equals("site_key")){
                    result.setSite_key(parser.getText());
                }else if(tagname.equals("isUn")){
                    // Only the text "true", in any case, sets the flag; anything else gives false.
                    result.setUn(Boolean.parseBoolean(parser.getText()));
                }else if(tagname.equals("order_view")){
                    // Non-numeric text throws NumberFormatException out of read, which aborts the
                    // whole descriptor.
                    result.setOrder_view(Integer.parseInt(parser.getText()));
                }

            }else{
                parser.next();
            }
        }

        return result;
    }
}
