/*
 * Drives a light's on and off buttons, percentage label, seek bar and plus and minus buttons from
 * a LightingStateHolder, and turns user input into device actions. refreshView paints state, and
 * refreshViewAction shows the permitted controls and installs listeners that capture the holders
 * passed to that call. Holding plus or minus repeats a one-step change every 200 ms through
 * incrementationHandler. Releasing either button or the seek bar goes through onStopTrackingTouch,
 * which schedules a single value action one second later. lastSend records the release and the
 * send, so refreshView ignores incoming state for 2990 ms and an older report cannot overwrite the
 * level just chosen.
 */
package com.belritix.ui.lighting;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.lighting.LightingActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class LightingDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, LightingActionPermHolder> {
	public Button bOn;
	public Button bOff;
	public SeekBar sbValue;
	/**
	 * Time in ms of the latest release or value send, where 0 means none yet. refreshView ignores
	 * state until 2990 ms have passed since it.
	 */
	protected long lastSend = 0;
	/**
	 * Level from 0 to 100 shown in tvPercentage and the seek bar. It is null until the device
	 * reports one or the user changes it, and the delayed send task reads it on the Timer thread.
	 */
	public Integer percentage = null;
	/**
	 * Suffix added to the label. refreshView replaces it with the state holder's value, and a null
	 * suffix is written as nothing.
	 */
	public String percentage_unity = "%";
	public TextView tvPercentage;
	public ViewGroup llContainerConsigne;
	public ViewGroup rlContainerConsigneBar;
	public ViewGroup llOnOffContainer;
	public ImageButton ibPlus;
	public ImageButton ibMinus;
	public View vSeparator0;

	/**
	 * Handler gérant les mises à jour répétées du pourcentage à incrémenter/décrémenter.
	 */
	private Handler incrementationHandler = new Handler();
	
	/**
	 * Booléen indiquant si le bouton d'incrémentation/décrémentation est maintenu appuyé
	 */
	private boolean touched = false;
	/**
	 * Carries the pending delayed send. Each release cancels the previous one and creates a new
	 * one, so only the latest release reaches the device.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;
	private final boolean isSmartApp;

	public LightingDetailsViewHolder(final boolean isSmartApp) {
		this.isSmartApp = isSmartApp;
	}

	@Override
	public void refreshView(final Context context, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final LightingActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;
		if (isInteractionStarted)
			return;

		// Example: a release at t=10000 sets lastSend to 10000, and the send at 11000 sets it to
		// 11000. A refresh at 13000 returns here, and one at 14000 goes on.
		if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990)
			return;
		percentage = stateHolder.percentage;
		percentage_unity = stateHolder.percentage_unity;

		// Branches are tried in order and the first match wins. isOpened is consulted only when no
		// isOn or percentage branch matched, for instance when both are null. Example: isOn=true
		// with percentage=0 fails the first branch and lands on the level-0 branch, so Off is
		// selected.
		if (stateHolder.isOn != null && stateHolder.isOn && (stateHolder.percentage == null || stateHolder.percentage > 0)) {
			bOn.setSelected(true);
			bOff.setSelected(false);
		} else if (stateHolder.isOn == null && stateHolder.percentage != null && stateHolder.percentage > 0) {
			bOn.setSelected(true);
			bOff.setSelected(false);
		} else if (stateHolder.isOn != null && !stateHolder.isOn) {
			bOn.setSelected(false);
			bOff.setSelected(true);
		} else if (stateHolder.percentage != null && stateHolder.percentage == 0) {
			bOn.setSelected(false);
			bOff.setSelected(true);
		} else if (stateHolder.isOpened != null && stateHolder.isOpened) {
			bOn.setSelected(true);
			bOff.setSelected(false);
		} else if (stateHolder.isOpened != null && !stateHolder.isOpened) {
			bOn.setSelected(false);
			bOff.setSelected(true);
		} else {
			bOn.setSelected(false);
			bOff.setSelected(false);
		}

		// A device reported off shows 0 even if it still reports its last level. percentage is
		// also forced to 0, so the next plus step starts from 0.
		if (percentage != null) {
			if (stateHolder.isOn != null && !stateHolder.isOn)
				percentage = 0;
			tvPercentage.setText((stateHolder.isOn != null && !stateHolder.isOn ? "0" : "" + percentage) + (percentage_unity != null ? percentage_unity : ""));
		} else {
			tvPercentage.setText("");
		}

		// The seek bar is not moved while the user presses it.
		if (percentage != null && !sbValue.isPressed()) {
			if (lastSend == 0 || System.currentTimeMillis() - lastSend >= 2990)
				sbValue.setProgress(percentage);
			else
				stopInteraction();
		}
	}

	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder stateHolder, final LightingActionPermHolder actionPermHolder) {
		if (!isViewInited())
			return;

		// Labels are set on every call from the localized strings, before the permission checks.
		bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context));
		bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context));

		// && binds tighter than ||, so each technology qualifies with both explicit on and off, or
		// with toggle. Either TOR or DIM qualifying shows the row.
		if (actionPermHolder.actionTOROffEnabled && actionPermHolder.actionTOROnEnabled
				|| actionPermHolder.actionTORToggleEnabled
				|| actionPermHolder.actionDIMOffEnabled && actionPermHolder.actionDIMOnEnabled
				|| actionPermHolder.actionDIMToggleEnabled) {
			llOnOffContainer.setVisibility(View.VISIBLE);

			bOn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// TOR wins over DIM when both qualify. Only the first non-null of isOn and
					// isOpened is set to on, and the command is ON when permitted, otherwise
					// TOGGLE.
					String propertyName = null;
					String action = null;
					if (actionPermHolder.actionTOROffEnabled && actionPermHolder.actionTOROnEnabled || actionPermHolder.actionTORToggleEnabled) {
						if (stateHolder.isOn != null)
							stateHolder.isOn = true;
						else if (stateHolder.isOpened != null)
							stateHolder.isOpened = true;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						action = (actionPermHolder.actionTOROnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
					} else if (actionPermHolder.actionDIMOffEnabled && actionPermHolder.actionDIMOnEnabled
							|| actionPermHolder.actionDIMToggleEnabled) {
						if (stateHolder.isOn != null)
							stateHolder.isOn = true;
						else if (stateHolder.isOpened != null)
							stateHolder.isOpened = true;
						propertyName = DevicePropertyEnum.DIMMER_SW.toString();
						action = (actionPermHolder.actionDIMOnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
					}


					// The repaint is posted to the main looper, so it runs after this click
					// handler and the send below have returned.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}});

					// action stays null when neither technology qualified, and then nothing is
					// sent.
					if (action != null) {
						executeAction(propertyName, action, 0, null);
					}
				}
			});

			bOff.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Mirrors the On handler: it sets the local state to off and sends OFF, or
					// TOGGLE when explicit off is not permitted.
					String propertyName = null;
					String action = null;
					if (actionPermHolder.actionTOROffEnabled && actionPermHolder.actionTOROnEnabled || actionPermHolder.actionTORToggleEnabled) {
						if (stateHolder.isOn != null)
							stateHolder.isOn = false;
						else if (stateHolder.isOpened != null)
							stateHolder.isOpened = false;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						action = (actionPermHolder.actionTOROffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
					} else if (actionPermHolder.actionDIMOffEnabled && actionPermHolder.actionDIMOnEnabled
							|| actionPermHolder.actionDIMToggleEnabled) {
						if (stateHolder.isOn != null)
							stateHolder.isOn = false;
						else if (stateHolder.isOpened != null)
							stateHolder.isOpened = false;
						propertyName = DevicePropertyEnum.DIMMER_SW.toString();
						action = (actionPermHolder.actionDIMOffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}});

					if (action != null) {
						executeAction(propertyName, action, 0, null);
					}
				}
			});
		} else {
			llOnOffContainer.setVisibility(View.GONE);
		}

		if (actionPermHolder.actionValueEnabled) {
			// The separator shows only when the on and off row above it is visible.
			vSeparator0.setVisibility(llOnOffContainer.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
			llContainerConsigne.setVisibility(View.VISIBLE);
			rlContainerConsigneBar.setVisibility(View.VISIBLE);

			// The click listener is removed, and presses are handled through raw touch events
			// instead. Returning false leaves each event to the button's default handling.
			ibPlus.setOnClickListener(null);
			ibPlus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (actionPermHolder.actionValueEnabled) {
								startInteraction();
								// With no known level, plus starts from 0, so the first step shows
								// 1. At 100 no step is taken and no repeat is posted.
								if (percentage == null)
									percentage = 0;
								if (percentage != null && percentage < 100) {
									percentage = Math.min(100, percentage + 1);
									tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
									sbValue.setProgress(percentage);
									touched = true;
									incrementationHandler.postDelayed(updateIncrement, 200);
								}
							}
							return false;
						case MotionEvent.ACTION_CANCEL:
						// Both release and cancel end the hold and schedule the send.
						case MotionEvent.ACTION_UP:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							return false;
					}
					return false;
				}
			});

			ibMinus.setVisibility(View.VISIBLE);
			ibMinus.setOnClickListener(null);
			ibMinus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					switch (motionEvent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (actionPermHolder.actionValueEnabled) {
								startInteraction();
								// With no known level, minus starts from 100, so the first step
								// shows 99.
								if (percentage == null)
									percentage = 100;
								if (percentage != null && percentage > 0) {
									percentage = Math.max(0, percentage - 1);
									tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
									sbValue.setProgress(percentage);
									touched = true;
									incrementationHandler.postDelayed(updateDecrement, 200);
								}
							}
							return false;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							return false;
					}
					return false;
				}
			});

			sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(final SeekBar seekBar) {
					// The qualified call reaches the outer method, because this listener's own
					// onStopTrackingTouch takes a SeekBar.
					LightingDetailsViewHolder.this.onStopTrackingTouch(stateHolder, actionPermHolder);
				}

				@Override
				public void onStartTrackingTouch(final SeekBar seekBar) {
					startInteraction();
				}

				@Override
				public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
					// Programmatic setProgress calls from refreshView and the repeat tasks are
					// ignored here. A drag sets the level even before the device has reported one.
					if (!fromUser)
						return;
					percentage = progress;
					tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
				}
			});
		} else {
			vSeparator0.setVisibility(View.GONE);
			llContainerConsigne.setVisibility(View.GONE);
			rlContainerConsigneBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Tâche augmentant le pourcentage tant que le bouton d'incrémentation reste appuyé
	 */
	private Runnable updateIncrement = new Runnable() {
		// Each run first cancels any pending send, so holding keeps postponing it. It then steps
		// by 1 and reposts itself every 200 ms until touched clears or 100 is reached. Example:
		// holding from 40 for one second shows 41 at the press, then 42, 43, 44, 45 and 46 at 200
		// to 1000 ms.
		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}

			if (touched && percentage < 100) {
				percentage = Math.min(100, percentage + 1);
				tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
				sbValue.setProgress(percentage);
				incrementationHandler.postDelayed(updateIncrement, 200);
			}
		}
	};

	private Runnable updateDecrement = new Runnable() {
		// Same as updateIncrement but downward, stopping at 0.
		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}

			if (touched && percentage > 0) {
				percentage = Math.max(0, percentage - 1);
				tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
				sbValue.setProgress(percentage);
				incrementationHandler.postDelayed(updateDecrement, 200);
			}
		}
	};

	/**
	 * Stops the repeats and cancels any earlier pending send, records lastSend, then schedules one
	 * send 1000 ms later. The value sent is whatever percentage holds when the task runs, so a
	 * seek bar drag within that second changes what is sent.
	 */
	private synchronized void onStopTrackingTouch(final LightingStateHolder stateHolder, final LightingActionPermHolder actionPermHolder) {
		touched = false;
		if (incrementationHandler != null) {
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}
		if (incrementationTimer != null) {
			incrementationTimer.cancel();
		}
		if (incrementationTimerTask != null) {
			incrementationTimerTask.cancel();
		}

		lastSend = System.currentTimeMillis();
		stopInteraction();

		// A fresh Timer is created because a cancelled Timer cannot schedule new tasks.
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread. Recording the time here restarts the 2990 ms window
				// from the actual send.
				lastSend = System.currentTimeMillis();
				// The send happens only if the captured permissions still allow value actions.
				// Example: percentage 45 goes out as <value>45</value> inside the argument XML.
				if (actionPermHolder.actionValueEnabled) {
					executeAction(DevicePropertyEnum.DIMMER_VA_POS.toString(), DeviceActionEnum.VALUE.toString(), 0,
							"<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString() + "</name><value>" + percentage + "</value></Arg></Args>");
				}
			}
		};
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}
}
