/*
 * Shows an electrical door as one image that switches between an open and a closed picture, and
 * sends an open or close command when tapped. stateManagement reduces the device's position state
 * to the shared isOpen flag. refreshUI uses that flag to choose the picture and installs a click
 * listener that sends the opposite action, gated by the permission holder. stateManagement must
 * run before refreshUI for the picture to follow new state, as the interface's
 * stateActivationManagement sequence does.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.PostState;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Vue complexe d'une porte : inclue la definition des actions, stateManagement, la mise a jour graphique
 */
public class ElectricalDoorView extends WidgetComplexRelativeView {
    private final ImageView ivWidget;
    /**
     * Read on every tap: actionOpenEnabled and actionCloseEnabled decide whether a click sends
     * anything; per the interface, authorizationManagement fills these flags.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();

    public ElectricalDoorView(Context context, DeviceDescriptor device, WidgetDescriptor widget, float scale, boolean isPageStatic) {
        super(context, device, widget, scale, isPageStatic);
        ivWidget = new ImageView(context);
        ivWidget.setImageResource(R.drawable.porte_closed);
        addView(ivWidget);
        // Called by hand, because a view built in code gets no inflater callback.
        this.onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return this.actionPermHolder;
    }

    /**
     * It is false until a state is read, and it is read again at click time, not at refresh time.
     */
    private boolean isOpen;

    @Override
    public void stateManagement() {
        // With no states at all, isOpen keeps its previous value instead of being reset.
        if (device.getStates() != null && device.getStates().size() > 0) {
            // The percentage state is preferred, then the three-position state, then the up/down
            // state; the first one present wins.
            StateDescriptor stateDescriptor = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
            if (stateDescriptor == null) {
                stateDescriptor = device.getState(DeviceStateEnum.POSITION_3POS.toString());
            }
            if (stateDescriptor == null) {
                stateDescriptor = device.getState(DeviceStateEnum.POSITION_UD.toString());
            }
            // A missing state, or a missing or empty first value, falls to the else branch and
            // marks the door closed.
            if (stateDescriptor != null && stateDescriptor.getValue(0) != null && !TextUtils.isEmpty(stateDescriptor.getValue(0).getValue())) {
                if (stateDescriptor.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
                    // Only exactly 100 means closed: 0 or 50 give open. A non-integer text such as
                    // "50.5" makes parseInt throw out of this method.
                    isOpen = (Integer.parseInt(stateDescriptor.getValue(0).getValue()) != 100);
                } else if (stateDescriptor.getState_clsid() == DeviceStateEnum.POSITION_3POS) {
                    ValueDescriptor vd = stateDescriptor.getValue(0);
                    // High and intermediate both count as open and low as closed. Any other text
                    // leaves isOpen unchanged.
                    if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString())) {
                        isOpen = true;
                    } else if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString())) {
                        isOpen = true;
                    } else if (vd.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString())) {
                        isOpen = false;
                    }
                } else if (stateDescriptor.getState_clsid() == DeviceStateEnum.POSITION_UD) {
                    // The flag is inverted: "true" (any case) gives closed, and every other text,
                    // including "false", gives open.
                    isOpen = !(Boolean.parseBoolean(stateDescriptor.getValue(0).getValue()));
                }
            } else {
                isOpen = false;
            }
        }
    }

    @Override
    public void refreshUI() {
        // Nothing is drawn or wired while the view is detached.
        if (!isAttachedToWindow) {
            return;
        }
        if (isOpen) {
            ivWidget.setImageResource(R.drawable.porte_open);
        } else {
            ivWidget.setImageResource(R.drawable.porte_closed);
        }
        if (ivWidget != null) {
            // Each refresh replaces the previous listener. isOpen is not flipped here, so the
            // picture only changes when a new state comes back through stateManagement.
            ivWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpen) {
                        if (actionPermHolder.actionCloseEnabled) {
                            // The first entry of the device's action list supplies the target key
                            // and property, so the device needs at least one action. An open door
                            // is sent CLOSE.
                            ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getActions().get(0).getTargetKey(), device.getActions().get(0).getProp_clsid_cdata(), DeviceActionEnum.CLOSE.toString());
                            executeAction(args);
                        }
                    } else {
                        if (actionPermHolder.actionOpenEnabled) {
                            // A closed door is sent OPEN, with the same first-action target.
                            ExecuteOneActionRequest.ExecuteOneActionArgs args = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getActions().get(0).getTargetKey(), device.getActions().get(0).getProp_clsid_cdata(), DeviceActionEnum.OPEN.toString());
                            executeAction(args);
                        }
                    }
                }
            });
        }
    }
}
