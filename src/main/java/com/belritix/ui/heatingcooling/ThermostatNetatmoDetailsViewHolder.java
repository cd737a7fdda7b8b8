/*
 * Binds a thermostat's state and permissions to a details panel. refreshViewAction sets up the
 * limits, the heat-mode buttons (icons and click actions) and the press-and-hold plus/minus
 * controls. refreshView copies the current heat mode, setpoint, temperature and battery level into
 * the widgets and marks the selected mode. Both walk the enabled modes in one fixed order (away,
 * program, manual, frost, off) through getModeButton. That mapping depends on isSmartApp and on
 * modeCount, which only refreshViewAction sets, so refreshViewAction must run before refreshView.
 * Holding plus or minus steps confortTemperature by 0.5 every 200 ms, and a release schedules one
 * send after 1 s; refreshView ignores incoming state for about 3 s after lastSend.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.BatteryLevelEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;

/**
 * Most public widget fields are used without a null check: tvConsigne, ibPlus, ibMinus, ibMode1 to
 * ibMode5, llContainerMode1 and llContainerConsigne must be set before either refresh method runs.
 * Only tvTemperature, ivAlarme, llContainerValues, llContainerMode2, ibMode6 and vSeparator0 are
 * tested.
 */
public abstract class ThermostatNetatmoDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {
	
	public TextView tvConsigne;
	public TextView tvTemperature;
	public ImageButton ibMinus;
	public ImageButton ibPlus;
	
	public ImageButton ibMode1;
	public ImageButton ibMode2;
	public ImageButton ibMode3;
	public ImageButton ibMode4;
	public ImageButton ibMode5;
	public ImageButton ibMode6;
	public ImageView ivAlarme;
	public LinearLayout llContainerValues;
	public LinearLayout llContainerMode1;
	public LinearLayout llContainerMode2;
	public LinearLayout llContainerConsigne;
	public View vSeparator0;
	/**
	 * Time in ms of the last release or send. The value 0 means nothing has been sent yet and
	 * turns off the suppression window in refreshView.
	 */
	protected long lastSend = 0;
	/**
	 * Number of enabled heat modes, recounted by refreshViewAction. Above 4, the non-smart layout
	 * skips ibMode4 (see getModeButton).
	 */
	private int modeCount = 0;

	public HeatModeEnum heatMode = null;
	public Float confortTemperature = null;
	public String confortTemperatureUnit = "°";
	/**
	 * Setpoint range in the displayed unit. The defaults suit °C; refreshView switches to 41–83
	 * for °F unless refreshViewAction took the limits from the permissions (custom_minmax).
	 */
	public float temp_min = 5;
	public float temp_max = 28;
	public boolean custom_minmax = false;
	private final boolean isSmartApp;

	public ThermostatNetatmoDetailsViewHolder(boolean isSmartApp) {
		this.isSmartApp = isSmartApp;
	}

	/**
	 * Built with the no-argument constructor, so the repeat runnables run on the looper of the
	 * thread that constructs this holder.
	 */
	private Handler incrementationHandler = new Handler();
	/**
	 * Delayed send from the last release. It is replaced on each release so that only the latest
	 * value goes out.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;
	
	/**
	 * True between a press that moved the setpoint and its release; the repeat runnables stop once
	 * it is false.
	 */
	private boolean touched = false;
	
	//Incrémentation continue de la consigne tant que le bouton reste appuyé (toutes les 200 ms).
	private Runnable updateIncrement = new Runnable() {
		@Override
		public void run() {
			//Purge du timer "standard".
			if (incrementationTimer!=null)
				incrementationTimer.cancel();
			if (incrementationTimerTask!=null)
				incrementationTimerTask.cancel();
			
			if (touched) {
				// confortTemperature is non-null here because ACTION_DOWN sets it before posting
				// this runnable. Example: held at 27, the press gives 27.5, this run gives 28, and
				// the next run fails this check, so nothing more is posted.
				if (confortTemperature < temp_max) {
					confortTemperature = Math.min(temp_max, confortTemperature+0.5f);
					
					if (tvConsigne!=null) {
						tvConsigne.setText(StringHelper.round(confortTemperature)+(confortTemperatureUnit!=null?confortTemperatureUnit:""));
					}
					// Reposts itself, so the loop ends only on release (touched false, callbacks
					// removed) or at the limit.
					incrementationHandler.postDelayed(updateIncrement, 200);
				}
			}
		}
	};

	//Décrémentation continue de la consigne tant que le bouton reste appuyé (toutes les 200 ms).
	private Runnable updateDecrement = new Runnable() {
		@Override
		public void run() {
			//Purge du timer "standard".
			if (incrementationTimer!=null)
				incrementationTimer.cancel();
			if (incrementationTimerTask!=null)
				incrementationTimerTask.cancel();

			if (touched) {
				// Mirror of the increment: held from 5.5 with temp_min 5, the press yields 5 and
				// this check stops the loop.
				if (confortTemperature > temp_min) {
					confortTemperature = Math.max(temp_min, confortTemperature-0.5f);

					if (tvConsigne!=null) {
						tvConsigne.setText(StringHelper.round(confortTemperature)+(confortTemperatureUnit!=null?confortTemperatureUnit:""));
					}
					incrementationHandler.postDelayed(updateDecrement, 200);
				}
			}
		}
	};
	
	@Override
	public void refreshView(Context context, final IDeviceDescriptor device,	
			final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		// Returns early while an interaction is in progress, or within 2990 ms of lastSend, so a
		// state push can't overwrite a setpoint that is still being sent. Example: a release at t
		// and the send at t+1000 move lastSend, so updates are ignored until about t+3990.
		if (!isViewInited()) return;

		if(isInteractionStarted)
			return;

		//Pas de rafraîchissement pendant un court délai après l'envoi d'une valeur.
		if (lastSend>0 && System.currentTimeMillis()-lastSend < 2990) {
			return;
		}

		// Limits from the permissions take priority. Otherwise "°F" gives 41–83 and any other
		// non-null unit gives 5–28; a null unit keeps the previous range.
		if (!custom_minmax) {
			if (stateHolder.confortTemperatureUnit!=null) {
				temp_min = stateHolder.confortTemperatureUnit.equals("°F")?41:5;
				temp_max = stateHolder.confortTemperatureUnit.equals("°F")?83:28;
			}
		}

		heatMode = stateHolder.heatMode;
		// Replaces the local setpoint, possibly with null; the plus and minus handlers then start
		// from temp_min or temp_max.
		confortTemperature = stateHolder.confortTemperature;
		confortTemperatureUnit = stateHolder.confortTemperatureUnit;
		
		// OFF or a missing setpoint shows "--" instead of a number.
		if ((heatMode != HeatModeEnum.OFF) && (stateHolder.confortTemperature!=null)) {
			tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature)+(stateHolder.confortTemperatureUnit!=null?stateHolder.confortTemperatureUnit:""));
		} else {
			tvConsigne.setText("--");
		}
		
		manageThermModeDisplay(stateHolder, actionPermHolder);

		if (tvTemperature!=null) {
			tvTemperature.setVisibility(stateHolder.temperature != null?View.VISIBLE:View.GONE);
			if (stateHolder.temperature!=null) {
				tvTemperature.setText(StringHelper.round(stateHolder.temperature)+(stateHolder.temperatureUnit!=null?stateHolder.temperatureUnit:""));
			}
		}
		// The setpoint can be changed only in MANUAL, matching the send condition in
		// onStopTrackingTouch. setAlpha needs API 11, so older devices only get the disabled
		// state.
		if(heatMode!=HeatModeEnum.MANUAL) {
			ibMinus.setEnabled(false);
			ibPlus.setEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ibMinus.setAlpha(0.5f);
				ibPlus.setAlpha(0.5f);
				tvConsigne.setAlpha(0.5f);
			}
		} else {
			ibMinus.setEnabled(true);
			ibPlus.setEnabled(true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ibMinus.setAlpha(1f);
				ibPlus.setAlpha(1f);
				tvConsigne.setAlpha(1f);
			}

		}
		if (ivAlarme != null) {
			// A null or FULL level hides the icon, and so does NO_STATUS_AVAILABLE; LOW and MEDIUM
			// show their drawable.
			if (stateHolder.getBatteryLevel() != null && stateHolder.getBatteryLevel() != BatteryLevelEnum.FULL) {
				ivAlarme.setVisibility(stateHolder.getBatteryLevel() == BatteryLevelEnum.NO_STATUS_AVAILABLE ? View.GONE : View.VISIBLE);
				switch (stateHolder.getBatteryLevel()) {
					case LOW:
						ivAlarme.setImageResource(R.drawable.battery_level_low_20dp);
						break;
					case MEDIUM:
						ivAlarme.setImageResource(R.drawable.battery_level_medium_20dp);
						break;
					case FULL:
						ivAlarme.setImageResource(R.drawable.battery_level_full_20dp);
						break;
				}
			} else {
				ivAlarme.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks the button of the current heatMode as selected. Modes are walked in the same order as
	 * in refreshViewAction, and a slot is used only by an enabled mode, so each button matches the
	 * mode whose icon and listener it was given. Changing the order in one method and not the
	 * other mismatches them.
	 */
	protected void manageThermModeDisplay(HeatingCoolingStateHolder stateHolder,ThermostatActionPermHolder actionPermHolder) {
		int position = 0;
		ImageButton button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeAwayEnabled ) {
			button.setSelected(heatMode == HeatModeEnum.AWAY);
			position++;
		}
		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeProgramEnabled ) {
			position++;
			button.setSelected(heatMode == HeatModeEnum.PROGRAM);
		}
		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeManualEnabled ) {
			position++;
			button.setSelected(heatMode == HeatModeEnum.MANUAL);
		}
		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeFrostEnabled) {
			position++;
			button.setSelected(heatMode == HeatModeEnum.FREEZEOUT);
		}
		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeOffEnabled ) {
			button.setSelected(heatMode == HeatModeEnum.OFF);
		}
	}

	/**
	 * Maps a logical slot to a widget. In the smart app, slots 0–4 map to ibMode1–ibMode5.
	 * Otherwise, with five modes enabled, ibMode4 is skipped: away, program, manual, frost and off
	 * land on ibMode1, 2, 3, 5 and 6. With four or fewer, slots 0–3 map to ibMode1–ibMode4. Any
	 * other slot gives null, and that mode then gets no button.
	 */
	private ImageButton getModeButton(int position) {
		if(isSmartApp) {
			switch(position) {
				case 0:
					return ibMode1;
				case 1:
					return ibMode2;
				case 2:
					return ibMode3;
				case 3:
					return ibMode4;
				case 4:
					return ibMode5;
				default:
					return null;
			}
		}
		else if(modeCount > 4) {
			switch(position) {
				case 0:
					return ibMode1;
				case 1:
					return ibMode2;
				case 2:
					return ibMode3;
				case 3:
					return ibMode5;
				case 4:
					return ibMode6;
				default:
					return null;
			}
		} else {
			switch(position) {
				case 0:
					return ibMode1;
				case 1:
					return ibMode2;
				case 2:
					return ibMode3;
				case 3:
					return ibMode4;
				default:
					return null;
			}
		}
	}

	/**
	 * Configures limits, mode buttons and the setpoint controls from the permissions. modeCount
	 * must be recounted before the first getModeButton call below, because it selects the slot
	 * mapping.
	 */
	@Override
	public void refreshViewAction(Context context, final IDeviceDescriptor device,
			final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		if (!isViewInited()) return;

		// Both bounds must be real numbers; if either is NaN, refreshView applies the unit-based
		// defaults.
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
			temp_min = actionPermHolder.min;
			temp_max = actionPermHolder.max;
			custom_minmax = true;
		} else {
			custom_minmax = false;
		}

		modeCount =0;
		if ( actionPermHolder.actionNetatmoHeatModeAwayEnabled ) {
			modeCount++;
		}
		if ( actionPermHolder.actionNetatmoHeatModeProgramEnabled ) {
			modeCount++;
		}
		if ( actionPermHolder.actionNetatmoHeatModeOffEnabled ) {
			modeCount++;
		}
		if ( actionPermHolder.actionNetatmoHeatModeManualEnabled ) {
			modeCount++;
		}
		if ( actionPermHolder.actionNetatmoHeatModeFrostEnabled ) {
			modeCount++;
		}

		int position = 0;
		ImageButton button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeAwayEnabled ) {
			button.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The holder's mode changes only when it already has one. The redraw is posted
					// to the main looper, so it runs after executeAction returns; refreshView may
					// still skip it inside the post-send window.
					if (stateHolder.heatMode!=null) {
						stateHolder.heatMode = HeatModeEnum.AWAY;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					executeAction(DevicePropertyEnum.NETATMO_HEATMODE.toString(), DeviceActionEnum.AWAY_MODE.toString(), 0, null);
				}
			});
			position++;
		}
		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeProgramEnabled ) {
			position++;
			button.setImageResource(R.drawable.thermo_mode_selector_program);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (stateHolder.heatMode!=null) {
						stateHolder.heatMode = HeatModeEnum.PROGRAM;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					executeAction(DevicePropertyEnum.NETATMO_HEATMODE.toString(), DeviceActionEnum.HEATMODE_PROGRAM.toString(), 0, null);
				}
			});
		} 

		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeManualEnabled ) {
			position++;
			button.setImageResource(R.drawable.thermo_mode_selector_manual);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (stateHolder.heatMode!=null) {
						stateHolder.heatMode = HeatModeEnum.MANUAL;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					executeAction(DevicePropertyEnum.NETATMO_HEATMODE.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, null);
				}
			});
		}

		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeFrostEnabled) {
			position++;
			button.setImageResource(R.drawable.thermo_x3d_selector_hors_gel_off);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (stateHolder.heatMode!=null) {
						stateHolder.heatMode = HeatModeEnum.FREEZEOUT;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					executeAction(DevicePropertyEnum.NETATMO_HEATMODE.toString(), DeviceActionEnum.HEATMODE_FROST.toString(), 0, null);
				}
			});
		}

		button = getModeButton(position);
		if ( button != null && actionPermHolder.actionNetatmoHeatModeOffEnabled ) {
			position++;
			button.setImageResource(R.drawable.thermo_x3d_selector_power_off);
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (stateHolder.heatMode!=null) {
						stateHolder.heatMode = HeatModeEnum.OFF;
					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					executeAction(DevicePropertyEnum.NETATMO_HEATMODE.toString(), DeviceActionEnum.OFF.toString(), 0, null);
				}
			});
		} 
		
		// Listeners are replaced on each call, and click listeners are cleared so that only touch
		// events drive the setpoint.
		if (actionPermHolder.actionGeneralConstEnabled) {
			ibPlus.setVisibility(View.VISIBLE);
			ibPlus.setOnClickListener(null);
			ibPlus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {

						// The first step happens at once on press, and the repeat starts 200 ms
						// later. At temp_max nothing changes, touched stays false and no repeat is
						// posted.
						case MotionEvent.ACTION_DOWN:
							startInteraction();
							// With no known setpoint, plus starts from the bottom of the range,
							// e.g. temp_min 5 gives 5.5 on the first press.
							if (confortTemperature == null) {
								confortTemperature = temp_min;
							}
							if (confortTemperature < temp_max) {
								confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);

								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
								touched = true;

								incrementationHandler.postDelayed(updateIncrement, 200);
							}
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
					}
					// Returning false also leaves the event to the button's own touch handling.
					return false;
				}
			});
			ibMinus.setVisibility(View.VISIBLE);
			ibMinus.setOnClickListener(null);
			ibMinus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {

						case MotionEvent.ACTION_DOWN:
							startInteraction();
							// Minus starts from the top of the range instead, e.g. 28 becomes
							// 27.5.
							if (confortTemperature == null) {
								confortTemperature = temp_max;
							}
							if (confortTemperature > temp_min) {
								confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);

								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
								touched = true;

								incrementationHandler.postDelayed(updateDecrement, 200);
							}
							break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
					}
					return false;
				}
			});

		} else {
			ibPlus.setVisibility(View.GONE);
			ibMinus.setVisibility(View.GONE);
		}
		
		// count tracks how many other sections are visible: 2 for two mode rows, 1 for one, 0 for
		// none, plus one for the temperature values. The separator is shown only when count is
		// above zero; otherwise its visibility is left as it was.
		int count=2;

		// position now equals the number of enabled modes that got a button.
		if (position == 0) {
			llContainerMode1.setVisibility(View.GONE);
			if (llContainerMode2 != null) {
				llContainerMode2.setVisibility(View.GONE);
			}
			count=0;
		} else if (position < 5) {
			llContainerMode1.setVisibility(View.VISIBLE);
			if (llContainerMode2 != null) {
				llContainerMode2.setVisibility(View.GONE);
			}
			if(isSmartApp) {
				ibMode5.setVisibility(View.GONE);
			}
			if (position < 2) {
				ibMode1.setVisibility(View.VISIBLE);
				ibMode2.setVisibility(View.GONE);
				ibMode3.setVisibility(View.GONE);
				ibMode4.setVisibility(View.GONE);
			} else if (position < 3) {
				ibMode1.setVisibility(View.VISIBLE);
				ibMode2.setVisibility(View.VISIBLE);
				ibMode3.setVisibility(View.GONE);
				ibMode4.setVisibility(View.GONE);
			} else if (position < 4) {
				ibMode1.setVisibility(View.VISIBLE);
				ibMode2.setVisibility(View.VISIBLE);
				ibMode3.setVisibility(View.VISIBLE);
				ibMode4.setVisibility(View.GONE);
			} else {
				ibMode1.setVisibility(View.VISIBLE);
				ibMode2.setVisibility(View.VISIBLE);
				ibMode3.setVisibility(View.VISIBLE);
				ibMode4.setVisibility(View.VISIBLE);
			}
			count=1;
		} else {
			// Five modes use both rows. The non-smart layout hides ibMode4 to match the slot
			// mapping that skips it.
			llContainerMode1.setVisibility(View.VISIBLE);
			if (llContainerMode2 != null) {
				llContainerMode2.setVisibility(View.VISIBLE);
			}

			ibMode1.setVisibility(View.VISIBLE);
			ibMode2.setVisibility(View.VISIBLE);
			ibMode3.setVisibility(View.VISIBLE);
			ibMode4.setVisibility(isSmartApp?View.VISIBLE:View.GONE);
			ibMode5.setVisibility(View.VISIBLE);
			if (ibMode6 != null) {
				ibMode6.setVisibility(View.VISIBLE);
			}
		}

		if (stateHolder.temperature!=null && llContainerValues!=null) {
				llContainerValues.setVisibility(View.VISIBLE);
				count++;

		}
		if (actionPermHolder.actionGeneralConstEnabled) {
			llContainerConsigne.setVisibility(View.VISIBLE);
			if (count>0 && vSeparator0!=null) {
				vSeparator0.setVisibility(View.VISIBLE); 
			}
		} else {
			llContainerConsigne.setVisibility(View.GONE);
			if (vSeparator0!=null) {
				vSeparator0.setVisibility(View.GONE);
			}
		}
	}

	//Fin d'appui : arrêt de l'incrémentation puis envoi de la consigne après 1 sec.
	private synchronized void onStopTrackingTouch(HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {

		// Stops the repeat first, so that no further step lands after the value that will be sent.
		touched = false;

		if (incrementationHandler!=null) {
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}

		// Cancelling the previous timer makes quick successive taps result in one send of the
		// final value, 1 s after the last release.
		if (incrementationTimer!=null)
			incrementationTimer.cancel();
		if (incrementationTimerTask!=null)
			incrementationTimerTask.cancel();

		// Starts the suppression window before the send, so a state push arriving during the 1 s
		// wait doesn't revert the display.
		lastSend = System.currentTimeMillis();
		stopInteraction();

		// A new Timer thread is created on each release. The task runs there, not on the main
		// thread, and reads confortTemperature and heatMode when it fires.
		incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
				lastSend = System.currentTimeMillis();

				if (actionPermHolder.actionGeneralConstEnabled) {
					// Only MANUAL sends the setpoint, as an Args XML payload whose value is the
					// float's string form, e.g. 21.5.
					if (heatMode==HeatModeEnum.MANUAL) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>"+ (confortTemperature) + "</value></Arg></Args>");
					}
				}
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
	}


}
