package com.belritix.designstudiolib.business.audiovideo;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

/**
 * Tablet control of a multiroom device. Its view and its jobs are those of the phone control, which
 * depends on no screen size, so it takes them over as they are.
 */
public class SmallMultiroomControl extends SmallMultiroomPhoneControl {

    public SmallMultiroomControl(Project activity, DeviceDescriptor device) {
        super(activity, device);
    }

    public SmallMultiroomControl(Project activity, ScrollViewWithOnScroll hsv, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(activity, hsv, smallWidget, enableTimer);
    }
}
