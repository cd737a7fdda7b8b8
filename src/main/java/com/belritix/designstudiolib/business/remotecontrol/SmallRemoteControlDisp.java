/*
 * Displays a remote-control device as a small widget tile. The constructor inflates a layout into
 * this view, binds the state icon and label fields inherited from SmallWidgetDisp, and calls
 * onFinishInflate itself. The widget reads no state values. refreshUI uses only the
 * TelecommandeActionPermHolder flags to choose between error mode, with the icon and labels
 * hidden, and normal mode, which shows the icon for the device type.
 */
package com.belritix.designstudiolib.business.remotecontrol;

import android.view.LayoutInflater;
import android.view.View;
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
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.state.StateDescriptor;

public class SmallRemoteControlDisp extends SmallWidgetDisp {

    TelecommandeActionPermHolder actionPermHolder = new TelecommandeActionPermHolder();

    public SmallRemoteControlDisp(
            Project          activity,
            DeviceDescriptor device,
            WidgetDescriptor smallWidget,
            boolean          isPageStatic) {

        super(activity, device, smallWidget, isPageStatic);

        // attachToRoot true makes the inflated views children of this widget, so the findViewById
        // calls below search them.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        rlStateIconContainer     = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState            = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask                   = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer    = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel   = (TextView)  findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel    = (TextView)  findViewById(R.id.tvWidgetSubStateLabel);

        // Invoked explicitly, after every field has been bound.
        onFinishInflate();
    }

    @Override
    protected boolean initStateValue() {
        // Always reports the state values as initialised, since no states are read.
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state_) {

    }

    @Override
    protected StateHolder getStateHolder() {
        return null;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void refreshUI() {

        // Any one of the seven push, release, up or down permissions is enough for the widget to
        // count as actionable.
        boolean actionEnabled = (actionPermHolder.actionOffOnPushEnable ||
                actionPermHolder.actionOnOffPushEnable ||
                actionPermHolder.actionOnOffReleaseEnable ||
                actionPermHolder.actionAuxPushEnable ||
                actionPermHolder.actionAuxReleaseEnable ||
                actionPermHolder.actionAuxUpEnable ||
                actionPermHolder.actionAuxDownEnable);

        // The icon comes from the display enum matched to the device class id; a value of 0 or
        // less means no icon is shown.
        int imageId = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid()).getResIdDeft();

        if(!actionEnabled){
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);
            setErrorMode();
        } else {
            // Leaves error mode only if it is currently set, for example by an earlier refresh
            // that found no permissions.
            if (hasError())
                setNormalMode();

            //set state icon
            if (imageId > 0) {
                ivWidgetState.setImageResource(imageId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            }
            else
                rlStateIconContainer.setVisibility(View.GONE);
        }

        // The base refresh runs after the mode and icon have been set.
        super.refreshUI();
    }
}
