/*
 * Supplies the water-treatment category icon and builds the water-treatment small display for
 * every device in this category, with no choice made on the descriptor.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.watertreatment.SmallWaterTreatDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

public class DeviceCategoryWaterTreatmentImpl extends DeviceCategory {

    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room,
                                              WidgetDescriptor widgetDescriptor, boolean isPreview) {
        // A new display is built per call, taking the activity, descriptor, widget descriptor and
        // preview flag unchanged; a null descriptor is not checked at this point.
        return new SmallWaterTreatDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_watertreatment;
    }
}
