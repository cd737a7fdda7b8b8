/*
 * Builds the request for one device's descriptor, identified by device_key and parsed by
 * GetDeviceDescriptorParser into a DeviceDescriptor.
 */
package data.device.request;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import model.device.DeviceDescriptor;

import ws.WSRequest;

public class GetDeviceDescriptorRequest extends WSRequest<DeviceDescriptor> {

    public GetDeviceDescriptorRequest(String device_key){
        try {
            parser = new GetDeviceDescriptorParser();

            // session_key and site_key come from the Session singleton at construction, and
            // device_key is appended unencoded at the end.
            url = new URL(String.format("%s%s%s%s%s%s%s%s%s%s", "https://", Session.getInstance().getHostname(), ":",
                    Session.getInstance().getPortWS(), "/DomoBox/Device/GetDeviceDescriptor?session_key=", Session.getInstance().getSessionKey(), "&site_key=", Session.getInstance().getSiteKey(),
                    "&device_key=", device_key));
        } catch (MalformedURLException e) {
            /* Do nothing */
        }
    }

}
