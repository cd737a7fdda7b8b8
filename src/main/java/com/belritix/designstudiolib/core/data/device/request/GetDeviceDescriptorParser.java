/*
 * Reads one return element of a web-service XML answer into a new DeviceDescriptor. It walks
 * pull-parser events until the closing return tag. At each start tag it keeps the tag name, steps
 * once onto the text, and stores that text through the setter for that name. Every other event
 * just advances the parser, and unknown tag names leave their fields at the defaults.
 */
package com.belritix.designstudiolib.core.data.device.request;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.SingleReturnParser;

public class GetDeviceDescriptorParser extends SingleReturnParser<DeviceDescriptor> {

    @Override
    public DeviceDescriptor read(XmlPullParser xml)
            throws XmlPullParserException, IOException {
        DeviceDescriptor device = new DeviceDescriptor();
        // Stops only at an end tag named return, matched case-insensitively, so the parser must
        // already be inside that element.
        while (!(xml.getEventType() == XmlPullParser.END_TAG && xml
                .getName().equalsIgnoreCase("return"))) {

            if (xml.getEventType() == XmlPullParser.START_TAG) {
                String name = xml.getName();
                // For an empty tag the next event is the end tag, and getText() there gives null.
                xml.next();

                if (name.equals("devc_clsid")) {
                    device.setDevc_clsid(xml.getText());
                } else if (name.equals("device_key")) {
                    device.setDevice_key(xml.getText());
                } else if (name.equals("catg_clsid")) {
                    device.setCatg_clsid(xml.getText());
                } else if (name.equals("domn_clsid")) {
                    device.setDomainCLSID(xml.getText());
                } else if (name.equals("family")) {
                    device.setFamilyCLSID(xml.getText());
                } else if (name.equals("label")) {
                    device.setLabel(xml.getText());
                } else if (name.equals("page_clsid")) {
                    device.setPageCLSID(xml.getText());
                } else if (name.equals("picture_key")) {
                    device.setPictureKey(xml.getText());
                } else if (name.equals("power")) {
                    // A missing or non-numeric power text makes Integer.parseInt throw
                    // NumberFormatException out of read.
                    device.setPower(Integer.parseInt(xml.getText()));
                } else if (name.equals("resume")) {
                    device.setResume(xml.getText());
                } else if (name.equals("room_key")) {
                    device.setRoomKey(xml.getText());
                } else if (name.equals("room_label")) {
                    device.setRoom_label(xml.getText());
                } else if (name.equals("alarm")) {
                    // Only the text true, in any case, gives true; null or any other text gives
                    // false.
                    device.setAlarm(Boolean.parseBoolean(xml.getText()));
                }
            } else
                xml.next();

        }
        return device;
    }
}
