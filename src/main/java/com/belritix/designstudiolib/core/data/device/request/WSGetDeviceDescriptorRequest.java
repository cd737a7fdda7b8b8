/*
 * Sets up the request that completes a given DeviceDescriptor. In a demo session, a descriptor
 * whose twelve checked fields are all set becomes its own result, and any other is looked up by
 * key in the demo device table. Otherwise the parser and a GetDeviceDescriptor URL are set.
 * getResults() then passes any result into the caller's descriptor and returns that same
 * descriptor.
 */
package com.belritix.designstudiolib.core.data.device.request;

import android.content.Context;

import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.db.dao.demo.DEMODevicesDAL;

import data.Session;

import java.net.MalformedURLException;
import java.net.URL;

import ws.WSRequest;

public class WSGetDeviceDescriptorRequest extends WSRequest<DeviceDescriptor> {

    /**
     * Holds the caller's descriptor, which getResults() updates through retrieve and returns in
     * place of the raw result.
     */
    private DeviceDescriptor device;

    public WSGetDeviceDescriptorRequest(Context context, DeviceDescriptor deviceDescriptor) {
        this.device = deviceDescriptor;

        // The field is assigned first, but a null descriptor still stops construction here, before
        // the session is read.
        if (deviceDescriptor == null)
            throw new NullPointerException();

        if (Session.getInstance().isDemo()) {
            if (verificationDevice(deviceDescriptor)) {
                // Here results and device are the same object, so getResults() calls retrieve on
                // the descriptor with itself.
                results = deviceDescriptor;
            } else {
                DEMODevicesDAL demoDevicesDAL = new DEMODevicesDAL(context);
                results = demoDevicesDAL.getByDeviceKey(deviceDescriptor.getDevice_key());
            }
        } else {
            try {
                // initialisation du parser
                this.parser = new GetDeviceDescriptorParser();

                // initialisation de l'url
                this.url = new URL(
                        String.format("%s%s%s%s%s%s%s%s%s%s",
                                "https://", Session.getInstance().getHostname(), ":",
                                Session.getInstance().getPortWS(),
                                "/DomoBox/Device/GetDeviceDescriptor?session_key=",
                                Session.getInstance().getSessionKey(),
                                "&site_key=", Session.getInstance().getSiteKey(),
                                "&device_key=", deviceDescriptor.getDevice_key()));
            } catch (MalformedURLException e) {
            }
        }
    }

    @Override
    public DeviceDescriptor getResults() {

        // With no result, for instance after a swallowed malformed URL, the caller's descriptor
        // comes back unchanged.
        if (results != null)
            this.device.retrieve(results);

        return device;
    }

    /**
     * Checks whether the device is already complete, in which case the demo
     * database lookup can be skipped.
     */
    private boolean verificationDevice(DeviceDescriptor deviceDescriptor) {
        // All twelve getters must return non-null values. A descriptor from
        // GetDevicesListFromRoomParser sets only the class id, key and alarm, so it fails at this
        // first check on the label.
        if (deviceDescriptor.getLabel() == null)
            return false;
        if (deviceDescriptor.getCatg_clsid() == null)
            return false;
        if (deviceDescriptor.getDevc_clsid() == null)
            return false;
        if (deviceDescriptor.getDevice_key() == null)
            return false;
        if (deviceDescriptor.getDomainCLSID() == null)
            return false;
        if (deviceDescriptor.getFamilyCLSID() == null)
            return false;
        if (deviceDescriptor.getPageCLSID() == null)
            return false;
        if (deviceDescriptor.getPicture_key() == null)
            return false;
        if (deviceDescriptor.getRoomKey() == null)
            return false;
        if (deviceDescriptor.getRoom_label() == null)
            return false;
        if (deviceDescriptor.getStates() == null)
            return false;
        if (deviceDescriptor.getActions() == null)
            return false;

        return true;
    }
}
