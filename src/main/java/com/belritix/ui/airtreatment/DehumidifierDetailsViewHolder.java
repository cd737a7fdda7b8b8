/*
 * Drives a dehumidifier's pair of on/off buttons. refreshView marks the selected button from the
 * reported isOn state. refreshViewAction labels the buttons and enables them when the device
 * allows both on and off, or allows a toggle. Clicks update isOn locally, redraw on the main
 * thread and send an ON, OFF or TOGGLE action on the TOR_SW property.
 */
package com.belritix.ui.airtreatment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.airtreatment.DehumidifierStateHolder;
import holders.lighting.TORActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class DehumidifierDetailsViewHolder extends DetailsViewHolder<DehumidifierStateHolder, TORActionPermHolder> {

    public Button bOn;
    public Button bOff;
    public ViewGroup llOnOffContainer;

    private final boolean isSmartApp;

    public DehumidifierDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    @Override
    public void refreshView(
            final Context context,
            final IDeviceDescriptor device,
            final DehumidifierStateHolder stateHolder,
            final TORActionPermHolder actionPermHolder) {

        if (!isViewInited()) return;
        // Skipped while the user is interacting, so the displayed choice is not overwritten
        // mid-edit.
        if (isInteractionStarted) return;

        // A null state leaves both buttons unselected.
        bOn.setSelected(stateHolder.isOn != null && stateHolder.isOn);
        bOff.setSelected(stateHolder.isOn != null && !stateHolder.isOn);
    }

    @Override
    public void refreshViewAction(
            final Context context,
            final IDeviceDescriptor device,
            final DehumidifierStateHolder stateHolder,
            final TORActionPermHolder actionPermHolder) {

        if (!isViewInited()) return;

        bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
        bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());

        // Buttons are usable when both direct actions exist or a toggle exists; with only one of
        // on or off and no toggle, both stay disabled.
        if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) ||
                (actionPermHolder.actionToggleEnabled == true)) {
            bOn.setEnabled(true);
            bOff.setEnabled(true);

            bOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String property = null, action = null;
                    // Re-reads the captured permission holder at click time; if it no longer
                    // allows the action, nothing is sent but the view is still refreshed.
                    if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) ||
                            (actionPermHolder.actionToggleEnabled == true)) {
                        // With only a toggle available, pressing ON while already on would switch
                        // the device off, so the click is dropped. Example: actionOnEnabled false,
                        // toggle true and isOn true returns here; with isOn false, isOn becomes
                        // true and TOGGLE is sent.
                        if (!actionPermHolder.actionOnEnabled && Boolean.TRUE.equals(stateHolder.isOn)) return;
                        // Local state is flipped only when it is known, so a null state stays null
                        // and the refresh leaves both buttons unselected.
                        if (stateHolder.isOn != null) stateHolder.isOn = true;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
                    }
                    // Posted to the main looper so the redraw runs on the UI thread after this
                    // handler returns, showing the expected state before the device confirms it.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    if (action != null) executeAction(property, action, 0, null);
                }
            });

            bOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String property = null, action = null;
                    if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) ||
                            (actionPermHolder.actionToggleEnabled == true)) {
                        // Mirror of the ON case: with only a toggle available, pressing OFF while
                        // already off is dropped.
                        if (!actionPermHolder.actionOffEnabled && Boolean.FALSE.equals(stateHolder.isOn)) return;
                        if (stateHolder.isOn != null) stateHolder.isOn = false;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = actionPermHolder.actionOffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    if (action != null) executeAction(property, action, 0, null);
                }
            });
        } else {
            bOn.setEnabled(false);
            bOff.setEnabled(false);
        }
    }
}
