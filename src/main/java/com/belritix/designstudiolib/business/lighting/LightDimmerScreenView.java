/*
 * Displays a dimmable light as a halo image whose opacity follows a 0-100 level, with a percentage
 * label and an optional seek bar. stateManagement reduces the device's LIGHT and
 * POSITION_PERCENTAGE states into the shared alpha field, and refreshUI renders that value and
 * installs the listeners. Tapping the light sends a toggle, and releasing the seek bar sends the
 * chosen percentage, both through executeAction. Both handlers also write alpha directly, so the
 * view changes before new device states arrive.
 */
package com.belritix.designstudiolib.business.lighting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import holders.ActionPermHolder;
import holders.lighting.LightingActionPermHolder;

import java.util.ArrayList;
import java.util.Map;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class LightDimmerScreenView extends WidgetComplexRelativeView {

    /**
     * Permission flags read by refreshUI to show the seek bar and to enable the tap toggle.
     */
    LightingActionPermHolder actionPermHolder = new LightingActionPermHolder();
    private final ImageView ivLightHalo;
    private final TextView tvLightPercentage;
    private final View rlLight;
    private final SeekBar sbLightPercentage;

    /**
     * Current light level in percent, 0 to 100. It is also the seek bar progress and, multiplied
     * by 2.55, the alpha of the halo drawable.
     */
    private int alpha = 0;

    public LightDimmerScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float scale, boolean isPageStatic) {
        super(context, device, widgetDescriptor, scale, isPageStatic);
        LayoutInflater.from(context).inflate(R.layout.control_light_with_dimmer, this, true);

        ivLightHalo = ((ImageView) findViewById(R.id.ivLightHalo));
        tvLightPercentage = ((TextView) findViewById(R.id.tvLightPercentage));
        rlLight = findViewById(R.id.rlLight);

        sbLightPercentage = ((SeekBar) findViewById(R.id.sbLightPercentage));

        // Fills the inherited filterStateList with the two state kinds that stateManagement reads.
        filterStateList = new ArrayList<DeviceStateEnum>();

        filterStateList.add(DeviceStateEnum.LIGHT);
        filterStateList.add(DeviceStateEnum.POSITION_PERCENTAGE);

        // Inflating children into this view from code does not invoke its onFinishInflate, so it
        // is called here explicitly.
        onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    public void stateManagement() {
        if (device == null) {
            return;
        }

        Integer value = null;
        Boolean on = null;

        // Entries with a null descriptor, class id or first value are skipped, and a later entry
        // of the same kind overwrites an earlier one. parseBoolean yields false for any text other
        // than true, and parseInt throws NumberFormatException on non-numeric text.
        for (Object state : device.getStates().entrySet()) {
            IStateDescriptor stateDesciptor = (IStateDescriptor) ((Map.Entry<?, ?>) state).getValue();
            if(stateDesciptor == null || stateDesciptor.getState_clsid() ==null || stateDesciptor.getValue(0)==null ) {
                continue;
            }

            if (stateDesciptor.getState_clsid() == DeviceStateEnum.LIGHT) {
                on = Boolean.parseBoolean(stateDesciptor.getValue(0).getValue());
            } else if (stateDesciptor.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
                value = Integer.parseInt(stateDesciptor.getValue(0).getValue());
            }
        }

        // A light reported as off forces the level to 0 whatever the position
        if (value == null) {
            if (on != null)
                alpha = on ? 100 : 0;
        } else {
            alpha = (on != null && !on) ? 0 : value;
        }
    }

    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) {
            return;
        }

        ivLightHalo.bringToFront();
        tvLightPercentage.bringToFront();

        ivLightHalo.setVisibility(alpha == 0 ? View.INVISIBLE : View.VISIBLE);
        // Scales the 0-100 level to the drawable's 0-255 alpha range; for example, 50 becomes 127
        // after truncation.
        ivLightHalo.getDrawable().setAlpha((int) (alpha * 2.55));
        ivLightHalo.invalidate();

        if(actionPermHolder.actionValueEnabled)
            sbLightPercentage.setVisibility(View.VISIBLE);
        else
            sbLightPercentage.setVisibility(View.GONE);

        sbLightPercentage.setProgress(alpha);
        tvLightPercentage.setText(String.valueOf(alpha + "%"));


        if(actionPermHolder.actionDIMToggleEnabled) {
            // The toggle flips alpha locally between 0 and 100 before sending the request, so the
            // halo and seek bar change at once.
            rlLight.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (alpha > 0) {
                        alpha = 0;
                    } else {
                        alpha = 100;
                    }

                    sbLightPercentage.setProgress(alpha);
                    ivLightHalo.setVisibility(View.VISIBLE);
                    ivLightHalo.getDrawable().setAlpha((int) (alpha * 2.55));

                    ExecuteOneActionRequest.ExecuteOneActionArgs action = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.DIMMER_SW.toString(), DeviceActionEnum.TOGGLE.toString());
                    executeAction(action);
                }
            });
        }

        // Each refreshUI call replaces the previous listener with a new one.
        sbLightPercentage.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the level held in alpha, which onProgressChanged keeps current, wrapped in
                // the XML argument block under the percentage name.
                ExecuteOneActionRequest.ExecuteOneActionArgs action = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + Integer.toString(alpha) + "</value></Arg></Args>");
                executeAction(action);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs when setProgress is called from code, so once this listener is
                // set, refreshUI and the tap toggle update the label and halo through here as
                // well.
                alpha = progress;
                tvLightPercentage.setText(String.valueOf(alpha + "%"));
                ivLightHalo.setVisibility(View.VISIBLE);
                ivLightHalo.getDrawable().setAlpha((int) (alpha * 2.55));
                ivLightHalo.invalidate();
            }
        });

    }
}
