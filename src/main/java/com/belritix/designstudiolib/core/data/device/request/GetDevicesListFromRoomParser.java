/*
 * Reads one return element of a room's device list into a DeviceDescriptor. It uses the same
 * tag-then-text event loop as GetDeviceDescriptorParser but keeps only the device class id, the
 * device key and the alarm flag.
 */
package com.belritix.designstudiolib.core.data.device.request;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ws.MultipleReturnParser;

public class GetDevicesListFromRoomParser extends
        MultipleReturnParser<DeviceDescriptor> {
    @Override
    public DeviceDescriptor readElement(XmlPullParser xml)
            throws XmlPullParserException, IOException {
        DeviceDescriptor device = new DeviceDescriptor();
        while (!(xml.getEventType() == XmlPullParser.END_TAG && xml
                .getName().equalsIgnoreCase("return"))) {

            if (xml.getEventType() == XmlPullParser.START_TAG) {
                String name = xml.getName();
                xml.next();

                if (name.equals("devc_clsid")) {
                    device.setDevc_clsid(xml.getText());
                } else if (name.equals("device_key")) {
                    device.setDevice_key(xml.getText());
                } else if (name.equals("has_alarm")) {
                    device.setAlarm(Boolean.parseBoolean(xml.getText()));
                }
            } else
                xml.next();

        }
        // Every other field stays unset, so such a descriptor fails the completeness check in
        // WSGetDeviceDescriptorRequest.
        return device;
    }
}
