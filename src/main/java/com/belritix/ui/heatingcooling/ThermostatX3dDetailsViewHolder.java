/*
 * Drives the details panel of a thermostat: refreshView paints the device state onto the mode
 * buttons, the set-point text and the temperature, and refreshViewAction attaches click and touch
 * listeners according to the permission holder and hides rows that have no content. Plus and minus
 * change confortTemperature locally in 0.5 steps while held, and releasing them schedules one
 * set-point command a second later. After that, lastSend holds off state repaints for about three
 * seconds so an older value does not overwrite the edit. A collapsible therm-mode row, toggled by
 * the params button or a mode icon, closes by itself after 3.6 seconds through a ticketed timer.
 * The listeners read the holders captured at wiring time, so refreshViewAction must run again
 * before they see new permissions or state.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.x3d.ThermAuthEnum;
import model.heatingcooling.x3d.ThermSetPoint3PosEnum;
import model.heatingcooling.x3d.ThermSetPoint5PosEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;

/**
 * The view fields are public and are not assigned in this class, so whoever inflates the layout
 * must set them before either refresh method runs. Only some uses null-check them: ibMinus,
 * ibPlus, tvTemperature, ivFlag1 and the separators are checked in places, the others never are.
 */
public abstract class ThermostatX3dDetailsViewHolder extends
		DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {
	
	private final boolean isSmartApp;
	
	/**
	 * Wall-clock millis of the last set-point release or send. Zero means nothing has been sent
	 * yet; a non-zero value makes refreshView skip repainting for 2990 ms.
	 */
	protected long lastSend = 0;

	public ImageButton ibMinus;
	public ImageButton ibPlus;

	public TextView tvConsigne;
	public TextView tvPowerState;
	public TextView tvTemperature;

	public ImageButton ibMode1;
	public ImageButton ibMode2;
	public ImageButton ibMode3;
	public ImageButton ibMode4;
	public ImageButton ibMode5;

	public ImageView ivFlag1;
	public ImageView ivFlag2;
	public ImageView ivFlag3;
	public ImageView ivParams;

	// Timer de Thermode
	public Timer thermodeTimer;
	/**
	 * Current auto-collapse timer and task, replaced on each setThermModeTimer call.
	 */
	public TimerTask thermodeTimerTask;
	/**
	 * True while the therm-mode row is open in place of the flags row. Every toggle goes through
	 * manageThermModeDisplay, and the ticketed timer resets it to false.
	 */
	public boolean isThermModeExpanded = false;

	public LinearLayout llContainerMode;
	public LinearLayout llContainerConsigne;

	/**
	 * Set-point bounds used to clamp plus and minus. They are 5 to 28 by default, 41 to 83 when
	 * the state unit is °F, or the permission holder's min and max when both are numbers.
	 */
	public float temp_min = 5;
	public float temp_max = 28;
	/**
	 * True once refreshViewAction has taken bounds from the permission holder; refreshView then
	 * leaves temp_min and temp_max alone instead of resetting them from the unit.
	 */
	public boolean custom_minmax = false;

	/**
	 * Set point being edited. refreshView copies it from the state, plus and minus change it
	 * locally, and the delayed send reads it. It may be null until a state with a value arrives.
	 */
	public Float confortTemperature = null;
	public String confortTemperatureUnit = "°";

	public ImageView ivThermModeOff;
	public ImageView ivThermModeAuto;
	public ImageView ivThermModeChaud;
	public ImageView ivThermModeFroid;
	public ViewGroup llContainerThermMode;

	public ViewGroup llContainerFlags;
	public View vSeparator0;
	public View vSeparator1;

	public ThermostatX3dDetailsViewHolder(boolean isSmartApp) {
		this.isSmartApp = isSmartApp;
	}
	
	/**
	 * Created in the field initializer with no looper argument, so it binds to the thread that
	 * constructs this holder. The repeat runnables run there and change views, so that has to be
	 * the main thread.
	 */
	public Handler incrementationHandler = new Handler();
	/**
	 * Timer and task for the delayed set-point send; both the repeat runnables and
	 * onStopTrackingTouch cancel them.
	 */
	public Timer incrementationTimer;
	public TimerTask incrementationTimerTask;
	/**
	 * Set on a plus or minus press and cleared on release; the repeat runnables stop re-posting
	 * themselves once it is false.
	 */
	public boolean touched = false;

	/**
	 * Repeat step while plus is held: each run adds 0.5, clamped to temp_max, and re-posts itself
	 * 200 ms later. From 27.0 the value goes to 27.5 on the press and 28.0 at 200 ms, then the
	 * loop stops because 28 is no longer below the max.
	 */
	private Runnable updateIncrement = new Runnable() {

		public void run() {
			// While the button is held past 200 ms, a send still pending from an earlier release
			// is dropped here rather than firing in the middle of the edit.
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			// The touched check ends the loop on release, and the bound check ends it once the
			// value reaches temp_max.
			if (touched && confortTemperature < temp_max) {
				confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));

				incrementationHandler.postDelayed(this, 200);
			}

		}
	};

	/**
	 * Mirror of updateIncrement for minus: it subtracts 0.5 every 200 ms, clamped to temp_min. For
	 * example 5.8 becomes 5.3 on the press and 5.0 at 200 ms, then the loop stops.
	 */
	private Runnable updateDecrement = new Runnable() {

		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			if (touched && confortTemperature > temp_min) {
				confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature)+ (confortTemperatureUnit != null ? confortTemperatureUnit : ""));

				incrementationHandler.postDelayed(this, 200);
			}

		}
	};

	/**
	 * Incremented by each setThermModeTimer call. A timer task acts only if its captured ticket
	 * still equals this value, so a task that fires after being replaced does nothing.
	 */
	public int currentThermModeTicket = 0;

	// ================================
	// REFRESH

	@Override
	public void refreshView(final Context ctx, IDeviceDescriptor deviceDescriptor, final HeatingCoolingStateHolder holder,
			final ThermostatActionPermHolder actionPermHolder) {
		// Nothing is painted before the views are bound, while an interaction is flagged, or
		// within 2990 ms of lastSend. This keeps the locally edited set point from being replaced
		// by a state that predates the command.
		if (!isViewInited()) {
			return;
		}
		
		if (isInteractionStarted) {
			return;
		}
		
		// Example: with lastSend at 10000, a refresh at 12989 is skipped and one at 12990 paints.
		if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
			return;
		}
		
		// Unit-based defaults apply only when no custom bounds came from the permission holder; a
		// null unit keeps the previous bounds.
		if (!custom_minmax  && holder.confortTemperatureUnit != null) {

			this.temp_min = holder.confortTemperatureUnit.equals("°F") ? 41 : 5;
			this.temp_max = holder.confortTemperatureUnit.equals("°F") ? 83 : 28;

		}
		

		// Outside the hold-off window the state's value replaces the local one, including a null
		// value.
		this.confortTemperature = holder.confortTemperature;
		this.confortTemperatureUnit = holder.confortTemperatureUnit;
		
		// SET POINT 6POS
		if (holder.stateSetPoint6PosEnabled) {
			// ibMode1 shows one of three comfort variants (COMFORT, MEDIO, MODERATO) or its off
			// image for any other value; ibMode2 to ibMode4 map to REDUCED, ANTI_FROST and STOP.
			if (holder.setPoint6Pos == ThermSetPoint6PosEnum.COMFORT) {
				this.ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_on);
			}
			else if (holder.setPoint6Pos == ThermSetPoint6PosEnum.MEDIO) {
				this.ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_1_on);
			}
			 else if (holder.setPoint6Pos == ThermSetPoint6PosEnum.MODERATO) {
				this.ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_2_on);
			} else {
				this.ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_off);
			}

			this.ibMode2.setImageResource(holder.setPoint6Pos == ThermSetPoint6PosEnum.REDUCED ? R.drawable.thermo_x3d_selector_eco_on
					: R.drawable.thermo_x3d_selector_eco_off);
			this.ibMode3.setImageResource(holder.setPoint6Pos == ThermSetPoint6PosEnum.ANTI_FROST ? R.drawable.thermo_x3d_selector_hors_gel_on
					: R.drawable.thermo_x3d_selector_hors_gel_off);
			this.ibMode4.setImageResource(holder.setPoint6Pos == ThermSetPoint6PosEnum.STOP ? R.drawable.thermo_x3d_selector_power_on
					: R.drawable.thermo_x3d_selector_power_off);

		}
		// SET POINT 5POS
		else if (holder.stateSetPoint5PosEnabled) {
			// In 5-position mode ibMode1 keeps a fixed auto image and shows AUTO through its
			// selected state. ibMode2 to ibMode5 are anti-frost, stop, eco and comfort.
			this.ibMode1.setImageResource(R.drawable.climmode_selector_auto);
			this.ibMode1.setSelected(holder.setPoint5Pos == ThermSetPoint5PosEnum.AUTO);
			this.ibMode2.setImageResource(holder.setPoint5Pos == ThermSetPoint5PosEnum.ANTI_FROST ? R.drawable.thermo_x3d_selector_hors_gel_on
					: R.drawable.thermo_x3d_selector_hors_gel_off);
			this.ibMode3.setImageResource(holder.setPoint5Pos == ThermSetPoint5PosEnum.STOP ? R.drawable.thermo_x3d_selector_power_on
					: R.drawable.thermo_x3d_selector_power_off);
			this.ibMode4.setImageResource(holder.setPoint5Pos == ThermSetPoint5PosEnum.ECO ? R.drawable.thermo_x3d_selector_eco_on
					: R.drawable.thermo_x3d_selector_eco_off);
			this.ibMode5.setImageResource(holder.setPoint5Pos == ThermSetPoint5PosEnum.COMFORT ? R.drawable.thermo_x3d_selector_comfort_on
					: R.drawable.thermo_x3d_selector_comfort_off);

		}
		// SET POINT 3POS
		else if (holder.stateSetPoint3PosEnabled) {
			// 3-position mode uses only ibMode1 to ibMode3, in the same auto, anti-frost and stop
			// order as the 5-position layout.
			this.ibMode1.setImageResource(R.drawable.climmode_selector_auto);
			this.ibMode1.setSelected(holder.setPoint3Pos == ThermSetPoint3PosEnum.AUTO);
			this.ibMode2.setImageResource(holder.setPoint3Pos == ThermSetPoint3PosEnum.ANTI_FROST ? R.drawable.thermo_x3d_selector_hors_gel_on
					: R.drawable.thermo_x3d_selector_hors_gel_off);
			this.ibMode3.setImageResource(holder.setPoint3Pos == ThermSetPoint3PosEnum.STOP ? R.drawable.thermo_x3d_selector_power_on
					: R.drawable.thermo_x3d_selector_power_off);

		}
		// SET POINT
		else if (holder.stateSetPointEnabled) {
			// With on/off support, ibMode1 doubles as the power button and tvPowerState spells the
			// state as ON or OFF.
			if (holder.stateOnOffEnabled) {
				ibMode1.setImageResource(holder.isOn ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);

				tvPowerState.setText(holder.isOn ? "ON" : "OFF");

			}
			

			// -----------------
			
			// CONSIGNE
			if (holder.stateSetPointEnabled) {
				// A null set point clears the text rather than leaving the previous value on
				// screen.
				if (holder.confortTemperature != null) {
					tvConsigne.setText(StringHelper.round(holder.confortTemperature)
							+ (holder.confortTemperatureUnit != null ? holder.confortTemperatureUnit : ""));
				} else {
					tvConsigne.setText("");
				}
			} else if (actionPermHolder.actionGeneralConstEnabled) {
				tvConsigne.setText("--");
			}
			
			

		} 
		// ON OFF
		else if (holder.stateOnOffEnabled) {

			this.ibMode1.setImageResource(holder.isOn ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
		}

		// Called on every accepted refresh so the auth icons, the flags and the enabled state of
		// the controls follow the latest state; it also calls refreshTimer and the collapse timer
		// again.
		manageThermModeDisplay(holder);

		// TEMPERATURE
		if (this.tvTemperature != null && holder.temperature != null) {
			this.tvTemperature.setText(StringHelper.round(holder.temperature) + (holder.temperatureUnit != null ? holder.temperatureUnit : ""));
		}

	}
	

	
	@Override
	public void refreshViewAction(final Context ctx, IDeviceDescriptor deviceDescriptor,  final HeatingCoolingStateHolder stateHolder,
			final ThermostatActionPermHolder actionPermHolder) {
		// Listeners are attached only once the views are bound.
		if (!isViewInited()) {
			return;
		}
		
		// Each flag becomes 1 when a branch below fills that row, and rows left at 0 are hidden at
		// the end. These flags only hide rows; nothing here makes a row visible again.
		int llThermModeVisible = 0;
		int llModeVisibility = 0;
		int llConsigneVisibility = 0;
		

		///////////VALEUR MIN/MAX CUSTOM 
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max))
		{
			// Custom bounds apply only when both min and max are numbers. A single NaN clears
			// custom_minmax, so the next refreshView with a unit falls back to the unit defaults.
			this.temp_min = actionPermHolder.min;	
			this.temp_max = actionPermHolder.max;
			custom_minmax = true;
		}else{
			custom_minmax = false;
		}
		
		// SET POINT 6POS
		if (stateHolder.stateSetPoint6PosEnabled) {
			// Each mode button gets a listener only if its action is permitted; otherwise its
			// listener is removed and the button is disabled. manageThermModeDisplay, called
			// later, may enable buttons again from the auth state, and a button re-enabled that
			// way still has no listener.
			llModeVisibility = 1;

			// COMFORT
			if (actionPermHolder.actionSetPoint6PosComfortEnabled) {
				this.ibMode1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Sends the 6-position property with the COMFORT action. The button shows
						// whichever comfort variant is active but always requests plain COMFORT.
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_COMFORT.toString(), 0, null);

					}
				});
			} else {
				this.ibMode1.setOnClickListener(null);
				this.ibMode1.setEnabled(false);
			}

			// ECO
			if (actionPermHolder.actionSetPoint6PosReducedEnabled) {
				this.ibMode2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_REDUCED.toString(), 0, null);

					}
				});
			} else {
				this.ibMode2.setOnClickListener(null);
				this.ibMode2.setEnabled(false);
			}

			// HORS GEL
			if (actionPermHolder.actionSetPoint6PosAntiFrostEnabled) {
				this.ibMode3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_ANTI_FROST.toString(), 0, null);

					}
				});
			} else {
				this.ibMode3.setOnClickListener(null);
				this.ibMode3.setEnabled(false);
			}

			// STOP
			if (actionPermHolder.actionSetPoint6PosStopEnabled) {
				this.ibMode4.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS.toString(), DeviceActionEnum.SETPOINT_6POS_STOP.toString(), 0, null);

					}
				});
			} else {
				this.ibMode4.setOnClickListener(null);
				this.ibMode4.setEnabled(false);
			}

		}
		// SET POINT 5 POS
		else if (stateHolder.stateSetPoint5PosEnabled) {
			llModeVisibility = 1;

			// ibMode5 is used only by the 5-position layout, so it is made visible here.
			this.ibMode5.setVisibility(View.VISIBLE);

			// AUTO
			if (actionPermHolder.actionSetPoint5PosAutoEnabled) {
				this.ibMode1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS.toString(), DeviceActionEnum.SETPOINT_5POS_AUTO.toString(), 0, null);

					}
				});
			} else {
				this.ibMode1.setOnClickListener(null);
				this.ibMode1.setEnabled(false);
			}

			// HORS GEL
			if (actionPermHolder.actionSetPoint5PosAntiFrostEnabled) {
				this.ibMode2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS.toString(), DeviceActionEnum.SETPOINT_5POS_ANTI_FROST.toString(), 0, null);

					}
				});
			} else {
				this.ibMode2.setOnClickListener(null);
				this.ibMode2.setEnabled(false);
			}

			// STOP
			if (actionPermHolder.actionSetPoint5PosStopEnabled) {
				this.ibMode3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS.toString(), DeviceActionEnum.SETPOINT_5POS_STOP.toString(), 0, null);

					}
				});
			} else {
				this.ibMode3.setOnClickListener(null);
				this.ibMode3.setEnabled(false);
			}

			// ECO
			if (actionPermHolder.actionSetPoint5PosEcoEnabled) {
				this.ibMode4.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The eco button sends the 5-position REDUCED action, while refreshView
						// lights it for the ECO state value.
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS.toString(), DeviceActionEnum.SETPOINT_5POS_REDUCED.toString(), 0, null);

					}
				});
			} else {
				this.ibMode4.setOnClickListener(null);
				this.ibMode4.setEnabled(false);
			}

			// COMFORT
			if (actionPermHolder.actionSetPoint5PosComfortEnabled) {
				this.ibMode5.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_5POS.toString(), DeviceActionEnum.SETPOINT_5POS_COMFORT.toString(), 0, null);

					}
				});
			} else {
				this.ibMode5.setOnClickListener(null);
				this.ibMode5.setEnabled(false);
			}

		}
		// SET POINT 3 POS
		else if (stateHolder.stateSetPoint3PosEnabled) {
			llModeVisibility = 1;

			// 3-position mode has no fourth button, so ibMode4 is hidden.
			this.ibMode4.setVisibility(View.GONE);

			// AUTO
			if (actionPermHolder.actionSetPoint3PosAutoEnabled) {
				this.ibMode1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_AUTO.toString(), 0, null);

					}
				});
			} else {
				this.ibMode1.setOnClickListener(null);
				this.ibMode1.setEnabled(false);
			}

			// HORS GEL
			if (actionPermHolder.actionSetPoint3PosAntiFrostEnabled) {
				this.ibMode2.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_ANTI_FROST.toString(), 0, null);

					}
				});
			} else {
				this.ibMode2.setOnClickListener(null);
				this.ibMode2.setEnabled(false);
			}

			// STOP
			if (actionPermHolder.actionSetPoint3PosStopEnabled) {
				this.ibMode3.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS.toString(), DeviceActionEnum.SETPOINT_3POS_STOP.toString(), 0, null);

					}
				});
			} else {
				this.ibMode3.setOnClickListener(null);
				this.ibMode3.setEnabled(false);
			}

		}
		// CONSTANT SET POINT
		else if (stateHolder.stateSetPointEnabled) {

			// The set-point row is shown for any constant set-point thermostat.
			llConsigneVisibility = 1;
			if (stateHolder.stateOnOffEnabled) {

				 // With on/off support only ibMode1 stays visible, acting as a power toggle
				 // labelled by tvPowerState.
				 this.ibMode2.setVisibility(View.GONE);
				 this.ibMode3.setVisibility(View.GONE);
				 this.ibMode4.setVisibility(View.GONE);

				this.tvPowerState.setVisibility(View.VISIBLE);
				llModeVisibility = 1;

				// ON OFF
				this.ibMode1.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// STOP
						if (stateHolder.isOn && actionPermHolder.actionPowerStopEnabled) {
							// The click reads isOn from the holder captured when the listeners
							// were wired, not from the latest state. When the device is on and
							// stop is allowed, it sends OFF.
							executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP.toString(), DeviceActionEnum.OFF.toString(), 0, null);

						}
						// GENERALCONSTANT
						else if (!stateHolder.isOn && actionPermHolder.actionGeneralConstEnabled) {
							// Turning on sends the general constant set point with the current
							// confortTemperature wrapped in the Args XML, for example
							// <value>21.5</value> for 21.5.
							executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(),
									DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
						}

					}
				});

			}

			
			if (stateHolder.stateSetPointEnabled || actionPermHolder.actionGeneralConstEnabled) {
				llConsigneVisibility = 1;
			}

		} else if (stateHolder.stateOnOffEnabled) {
			llModeVisibility = 1;
			
			 this.ibMode2.setVisibility(View.GONE);
			 this.ibMode3.setVisibility(View.GONE);
			 this.ibMode4.setVisibility(View.GONE);

			// ON OFF
			this.ibMode1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// STOP
					if (stateHolder.isOn && actionPermHolder.actionPowerStopEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP.toString(), DeviceActionEnum.OFF.toString(), 0, null);

					}
					// GENERALCONSTANT
					else if (!stateHolder.isOn && actionPermHolder.actionGeneralConstEnabled && confortTemperature != null) {
						// Unlike the branch above, this path also requires a non-null set point
						// before sending.
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(),
								DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
					}

				}
			});

		}

		// GENERALCONSTANT OR MANUALCONSTANT
		if (actionPermHolder.actionGeneralConstEnabled) {

			// PLUS ATION
			if (this.ibPlus != null) {
				if (actionPermHolder.actionGeneralConstEnabled) {
					// Plus and minus are wired only with general constant permission. The click
					// listener is cleared so that presses are handled only by the touch listener
					// below.
					this.ibPlus.setVisibility(View.VISIBLE);
					this.ibPlus.setOnClickListener(null);
					this.ibPlus.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							int eventaction = event.getAction();

							switch (eventaction) {

							case MotionEvent.ACTION_DOWN:

								startInteraction();
								
								// A missing set point starts from temp_min, so the first press on
								// plus shows temp_min plus 0.5, which is 5.5 with the default
								// bounds.
								if (confortTemperature == null) {
									confortTemperature = temp_min;
								}
								if (confortTemperature < temp_max) 
								{
									confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
									tvConsigne.setText(StringHelper.round(confortTemperature)
											+ (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
									// touched must be true before the first repeat runs, or
									// updateIncrement would stop at once.
									touched = true;
				
									// start a timer task - increment each (200)
									// millisecs
									incrementationHandler.postDelayed(updateIncrement, 200);
								}

								

								break;

							case MotionEvent.ACTION_CANCEL:
								// A cancelled gesture is treated like a release, so the value
								// reached so far is still sent.
								onStopTrackingTouch(stateHolder, actionPermHolder);

								break;
							case MotionEvent.ACTION_UP:
								onStopTrackingTouch(stateHolder, actionPermHolder);

								break;
							default:
								break;

							}

							// Returning false also lets the button's own touch handling run, so
							// its pressed state still updates.
							return false;
						}
					});
					
				} else {
					this.ibPlus.setVisibility(View.GONE);

				}
			}

			// MINUS ACTION
			if (this.ibMinus != null) {
				if (actionPermHolder.actionGeneralConstEnabled) {
					this.ibMinus.setVisibility(View.VISIBLE);
					this.ibMinus.setOnClickListener(null);
					this.ibMinus.setOnTouchListener(new View.OnTouchListener() {
						
						public boolean onTouch(View v, MotionEvent event) {
							int eventaction = event.getAction();

							switch (eventaction) {

							case MotionEvent.ACTION_DOWN:

								startInteraction();
								
								if (confortTemperature == null) {
									// A missing set point starts from temp_max on minus, giving
									// 27.5 after the first press with the default bounds.
									confortTemperature = temp_max;
								}
								if (confortTemperature > temp_min) {
									confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
									tvConsigne.setText(StringHelper.round(confortTemperature)
											+ (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
									touched = true;
				
									// start a timer task - decrement each (200)
									// millisecs
									incrementationHandler.postDelayed(updateDecrement, 200);
								}
								

								break;

							case MotionEvent.ACTION_CANCEL:
								onStopTrackingTouch(stateHolder, actionPermHolder);

								break;
							case MotionEvent.ACTION_UP:
								onStopTrackingTouch(stateHolder, actionPermHolder);

								break;
							default:
								break;

							}

							return false;
						}
					});
				} else {
					this.ibMinus.setVisibility(View.GONE);


				}
			}
			

			// The set-point row shows whenever plus and minus are wired, even outside the constant
			// set-point branch.
			llConsigneVisibility = 1;
		}

		// Runs after the buttons are wired, so the auth state's enabled flags and alpha are
		// applied last.
		manageThermModeDisplay(stateHolder);

		// AUTH 4POS
		if (stateHolder.stateAuth4PosEnabled) {
			// 4-position auth: clicking a mode icon while the row is collapsed only opens it. Once
			// it is open, a permitted click sends the new authorisation, and any click closes the
			// row again.
			llThermModeVisible = 1;
			

			this.ivThermModeOff.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// isThermModeExpanded is tested before it is flipped, so the action is sent
					// only for a click made while the row was open.
					if (isThermModeExpanded && actionPermHolder.actionAuth4PosRevokedEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);

				}
			});

			// CHAUD 4POS
			this.ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuth4PosHeatingEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_HEATING.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);

				}
			});

			// FROID 4POS
			this.ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuth4PosCoolingEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS.toString(), DeviceActionEnum.AUTH_COOLING.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);

				}
			});

		}
		// HEATING
		else if (stateHolder.stateAuthHeatEnabled) {
			// Heating-only auth uses the same open-then-choose pattern, with the off and heat
			// icons acting on the heat switch property.
			llThermModeVisible  = 1;

			this.ivThermModeOff.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuthHeatRevokedEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);
				}
			});

			this.ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuthHeatHeatingEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT.toString(), DeviceActionEnum.AUTH_HEATING.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);
				}
			});

		}
		// COOLING
		else if (stateHolder.stateAuthCoolEnabled) {
			// Cooling-only auth mirrors the heating case, using the off and cool icons.
			llThermModeVisible = 1;

			this.ivThermModeOff.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuthCoolRevokedEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL.toString(), DeviceActionEnum.AUTH_REVOKED.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);
				}
			});

			this.ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if (isThermModeExpanded && actionPermHolder.actionAuthCoolCoolingEnabled) {
						executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL.toString(), DeviceActionEnum.AUTH_COOLING.toString(), 0, null);

					}
					isThermModeExpanded = !isThermModeExpanded;

					manageThermModeDisplay(stateHolder);
				}
			});

		}


		// PARAMS BUTTON
		this.ivParams.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				// ivParams toggles the row without sending anything, and it is wired whatever the
				// auth style, including for flags-only thermostats.
				isThermModeExpanded = !isThermModeExpanded;

				manageThermModeDisplay(stateHolder);
			}
		});
		
		

		// FLAGS + THERMMODE
		if (stateHolder.stateFlagOrFaultEnabled) {
			// Flags and faults share the therm-mode area, so they keep it visible even without an
			// auth section.
			llThermModeVisible = 1;
		}

		// MISE EN PLACE LINEARLAY EN VISIBLE
		if (llThermModeVisible == 0) {
			
			// The flags and the therm-mode row are hidden together because they share the same
			// slot.
			this.llContainerFlags.setVisibility(View.GONE);
			this.llContainerThermMode.setVisibility(View.GONE);
		}
		if (llModeVisibility == 0) {
			this.llContainerMode.setVisibility(View.GONE);
		}
		
		if (llConsigneVisibility == 0) {
			this.llContainerConsigne.setVisibility(View.GONE);
		}

		// vSeparator0 is kept only when both the therm-mode area and the mode row are shown.
		if (vSeparator0 != null && (llThermModeVisible == 0 || llModeVisibility == 0)) {
			vSeparator0.setVisibility(View.GONE);
		}

		// vSeparator1 is kept only when the set-point row is shown and at least one of the other
		// two rows is too.
		if (vSeparator1 != null && (llConsigneVisibility == 0 || (llThermModeVisible == 0 && llModeVisibility == 0))) {
			vSeparator1.setVisibility(View.GONE);
		}

	}

	/**
	 * Switches the shared slot between the therm-mode icons (expanded) and the flags (collapsed),
	 * restarts the timers, then sets the icons and the enabled state of the controls for whichever
	 * auth style the state has. With no auth section and no flags it returns before touching any
	 * view or timer.
	 */
	protected void manageThermModeDisplay(HeatingCoolingStateHolder holder) {
		if (!holder.stateAuth4PosEnabled && !holder.stateAuthHeatEnabled && !holder.stateAuthCoolEnabled && !holder.stateFlagOrFaultEnabled) {
			return;
		}

		// Expanded shows the mode row and the params icon in its on image; collapsed shows the
		// flags and the params button.
		if (this.isThermModeExpanded) {
			this.llContainerThermMode.setVisibility(View.VISIBLE);
			this.llContainerFlags.setVisibility(View.GONE);
			this.ivParams.setImageResource(R.drawable.thermo_dd_params_on);
		} else {
	
			this.llContainerThermMode.setVisibility(View.GONE);
			this.llContainerFlags.setVisibility(View.VISIBLE);
			this.ivParams.setVisibility(View.VISIBLE);
			
			this.ivParams.setImageResource(R.drawable.thermo_dd_params_off);
		
			
		}

		// LAUNCH REFRESHTIMER
		refreshTimer(isThermModeExpanded ? 8000 : 3600);

		// LAUNCH THERMMODE TIMER
		if (isThermModeExpanded) {
			// refreshTimer is given 8000 ms while the row is open and 3600 ms while it is closed.
			// While the row is open, every call restarts the collapse timer, so any refresh or
			// toggle gives it another 3600 ms; collapsing cancels the timer.
			refreshThermModeTimer(3600, holder);
		} else {
			stopThermModeTimer();
		}

		// DISPLAY FLAGS & FAULT
		manageFlagAndFaultDisplay(holder);

		// In 4-position mode the auto icon is hidden in both states, though its image still tracks
		// AUTO. ivParams is hidden while the row is open, so the three choices take its place.
		if (holder.stateAuth4PosEnabled) {

			if (this.isThermModeExpanded) {
				this.ivThermModeChaud.setVisibility(View.VISIBLE);
				this.ivThermModeFroid.setVisibility(View.VISIBLE);
				this.ivThermModeOff.setVisibility(View.VISIBLE);
				this.ivThermModeAuto.setVisibility(View.GONE);
				this.ivParams.setVisibility(View.GONE);

			} else {
				this.ivThermModeChaud.setVisibility(View.GONE);
				this.ivThermModeFroid.setVisibility(View.GONE);
				this.ivThermModeOff.setVisibility(View.GONE);
				this.ivThermModeAuto.setVisibility(View.GONE);
				this.ivParams.setVisibility(View.VISIBLE);

			}

			// Any thermAuth other than AUTO, HEATING or COOLING, including REVOKED or null, lights
			// the off icon.
			if (holder.thermAuth == ThermAuthEnum.AUTO) {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
				this.ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_on);
			}

			else if (holder.thermAuth == ThermAuthEnum.HEATING) {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
				this.ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
			}

			else if (holder.thermAuth == ThermAuthEnum.COOLING) {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
				this.ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
			} else {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
				this.ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
			}

			// REVOKED disables the mode, plus and minus buttons and dims them, along with the
			// set-point and power labels, to half alpha. setAlpha on views needs API level 11, so
			// older versions get only the disabled state.
			if (holder.thermAuth == ThermAuthEnum.REVOKED) {
				ibMode1.setEnabled(false);
				ibMode2.setEnabled(false);
				ibMode3.setEnabled(false);
				ibMode4.setEnabled(false);
				ibMinus.setEnabled(false);
				ibPlus.setEnabled(false);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(0.5f);
					ibMode2.setAlpha(0.5f);
					ibMode3.setAlpha(0.5f);
					ibMode4.setAlpha(0.5f);
					ibMinus.setAlpha(0.5f);
					ibPlus.setAlpha(0.5f);
					tvConsigne.setAlpha(0.5f);
					tvPowerState.setAlpha(0.5f);
				}
			}
			else
			{
				// Any other auth value re-enables the same controls at full alpha, undoing an
				// earlier revoked state.
				ibMode1.setEnabled(true);
				ibMode2.setEnabled(true);
				ibMode3.setEnabled(true);
				ibMode4.setEnabled(true);
				ibMinus.setEnabled(true);
				ibPlus.setEnabled(true);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(1f);
					ibMode2.setAlpha(1f);
					ibMode3.setAlpha(1f);
					ibMode4.setAlpha(1f);
					ibMinus.setAlpha(1f);
					ibPlus.setAlpha(1f);
					tvConsigne.setAlpha(1f);
					tvPowerState.setAlpha(1f);

				}
			}
		} else if (holder.stateAuthHeatEnabled) {

			if (this.isThermModeExpanded) {
				this.ivThermModeChaud.setVisibility(View.VISIBLE);
				this.ivThermModeOff.setVisibility(View.VISIBLE);
				this.ivParams.setVisibility(View.GONE);

			} else {
				this.ivThermModeChaud.setVisibility(View.GONE);
				this.ivThermModeOff.setVisibility(View.GONE);
				this.ivParams.setVisibility(View.VISIBLE);

			}

			// For heat-only or cool-only auth, isHeatCoolOn decides both which icon is lit and
			// whether the controls are enabled; when it is off the controls are dimmed as for
			// REVOKED.
			if (holder.isHeatCoolOn) {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);

				ibMode1.setEnabled(true);
				ibMode2.setEnabled(true);
				ibMode3.setEnabled(true);
				ibMode4.setEnabled(true);
				ibMinus.setEnabled(true);
				ibPlus.setEnabled(true);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(1f);
					ibMode2.setAlpha(1f);
					ibMode3.setAlpha(1f);
					ibMode4.setAlpha(1f);
					ibMinus.setAlpha(1f);
					ibPlus.setAlpha(1f);
					tvConsigne.setAlpha(1f);
					tvPowerState.setAlpha(1f);
				}
			} else {
				this.ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);

				ibMode1.setEnabled(false);
				ibMode2.setEnabled(false);
				ibMode3.setEnabled(false);
				ibMode4.setEnabled(false);
				ibMinus.setEnabled(false);
				ibPlus.setEnabled(false);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(0.5f);
					ibMode2.setAlpha(0.5f);
					ibMode3.setAlpha(0.5f);
					ibMode4.setAlpha(0.5f);
					ibMinus.setAlpha(0.5f);
					ibPlus.setAlpha(0.5f);
					tvConsigne.setAlpha(0.5f);
					tvPowerState.setAlpha(0.5f);
				}
			}
		} else if (holder.stateAuthCoolEnabled) {
			// Same as the heating case, with the cool icon in place of the heat icon.
			if (this.isThermModeExpanded) {
				this.ivThermModeFroid.setVisibility(View.VISIBLE);
				this.ivThermModeOff.setVisibility(View.VISIBLE);
				this.ivParams.setVisibility(View.GONE);


			} else {
				this.ivThermModeFroid.setVisibility(View.GONE);
				this.ivThermModeOff.setVisibility(View.GONE);
				this.ivParams.setVisibility(View.VISIBLE);


			}

			if (holder.isHeatCoolOn) {
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);

				ibMode1.setEnabled(true);
				ibMode2.setEnabled(true);
				ibMode3.setEnabled(true);
				ibMode4.setEnabled(true);
				ibMinus.setEnabled(true);
				ibPlus.setEnabled(true);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(1f);
					ibMode2.setAlpha(1f);
					ibMode3.setAlpha(1f);
					ibMode4.setAlpha(1f);
					ibMinus.setAlpha(1f);
					ibPlus.setAlpha(1f);
					tvConsigne.setAlpha(1f);
					tvPowerState.setAlpha(1f);
				}
			} else {
				this.ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
				this.ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);

				ibMode1.setEnabled(false);
				ibMode2.setEnabled(false);
				ibMode3.setEnabled(false);
				ibMode4.setEnabled(false);
				ibMinus.setEnabled(false);
				ibPlus.setEnabled(false);

				if (Build.VERSION.SDK_INT >= 11) {
					ibMode1.setAlpha(0.5f);
					ibMode2.setAlpha(0.5f);
					ibMode3.setAlpha(0.5f);
					ibMode4.setAlpha(0.5f);
					ibMinus.setAlpha(0.5f);
					ibPlus.setAlpha(0.5f);
					tvConsigne.setAlpha(0.5f);
					tvPowerState.setAlpha(0.5f);
				}
			}
		}
	}

	/**
	 * Shows the three flag icons only while the row is collapsed, and gives inactive ones alpha 0
	 * instead of hiding them, so the layout keeps their space. Only ivFlag1 is null-checked, so
	 * the three flags are expected to be present together.
	 */
	protected void manageFlagAndFaultDisplay(HeatingCoolingStateHolder holder) {
		if (this.ivFlag1 == null) {
			return;
		}

		if (isThermModeExpanded) {
			ivFlag1.setVisibility(View.GONE);
			ivFlag2.setVisibility(View.GONE);
			ivFlag3.setVisibility(View.GONE);
		} else {
			ivFlag1.setVisibility(View.VISIBLE);
			ivFlag2.setVisibility(View.VISIBLE);
			ivFlag3.setVisibility(View.VISIBLE);

			if (Build.VERSION.SDK_INT >= 11) {
				// A null Boolean counts as off. ivFlag3 lights if any of the three faults is true;
				// for example, only faultTSOC true gives alpha 1.
				ivFlag1.setAlpha(holder.flagAntiFrost != null && holder.flagAntiFrost ? 1f : 0f);
				ivFlag2.setAlpha(holder.flagEntrance != null && holder.flagEntrance ? 1f : 0f);
				ivFlag3.setAlpha((holder.faultTSR != null && holder.faultTSR)
						|| (holder.faultTSSC != null && holder.faultTSSC) || (holder.faultTSOC != null && holder.faultTSOC) ? 1f
						: 0f);
			}
		}
	}

	/**
	 * Schedules a one-shot collapse of the therm-mode row after duration ms. Each call starts a
	 * new Timer thread, so callers stop the previous one first, as refreshThermModeTimer does.
	 */
	protected void setThermModeTimer(int duration, final HeatingCoolingStateHolder stateHolder) {
		final int ticket = ++currentThermModeTicket;

		// Création du timer
		thermodeTimer = new Timer();
		thermodeTimerTask = new TimerTask() {

			@Override
			public void run() {
				// A replaced task that still fires sees a newer ticket and quits; this also covers
				// a task already running when its timer was cancelled.
				if (ticket != currentThermModeTicket) {
					return;
				}

				// A TimerTask runs on the timer's own thread, so the view change is posted to the
				// main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread because the user may have closed the
						// row before this runs.
						if (isThermModeExpanded) {
							isThermModeExpanded = false;
							manageThermModeDisplay(stateHolder);
						}
					}
				});
			}

		};
		thermodeTimer.schedule(thermodeTimerTask, duration);
	}

	/**
	 * Cancelling before scheduling keeps at most one collapse timer alive.
	 */
	protected void refreshThermModeTimer(int duration, HeatingCoolingStateHolder holder) {
		stopThermModeTimer();
		setThermModeTimer(duration, holder);
	}

	/**
	 * Cancels the timer and the task when present; it always returns true.
	 */
	protected boolean stopThermModeTimer() {
		if (thermodeTimer != null) {
			thermodeTimer.cancel();
		}
		if (thermodeTimerTask != null) {
			thermodeTimerTask.cancel();
		}
		return true;
	}

	/**
	 * Ends a plus or minus hold: it stops the repeat loop, sets lastSend so refreshView holds off,
	 * and schedules one set-point send 1000 ms later on a new Timer thread, replacing any send
	 * still pending.
	 */
	private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder holder, final ThermostatActionPermHolder actionPermHolder) {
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
		
		// lastSend is set here and again when the send fires. For example, with a release at 0 ms
		// and the send at 1000 ms, repaints resume at about 3990 ms.
		lastSend = System.currentTimeMillis();
		this.stopInteraction();
		
		// A fresh Timer is built each time because a cancelled java.util.Timer cannot schedule
		// again.
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask() {

			@Override
			public void run() {
				
				// This runs on the timer thread, and so does executeAction below.
				lastSend = System.currentTimeMillis();
				
				// MANUAL
				if (actionPermHolder.actionHMManualEnabled && holder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
					// Commands are chosen in order: the manual constant when permitted and the
					// function is manual, else the general constant when permitted, else the
					// comfort constant. Each carries confortTemperature as read when the task
					// runs.
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString()
							+ "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}

				// GENERALCONSTANT
				else if (actionPermHolder.actionGeneralConstEnabled) {
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0,
							"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}

				// CONFORT
				else {
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString()
							+ "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
			}
		};

		// create the timer task and execute iin 1000 ms
		incrementationTimer.schedule(incrementationTimerTask, 1000);

	}


}
