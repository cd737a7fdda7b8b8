/*
 * Animates a regulator's fan to show whether it is running and lets the user toggle it.
 * stateManagement reads the regulator state from the device into started; refreshUI starts or
 * stops the fan animation from that flag. If the permission holder allows either switch action, a
 * tap flips the flag locally and sends the matching switch command.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import holders.ActionPermHolder;
import holders.lighting.LightingActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class PHRegulatorScreenView extends WidgetComplexRelativeView {
    /**
     * Its on and off flags decide whether refreshUI installs the tap handler; getActionPermHolder
     * returns it.
     */
    LightingActionPermHolder actionPermHolder = new LightingActionPermHolder();

    /**
     * Defaults to running until a device state has been read.
     */
    private boolean started = true;
    private final int SPEED = 1;
    private final Animation fan;
    private final View helices;
    public PHRegulatorScreenView(DeviceDescriptor shortDeviceDescriptor, Context context, WidgetDescriptor widgetDescriptor, float dimension, boolean isEditMode) {
        super(context, shortDeviceDescriptor, widgetDescriptor, dimension, isEditMode);

        fan = AnimationUtils.loadAnimation(context, R.anim.fan);

        LayoutInflater.from(context).inflate(R.layout.control_ph_regulator, this, true);

        helices = findViewById(R.id.ivPHRoue);
        onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    public void stateManagement() {
        // Uses the first value of the regulator state. Boolean.parseBoolean gives true only for
        // "true" in any case. With no state or no value, the previous flag is kept.
        StateDescriptor stateRegulator = device.getState(DeviceStateEnum.STATE_REGULATOR.toString());
        if (stateRegulator != null) {
            if (stateRegulator.getValue(0) != null) {
                started = Boolean.parseBoolean(stateRegulator.getValue(0).getValue());
            }

        }
    }
    /**
     * Refresh le rendu de la vue
     */
    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) return;
        if (started) {
            // 1f / 2 * 5000 is 2500 ms per turn of the fan animation.
            fan.setDuration((long) (1f / 2 * 5000));
            helices.startAnimation(fan);
        } else if (helices.getAnimation() != null) {
            helices.getAnimation().cancel();
        }

        // The handler is replaced on each refresh and is installed only when switching on or off
        // is allowed.
        if ((actionPermHolder.actionTOROnEnabled || actionPermHolder.actionTOROffEnabled)) {
            helices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag flips before the command is sent; the next state update from the
                    // device can flip it back.
                    started = !started;
                    if (!started) {
                        helices.setAnimation(null);
                    } else {
                        fan.setDuration((long) (1f / 2 * 5000));
                        helices.startAnimation(fan);
                    }

                    // Sends ON when the fan now runs and OFF when it has stopped, on the switch
                    // property of this device.
                    ExecuteOneActionRequest.ExecuteOneActionArgs action = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.TOR_SW.toString(), (started ? DeviceActionEnum.ON : DeviceActionEnum.OFF).toString());
                    executeAction(action);
                }
            });
        }
    }
}
