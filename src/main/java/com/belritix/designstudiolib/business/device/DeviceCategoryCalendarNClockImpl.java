/*
 * Supplies the calendar icon and builds the calendar-and-clock small display for any device in
 * this category, without inspecting the descriptor.
 */
package com.belritix.designstudiolib.business.device;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.business.calendarnclock.SmallCalendarNClockDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.Room;
import com.belritix.designstudiolib.model.WidgetDescriptor;

public class DeviceCategoryCalendarNClockImpl extends DeviceCategory {
    @Override
    public SmallWidgetDisp getSmallWidgetView(Project activity, DeviceDescriptor deviceDescriptor, Room room,
                                              WidgetDescriptor widgetDescriptor, boolean isPreview) {
        // A new display is built on each call, with the activity, descriptor, widget descriptor
        // and preview flag passed straight through; a null descriptor is not checked here.
        return new SmallCalendarNClockDisp(activity, deviceDescriptor, widgetDescriptor, isPreview);
    }

    @Override
    public int getImageResourceId() {
        return R.drawable.catg_icon_calendar;
    }
}
