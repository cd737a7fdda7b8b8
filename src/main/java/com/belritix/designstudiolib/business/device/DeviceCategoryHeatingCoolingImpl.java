/*
 * Supplies the heating-cooling icon and picks one of three thermostat-style small displays,
 * testing the descriptor's connection class string before its device class id.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.heatingcooling.SmallRadiatorDisp;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatDisp;
import com.belritix.designstudiolib.business.heatingcooling.SmallThermostatUnivDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import model.device.DeviceTypeEnum;

public class DeviceCategoryHeatingCoolingImpl extends DeviceCategory {

    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room,
                                              WidgetDescriptor widgetDescriptor, boolean isPreview) {

        // Classical Thermostat and Universal Thermostat
        if (deviceDescriptor != null && deviceDescriptor.getConn_clsid_cdata() != null
                && deviceDescriptor.getConn_clsid_cdata().equals("CLSID-CONN-P-BUS-UNIVERSAL")) {
            // The connection string test runs first, so a device with that exact string gets the
            // universal display even if its class id is the radiator type. The comparison uses
            // equals, so it is case-sensitive and needs the whole string.
            return new SmallThermostatUnivDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        } else if (deviceDescriptor != null && deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.RADIATEUR) {
            // Radiator
            return new SmallRadiatorDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        } else {
            // Reached when the descriptor is null, or when its connection string is null or
            // different and its class id is not the radiator type. The null checks in both
            // conditions keep a null descriptor from throwing.
            return new SmallThermostatDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        }
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_heatingcooling;
    }
}
