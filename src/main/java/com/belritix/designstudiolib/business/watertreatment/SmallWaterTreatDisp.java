/*
 * Shows the compact on/off display of a water-treatment widget. The constructor inflates a layout
 * into this view, looks up the icon and label views the base class declares, and then calls
 * onFinishInflate itself. refreshUI chooses an icon from the state holder's isOn flag through the
 * device type's display enum, and switches between error mode and normal mode. refreshUIControls
 * and the two listener-management getters all depend on the same three action permissions: on, off
 * and toggle.
 */
package com.belritix.designstudiolib.business.watertreatment;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.watertreatment.WaterTreatActionPermHolder;
import holders.watertreatment.WaterTreatStateHolder;

import model.state.StateDescriptor;

public class SmallWaterTreatDisp extends SmallWidgetDisp {

    WaterTreatActionPermHolder actionPermHolder = new WaterTreatActionPermHolder();
    WaterTreatStateHolder stateHolder = new WaterTreatStateHolder();

    public SmallWaterTreatDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widgetDescriptor, boolean isPageStatic) {
        super(activity, device, widgetDescriptor, isPageStatic);

        // The fields assigned below are inherited, so they must be looked up here, after inflating
        // and before onFinishInflate and any refresh uses them.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        // run the post-inflate setup once
        onFinishInflate();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected void refreshUI() {
        // Before the state holder is initialised the widget is shown anyway. After that, it is
        // shown only when isOn has a value.
        boolean showWidget = false;

        if (!stateHolder.inited)
            showWidget = true;

        int defaultResId = 0;

        if (stateHolder.isOn != null) {
            // Example: isOn true selects the type's on/opened image and false selects the
            // off/closed image. When isOn is null, the id stays 0.
            DeviceTypeDisplayEnum deviceTypeDisplay = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());
            defaultResId = stateHolder.isOn ? deviceTypeDisplay.getResIdOnOpened() : deviceTypeDisplay.getResIdOffClosed();
            showWidget = true;
        }

        // With no known state, both containers are hidden and the widget goes into error mode.
        if (!showWidget) {
            rlStateLabelContainer.setVisibility(GONE);
            rlStateIconContainer.setVisibility(GONE);

            setErrorMode();
        } else {
            // Ensure that we are in normal mode
            if (this.hasError())
                setNormalMode();

            // An id of 0, as in the uninitialised case with isOn null, hides the icon container
            // instead of setting an image.
            if (defaultResId > 0) {
                ivWidgetState.setImageResource(defaultResId);
                rlStateIconContainer.setVisibility(VISIBLE);
            } else {
                rlStateIconContainer.setVisibility(GONE);
            }
        }

        // The base refresh runs last, after this method has set visibility and mode.
        super.refreshUI();
    }

    @Override
    protected void refreshUIControls() {
        // visibility only depends on actionPermHolder flags
        if (actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled || actionPermHolder.actionToggleEnabled) {
            // vForeground is shown when at least one of on, off or toggle is permitted. If
            // vForeground is null, it is left alone.
            if (vForeground != null) {
                vForeground.setVisibility(VISIBLE);
            }
        } else {
            if (vForeground != null) {
                vForeground.setVisibility(GONE);
            }
        }

        super.refreshUIControls();
    }

    @Override
    protected boolean getCustomOnClickListenerManagement() {
        // Returns true only when none of the three actions is permitted, which is the exact
        // opposite of the vForeground test in refreshUIControls.
        return !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled && !actionPermHolder.actionToggleEnabled;

    }

    @Override
    protected boolean getCustomOnLongClickListenerManagement() {
        // Uses the same rule as the click getter above, so click and long-click handling change
        // together.
        return !actionPermHolder.actionOnEnabled && !actionPermHolder.actionOffEnabled && !actionPermHolder.actionToggleEnabled;

    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state) {

    }
}
