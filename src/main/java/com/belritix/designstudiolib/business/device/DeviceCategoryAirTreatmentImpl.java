/*
 * Chooses one of three small air-treatment displays by the device's class id and supplies the
 * air-treatment category icon.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.airtreatment.SmallDehumidifierDisp;
import com.belritix.designstudiolib.business.airtreatment.SmallHygrostatDisp;
import com.belritix.designstudiolib.business.airtreatment.SmallVMCDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

public class DeviceCategoryAirTreatmentImpl extends DeviceCategory {
    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room, WidgetDescriptor widgetDescriptor, boolean isPreview) {
        // Switching on an enum needs both deviceDescriptor and its class id to be non-null;
        // otherwise a NullPointerException is thrown before any display is built.
        switch (deviceDescriptor.getDevc_clsid()) {
            case HYGROSTAT:
                return new SmallHygrostatDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
            // Both VMC class ids share one display type.
            case VMC:
            case VMC_HELIOS:
                return new SmallVMCDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
            // Every other class id, including any added to the enum later, falls back to the
            // dehumidifier display.
            default:
                return new SmallDehumidifierDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
        }
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_airtreatment;
    }
}
