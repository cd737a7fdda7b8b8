/*
 * Binds a detector's alarm mode to an on/off button pair and a label. refreshView copies the state
 * holder's nullable isAlarm into the buttons' selected flags. refreshViewAction sets localized
 * upper-case texts, enables each button from the permission holder and installs the click
 * listeners. A click writes isAlarm into the shared state holder, queues a refresh on the main
 * looper and then calls executeAction with the DT_ALARM property and the matching action. Both
 * methods return early until the view is initialised.
 */
package com.belritix.ui.detector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class DetectorDetailsViewHolder extends DetailsViewHolder<DetectorStateHolder, DetectorActionPermHolder> {

	// Views
	public ViewGroup llOnOffContainer;
	public Button bOn;
	public Button bOff;
	public TextView tvActionLabel;

	// data
	private final boolean isSmartApp;

	// ///////////////////////////////////////////////////
	// constructor
	// ///////////////////////////////////////////////////

	public DetectorDetailsViewHolder(boolean isSmartApp) {

		this.isSmartApp = isSmartApp;
	}

	// ///////////////////////////////////////////////////
	// methods
	// ///////////////////////////////////////////////////

	@Override
	public void refreshView(final Context context, IDeviceDescriptor descriptor, DetectorStateHolder stateHolder, DetectorActionPermHolder actionPermHolder) {

		if (!this.isViewInited())
			return;

		// no refresh while the user is interacting with the view
		if (isInteractionStarted)
			return;

		// synchronisation
		{
			// A null isAlarm leaves both buttons unselected, true selects only bOn, and false
			// selects only bOff.
			bOn.setSelected(stateHolder.isAlarm != null && stateHolder.isAlarm);
			bOff.setSelected(stateHolder.isAlarm != null && !stateHolder.isAlarm);
		}
	}

	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device, final DetectorStateHolder stateHolder,
			final DetectorActionPermHolder actionPermHolder) {

		if (!this.isViewInited())
			return;

		// localisations
		{
			// Each label comes from a LocaleManager key and is upper-cased with the device's
			// default locale.
			bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ENABLE}", context).toUpperCase());
			bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DISABLE}", context).toUpperCase());
			tvActionLabel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ALARM-MODE}", context).toUpperCase());
		}

		// perm : buttons Enabled
		{
			// The permissions are read once, when this method runs, while the listeners check them
			// again on each click.
			bOn.setEnabled(actionPermHolder.actionAlarmOnEnabled);
			bOff.setEnabled(actionPermHolder.actionAlarmOffEnabled);
		}

		// listeners
		{
			bOn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// synchronization
					String propertyName = null;
					String actionName = null;
					// The permission is checked again at click time. When it is off, actionName
					// stays null, so the refresh still runs but no action is sent.
					if (actionPermHolder.actionAlarmOnEnabled) {
						// A null isAlarm stays null, so the queued refresh leaves both buttons
						// unselected even though ALERT_ON is sent.
						if (stateHolder.isAlarm != null) {
							stateHolder.isAlarm = true;
						}
						propertyName = DevicePropertyEnum.DT_ALARM.toString();
						actionName = DeviceActionEnum.ALERT_ON.toString();
					}

					// refresh the view on the main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							// The refresh reads the state holder that was just changed, but it
							// does nothing while isInteractionStarted is set.
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					// kick action
					if (actionName != null) {
						// The refresh is only queued, so it may run after this call returns.
						executeAction(propertyName, actionName, 0, null);
					}

				}
			});
			bOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// synchronization
					String propertyName = null;
					String actionName = null;
					// Works like the on listener, but sets isAlarm to false and sends ALERT_OFF.
					if (actionPermHolder.actionAlarmOffEnabled) {
						if (stateHolder.isAlarm != null) {
							stateHolder.isAlarm = false;
						}
						propertyName = DevicePropertyEnum.DT_ALARM.toString();
						actionName = DeviceActionEnum.ALERT_OFF.toString();
					}

					// refresh the view on the main thread
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {

							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					// kick action
					if (actionName != null) {
						executeAction(propertyName, actionName, 0, null);
					}
				}
			});
		}
	}

}
