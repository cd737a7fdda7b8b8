/*
 * Supplies the sensor category icon and picks between a dedicated display for three specific
 * device types and the generic sensor display for all others.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.sensor.SmallSensorDisp;
import com.belritix.designstudiolib.business.sensor.SmallSensorNetatmoDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import model.device.DeviceTypeEnum;

public class DeviceCategorySensorImpl extends DeviceCategory {
    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room, WidgetDescriptor widgetDescriptor, boolean isPreview) {
        // The null check guards all three class id comparisons, so a null descriptor goes to the
        // generic display. The getter is called once per comparison, up to three times.
        if (deviceDescriptor != null && (deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.CENTRALE_NETATMO || deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.MODULE_NETATMO || deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.HOME_COACH_NETATMO)) {
            return new SmallSensorNetatmoDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        } else {
            // This is the same generic display class that the consumption category uses for its
            // TYWATT devices.
            return new SmallSensorDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        }
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_captor;
    }
}
