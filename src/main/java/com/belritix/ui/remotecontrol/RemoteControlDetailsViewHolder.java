/*
 * Wires a remote control's buttons to device actions according to the permission flags in
 * TelecommandeActionPermHolder. refreshViewAction chooses one of two layouts: a single action
 * button, or an up/down pair when only auxiliary up/down is allowed. When a release action is
 * permitted it uses touch listeners, so pressing sends one action and lifting sends a release;
 * otherwise it uses plain click listeners. Every handler ends in executeAction with a property
 * name, an action name, 0 and null. Both refresh methods return early until isViewInited() is
 * true.
 */
package com.belritix.ui.remotecontrol;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.StateHolder;
import holders.remotecontrol.TelecommandeActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class RemoteControlDetailsViewHolder extends DetailsViewHolder<StateHolder, TelecommandeActionPermHolder> {
	public ViewGroup llOnOffContainer;
	public Button bOn;
	public Button bOff;
	
	private final boolean isSmartApp;

	public RemoteControlDetailsViewHolder(boolean isSmartApp) {
		this.isSmartApp = isSmartApp;
	}

	@Override
	public void refreshView(Context context, IDeviceDescriptor desc, StateHolder s, final TelecommandeActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;
		
		if (isInteractionStarted)
			return;
	}

	@Override
	public void refreshViewAction(Context context, IDeviceDescriptor desc, StateHolder s, final TelecommandeActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;

		// True when either auxiliary direction is allowed; if neither is, the single-button layout
		// is used even when no push flag is set.
		boolean hasActionAux = actionPermHolder.actionAuxUpEnable
				|| actionPermHolder.actionAuxDownEnable;
		
		// Any push permission wins over up/down. For example, with actionAuxUpEnable and
		// actionOnOffPushEnable both true, this branch runs and no up button appears.
		if (actionPermHolder.actionOnOffPushEnable
				|| actionPermHolder.actionOffOnPushEnable
				|| actionPermHolder.actionAuxPushEnable
				|| !hasActionAux) {

			bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}",
					context).toUpperCase());
			// Only one button is needed here, so the second one is removed from layout rather than
			// just hidden.
			bOff.setVisibility(View.GONE);

			// A permitted release needs separate down and up events, which a click listener cannot
			// report.
			if (actionPermHolder.actionOnOffReleaseEnable
					|| actionPermHolder.actionAuxReleaseEnable) {
				// Clearing the click listener stops a handler left by an earlier refresh from
				// firing a second action on the same tap.
				bOn.setOnClickListener(null);
				bOn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						// Push is tried in a fixed order: on/off first, then off/on, then
						// auxiliary; only the first permitted one is sent.
						case MotionEvent.ACTION_DOWN:
							if (actionPermHolder.actionOnOffPushEnable) {
								executeAction(
										DevicePropertyEnum.MOTOR_ON_OFF.toString(),
										DeviceActionEnum.PUSH.toString(), 0,
										null);
							} else if (actionPermHolder.actionOffOnPushEnable) {
								executeAction(
										DevicePropertyEnum.MOTOR_OFF_ON.toString(),
										DeviceActionEnum.PUSH.toString(), 0,
										null);
							} else if (actionPermHolder.actionAuxPushEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.PUSH.toString(), 0, null);
							}
							break;
						// Cancel is handled like up, so a release is still sent when the gesture
						// is taken away from the button.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							// On/off release takes priority over auxiliary release whichever push
							// was sent; off/on has no release of its own.
							if (actionPermHolder.actionOnOffReleaseEnable) {
								executeAction(
										DevicePropertyEnum.MOTOR_ON_OFF.toString(),
										DeviceActionEnum.RELEASE.toString(), 0,
										null);
							} else if (actionPermHolder.actionAuxReleaseEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.RELEASE.toString(), 0, null);
							}
							break;
						}
						// Returning false leaves the event unconsumed, so the button's normal
						// touch handling, such as its pressed state, still runs.
						return false;
					}
				});
			} else {
				// Clearing the touch listener stops press and release from being sent along with
				// the click.
				bOn.setOnTouchListener(null);
				bOn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionPermHolder.actionOnOffPushEnable) {
							executeAction(
									DevicePropertyEnum.MOTOR_ON_OFF.toString(),
									DeviceActionEnum.PUSH.toString(), 0, null);
						} else if (actionPermHolder.actionOffOnPushEnable) {
							executeAction(
									DevicePropertyEnum.MOTOR_OFF_ON.toString(),
									DeviceActionEnum.PUSH.toString(), 0, null);
						} else if (actionPermHolder.actionAuxPushEnable) {
							executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
									DeviceActionEnum.PUSH.toString(), 0, null);
						}
					}
				});
			}
		} else if (actionPermHolder.actionAuxUpEnable
				|| actionPermHolder.actionAuxDownEnable) {
			// Reached only when no push flag is set and at least one auxiliary direction is
			// allowed; both buttons are shown and labelled up and down.
			bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-UP}", context));
			bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-DOWN}",
					context));
			bOff.setVisibility(View.VISIBLE);

			// Same rule as the single-button case: any permitted release switches both buttons to
			// press-and-release handling.
			if (actionPermHolder.actionOnOffReleaseEnable
					|| actionPermHolder.actionAuxReleaseEnable) {
				bOn.setOnClickListener(null);
				bOn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Down is sent only when up is permitted; the release below is sent on
							// lift either way.
							if (actionPermHolder.actionAuxUpEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.UP.toString(), 0, null);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							if (actionPermHolder.actionOnOffReleaseEnable) {
								executeAction(
										DevicePropertyEnum.MOTOR_ON_OFF.toString(),
										DeviceActionEnum.RELEASE.toString(), 0,
										null);
							} else if (actionPermHolder.actionAuxReleaseEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.RELEASE.toString(), 0, null);
							}
							break;
						}
						return false;
					}
				});
				// The down button gets the same handling as the up button, but sends DOWN on
				// press.
				bOff.setOnClickListener(null);
				bOff.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (actionPermHolder.actionAuxDownEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.DOWN.toString(), 0, null);
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							if (actionPermHolder.actionOnOffReleaseEnable) {
								executeAction(
										DevicePropertyEnum.MOTOR_ON_OFF.toString(),
										DeviceActionEnum.RELEASE.toString(), 0,
										null);
							} else if (actionPermHolder.actionAuxReleaseEnable) {
								executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
										DeviceActionEnum.RELEASE.toString(), 0, null);
							}
							break;
						}
						return false;
					}
				});
			} else {
				// Without a release permission each button sends just its own direction, and only
				// when that direction is allowed.
				bOn.setOnTouchListener(null);
				bOn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionPermHolder.actionAuxUpEnable) {
							executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
									DeviceActionEnum.UP.toString(), 0, null);
						}
					}
				});
				bOff.setOnTouchListener(null);
				bOff.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (actionPermHolder.actionAuxDownEnable) {
							executeAction(DevicePropertyEnum.REMOTE_AUX.toString(),
									DeviceActionEnum.DOWN.toString(), 0, null);
						}
					}
				});
			}
		}
	}

}
