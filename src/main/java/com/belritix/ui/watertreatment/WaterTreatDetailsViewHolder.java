/*
 * Drives the power on/off button pair on a water treatment device's details view.
 * refreshViewAction labels the two buttons, enables each one from the action permissions, and
 * installs the click handlers. refreshView shows the current on/off state as button selection. A
 * click first updates the shared state holder optimistically, then posts a refreshView to the main
 * thread, and then passes the action to executeAction.
 */
package com.belritix.ui.watertreatment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.watertreatment.WaterTreatActionPermHolder;
import holders.watertreatment.WaterTreatStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class WaterTreatDetailsViewHolder extends DetailsViewHolder<WaterTreatStateHolder, WaterTreatActionPermHolder> {

	public Button bOn;
	public Button bOff;
	
	public ViewGroup llOnOffContainer;

	private final boolean isSmartApp;
	
	public WaterTreatDetailsViewHolder(boolean isSmartApp) {
		this.isSmartApp = isSmartApp;
	}
	
	@Override
	public void refreshView(final Context context, IDeviceDescriptor device, final WaterTreatStateHolder stateHolder, final WaterTreatActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;		

		if (isInteractionStarted)
			return;

		// A null isOn means the state is unknown, and both buttons stay unselected; true selects
		// only bOn, and false selects only bOff.
		bOn.setSelected(stateHolder.isOn != null && stateHolder.isOn);
		bOff.setSelected(stateHolder.isOn != null && !stateHolder.isOn);
	}

	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device, final WaterTreatStateHolder stateHolder, final WaterTreatActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;

		bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
		bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());

		// On is usable when an explicit ON action or TOGGLE is permitted; ON is sent when both are
		// permitted.
		if (actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled) {
			bOn.setEnabled(true);
			bOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					final String propertyName;
					final String actionName;
					// Permissions are read again at click time from the holder passed to
					// refreshViewAction; if both flags are off by then, no action is sent.
					if (actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled) {
						// isOn is overwritten only when it is known, so an unknown state stays
						// null and refreshView keeps both buttons unselected.
						if (stateHolder.isOn != null)
							stateHolder.isOn = true;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						actionName = (actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
					} else {
						propertyName = null;
						actionName = null;
					}
					
					// The refresh is posted to the main looper instead of being called directly,
					// so the selection change runs on the UI thread after this handler returns.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});
					
					if (actionName != null)
						executeAction(propertyName, actionName, 0, null);
				}
			});
		} else {
			// A disabled button fires no clicks, so a listener left from an earlier call has no
			// effect.
			bOn.setEnabled(false);
		}

		// Off mirrors On: OFF is sent when it is permitted, otherwise TOGGLE, on the same TOR_SW
		// property.
		if (actionPermHolder.actionOffEnabled || actionPermHolder.actionToggleEnabled) {
			bOff.setEnabled(true);
			bOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String propertyName;
					final String actionName;
					if (actionPermHolder.actionOffEnabled || actionPermHolder.actionToggleEnabled) {
						if (stateHolder.isOn != null)
							stateHolder.isOn = false;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						actionName = (actionPermHolder.actionOffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
					} else {
						propertyName = null;
						actionName = null;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					if (actionName != null)
						executeAction(propertyName, actionName, 0, null);
				}
			});
		} else {
			bOff.setEnabled(false);
		}
	}
}
