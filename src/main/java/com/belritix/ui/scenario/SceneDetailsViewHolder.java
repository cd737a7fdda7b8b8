/*
 * Binds the details of a scene. refreshViewAction shows the run button when the permissions allow
 * the scene, and, when they give a min/max range, a setpoint that minus and plus move one step at
 * a time within the bounds. The setpoint lives in the public field value, which is kept across
 * refreshes while it stays in range; refreshView only rewrites its text. Pressing the button calls
 * executeAction with the scene property and action, adding the value as an XML argument when one
 * is set. Both refresh methods do nothing until isViewInited() is true.
 */
package com.belritix.ui.scenario;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.StateHolder;
import holders.scenario.SceneActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * Details of a scene: a button that runs it and, when the scene takes a value in a range, a
 * minus/plus setpoint sent with it. A scene has no state.
 */
public abstract class SceneDetailsViewHolder extends DetailsViewHolder<StateHolder, SceneActionPermHolder> {
    public LinearLayout llCcontainerOnOff;
    public Button bAction;
    public LinearLayout llContainerConsigne;
    public ImageButton ibMinus;
    public TextView tvConsigne;
    public ImageButton ibPlus;
    public View vSeparator0;

    /**
     * The value sent with the scene, between the permissions' min and max; null without a range.
     */
    public Integer value = null;

    private final boolean isSmartApp;

    public SceneDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * True when the scene takes a value: both bounds known and different.
     */
    private static boolean hasRange(SceneActionPermHolder actionPermHolder) {
        // NaN marks an unknown bound, and equal bounds leave nothing to choose; for example, min 0
        // and max 0 give no range.
        return !Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)
                && actionPermHolder.min != actionPermHolder.max;
    }

    @Override
    public void refreshView(Context context, IDeviceDescriptor device, StateHolder stateHolder, SceneActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        if (value != null) {
            tvConsigne.setText(String.valueOf(value));
        }
    }

    @Override
    public void refreshViewAction(Context context, IDeviceDescriptor device, StateHolder stateHolder, final SceneActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        bAction.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OK}", context));
        // The whole run area is hidden when the permissions do not allow the scene.
        llCcontainerOnOff.setVisibility(actionPermHolder.actionSceneEnabled ? View.VISIBLE : View.GONE);

        if (actionPermHolder.actionSceneEnabled && hasRange(actionPermHolder)) {
            // The scene's default value until the user changes it
            if (value == null || value < actionPermHolder.min || value > actionPermHolder.max) {
                // Example: with min 10, max 30 and deft 20, a kept value of 35 is reset to 20,
                // while a value of 25 is kept.
                value = actionPermHolder.deft;
            }
            tvConsigne.setText(String.valueOf(value));
            llContainerConsigne.setVisibility(View.VISIBLE);
            vSeparator0.setVisibility(View.VISIBLE);
        } else {
            // Cleared so that the button never sends a value left over from an earlier range.
            value = null;
            llContainerConsigne.setVisibility(View.GONE);
            vSeparator0.setVisibility(View.GONE);
        }

        bAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no range, arguments stays null and the scene runs without a value.
                String arguments = null;
                if (value != null) {
                    // Example: value 20 gives Args with one Arg whose name comes from
                    // PropertyValueEnum.VALUE and whose value is 20.
                    arguments = "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() + "</name><value>" + value + "</value></Arg></Args>";
                }
                executeAction(DevicePropertyEnum.SCENE_SC.toString(), DeviceActionEnum.SCENE.toString(), 0, arguments);
            }
        });
        ibMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value != null && value > actionPermHolder.min) {
                    // Example with min 10: value 11 becomes max(10, 10) = 10; at 10 the test
                    // fails, so further presses do nothing.
                    value = Math.max((int) actionPermHolder.min, value - 1);
                    tvConsigne.setText(String.valueOf(value));
                }
            }
        });
        ibPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (value != null && value < actionPermHolder.max) {
                    // Example with max 30: value 29 becomes min(30, 30) = 30; at 30 further
                    // presses do nothing.
                    value = Math.min((int) actionPermHolder.max, value + 1);
                    tvConsigne.setText(String.valueOf(value));
                }
            }
        });
    }
}
