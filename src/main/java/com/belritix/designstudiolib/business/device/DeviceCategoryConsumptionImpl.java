/*
 * Supplies the consumption category icon and picks between two small displays: the generic sensor
 * display for one device type and the meter display for everything else.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.consumption.SmallMeterDisp;
import com.belritix.designstudiolib.business.sensor.SmallSensorDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import model.device.DeviceTypeEnum;

public class DeviceCategoryConsumptionImpl extends DeviceCategory {
    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room, WidgetDescriptor widgetDescriptor, boolean isPreview) {
        // The null check comes first, so a null descriptor skips the type test and falls through
        // to the meter display instead of failing here. Any class id other than TYWATT also gets
        // the meter display.
        if (deviceDescriptor != null && deviceDescriptor.getDevc_clsid() == DeviceTypeEnum.TYWATT) {
            return new SmallSensorDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        } else {
            return new SmallMeterDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        }
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_consumption;
    }
}
