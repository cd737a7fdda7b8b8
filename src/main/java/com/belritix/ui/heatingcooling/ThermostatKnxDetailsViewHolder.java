/*
 * Drives a thermostat details panel: it shows the current temperature, setpoint, heating/cooling
 * mode, heat mode and auto/manual function, and sends the user's choices as device actions.
 * refreshViewAction sets visibility, enabled state and listeners from the permission holder, and
 * refreshView paints the state holder onto those views. The plus and minus buttons change a local
 * setpoint by 0.5 on press and repeat every 200 ms while held. On release the new value is sent
 * once, 1 s later, from a Timer thread. lastSend makes refreshView ignore incoming state for just
 * under 3 s after a release or send, so an older device value does not overwrite the user's edit.
 * The heat/cool icons appear only while the parameters toggle is expanded, and a ticketed timer
 * collapses them again.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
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
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;

/**
 * The view fields are public and must be assigned before either refresh method runs, because most
 * of them are dereferenced without a null check; only tvTemperature, vSeparator0 and vSeparator1
 * are checked.
 */
public abstract class ThermostatKnxDetailsViewHolder extends
		DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {


	 public LinearLayout llContainerValues;
	 public LinearLayout llContainerMode;
	 public ViewGroup llContainerThermMode;
	 public LinearLayout llContainerConsigne;
	 public View vSeparator0;
	 public View vSeparator1;
	 
	 public ImageView ivThermModeChaud;
	 public ImageView ivThermModeFroid;
	 public ImageView ivParams;
	 
	 public TextView tvTemperature; 
	 public ImageButton ibModeConfort;
	 public ImageButton ibModeReduit;
	 public ImageButton ibModeEco;
	 public ImageButton ibModeHortGel;
	 public ImageButton ibModeAuto;
	 public ImageButton ibModeMan;
	 public TextView tvConsigne;
	 public ImageButton ibPlus;
	 public ImageButton ibMinus;
	 
	 /**
	  * Holds the one pending setpoint send scheduled on release; a later release or a repeat tick
	  * cancels it.
	  */
	 public Timer incrementationTimer;
	 public TimerTask incrementationTimerTask;
	 /**
	  * Epoch milliseconds of the last release or send; 0 means nothing has been sent, which turns
	  * off the refresh hold-off in refreshView.
	  */
	 protected long lastSend = 0l;
	 
	 /**
	  * Toggled by ivParams and cleared again by the auto-collapse timer.
	  */
	 public boolean isThermModeExpanded = false;
	 
	 private final boolean isSmartApp;
	 
	 /**
	  * The defaults are the Celsius range 5..28; refreshView replaces them from the unit, or
	  * refreshViewAction replaces them from the permission bounds.
	  */
	 public float temp_min = 5;
	 public float temp_max = 28;
	 public boolean custom_minmax = false; //allow to override device temp min/max
	 
	 /**
	  * Local copy of the setpoint that the plus/minus buttons edit; it stays null until state
	  * supplies a value or the first press seeds it.
	  */
	 public Float confortTemperature = null;
	  
	 public String confortTemperatureUnit = "°";
	 
	public ThermostatKnxDetailsViewHolder(boolean isSmartApp){
		super();
		this.isSmartApp = isSmartApp;
	}

	@Override
	public void refreshView(final Context context, final IDeviceDescriptor device,
			final HeatingCoolingStateHolder stateHolder,
			final ThermostatActionPermHolder actionPermHolder) {
		if (!isViewInited()) {
			return;
		}
		
		if (isInteractionStarted) {//an interaction is in progress, ignore incoming state updates until the finger is released
			return;
		}
		
		// Ignores state for 2990 ms after lastSend. For example, after a release at t=10000, state
		// arriving at t=12000 is dropped and state at t=13000 is applied; the delayed send resets
		// lastSend, so the window actually runs to about 4 s after release.
		if(lastSend > 0 && System.currentTimeMillis()-lastSend < 2990) {
			return;
		}
		
		// Unit-based bounds apply only without permission bounds: "°F" gives 41..83 and any other
		// non-null unit gives 5..28, while a null unit keeps the current bounds.
		if(!custom_minmax && stateHolder.confortTemperatureUnit!=null) {
			temp_min = stateHolder.confortTemperatureUnit.equals("°F")?41:5;
			temp_max = stateHolder.confortTemperatureUnit.equals("°F")?83:28;
		}
		
		// This replaces any locally edited setpoint, which is why the interaction and hold-off
		// returns above must come first.
		confortTemperature = stateHolder.confortTemperature;	
		confortTemperatureUnit = stateHolder.confortTemperatureUnit;
		
		this.ivThermModeChaud.setSelected(stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM);
		this.ivThermModeFroid.setSelected(stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL);
		// Each refresh while expanded also restarts the 3.6 s collapse countdown.
		this.manageThermModeDisplay(stateHolder);
		
		if (this.tvTemperature!=null && stateHolder.temperature!=null) {
			this.tvTemperature.setText(StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit!=null?stateHolder.temperatureUnit:""));
		}
		this.ibModeConfort.setSelected(stateHolder.heatMode==HeatModeEnum.CONFORT);
		this.ibModeReduit.setSelected(stateHolder.heatMode==HeatModeEnum.REDUCED);
		this.ibModeEco.setSelected(stateHolder.heatMode==HeatModeEnum.ECO);
		// In cool mode the frost button shows the protection drawable instead; its selection still
		// follows FREEZEOUT.
		this.ibModeHortGel.setImageResource(stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL?R.drawable.thermo_mode_selector_protec:R.drawable.thermo_x3d_selector_hors_gel_off);
		this.ibModeHortGel.setSelected(stateHolder.heatMode==HeatModeEnum.FREEZEOUT);
		ibModeAuto.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO);
		ibModeMan.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL);
		 
		if (stateHolder.confortTemperature!=null) {
			this.tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit!=null?stateHolder.confortTemperatureUnit:""));
		}
		else {
			this.tvConsigne.setText("--");
		}
		
		// && binds tighter than ||, so this enables the buttons when a comfort setpoint is allowed
		// and there is no heat-mode state or it is CONFORT, when a general setpoint is allowed, or
		// when manual is allowed and the function is MANUAL. The touch listeners recheck the same
		// test, so both copies must change together.
		ibPlus.setEnabled(actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode==HeatModeEnum.CONFORT) || 
				actionPermHolder.actionGeneralConstEnabled || 
				(actionPermHolder.actionHMManualEnabled && stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL));
		ibMinus.setEnabled(actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode==HeatModeEnum.CONFORT) || 
				actionPermHolder.actionGeneralConstEnabled || 
				(actionPermHolder.actionHMManualEnabled && stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL));
	}
	
	/**
	 * The refresh period goes to the inherited refreshTimer as 8000 ms when expanded and 3600 ms
	 * otherwise; the collapse timer runs only while expanded and is cancelled when collapsed.
	 */
	protected void manageThermModeDisplay(HeatingCoolingStateHolder stateHolder) {
        this.ivParams.setSelected(isThermModeExpanded);
        
        this.refreshTimer(isThermModeExpanded?8000:3600);
        
        if(isThermModeExpanded) {
        	refreshThermModeTimer(3600, stateHolder);
        }
        else {
        	stopThermModeTimer();
        }
        if(isThermModeExpanded) {
			this.ivThermModeChaud.setVisibility(View.VISIBLE);
			this.ivThermModeFroid.setVisibility(View.VISIBLE);
        }
        else {
			this.ivThermModeChaud.setVisibility(View.GONE);
			this.ivThermModeFroid.setVisibility(View.GONE);
        }
	}
	
	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device,
			final HeatingCoolingStateHolder stateHolder,
			final ThermostatActionPermHolder actionPermHolder) {
		if (!isViewInited()) {
			return;
		}
		
		// Both bounds must be numbers. If either is NaN, custom_minmax is cleared, and the next
		// refreshView recomputes the bounds from the unit; until then temp_min/temp_max keep their
		// earlier values.
		if(!Float.isNaN(actionPermHolder.min) &&
				!Float.isNaN(actionPermHolder.max)) {
			temp_min = actionPermHolder.min;
			temp_max = actionPermHolder.max;
			custom_minmax = true;
		}
		else {
			custom_minmax = false;
		}
				
		// The heat/cool row appears only when both modes are allowed. Rows are only hidden here
		// and never made visible again.
		boolean displayModeContainer = actionPermHolder.actionCoolModeEnabled&&actionPermHolder.actionWarmModeEnabled;
		boolean displayHeatModeContainer = stateHolder.stateHeatModeEnabled || stateHolder.stateFunctionEnabled;
		boolean displayConsignes = actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled;
		
		if (!displayModeContainer) {
			this.llContainerThermMode.setVisibility(View.GONE);
		}
		if (!displayHeatModeContainer) {
			this.llContainerMode.setVisibility(View.GONE);
		}
		if (!displayConsignes) {
			this.llContainerConsigne.setVisibility(View.GONE);
		}
		// With all three rows present, both separators stay. Without the heat-mode row, separator0
		// goes, and separator1 goes only if the mode row is also missing or there is no setpoint
		// row.
		if (vSeparator0!=null && 
				(!displayModeContainer || 
				 !displayHeatModeContainer)) {
			vSeparator0.setVisibility(View.GONE);
		}
		if (vSeparator1!=null && 
				(!displayConsignes ||
				 (!displayModeContainer && !displayHeatModeContainer))) {
			vSeparator1.setVisibility(View.GONE);
		}
		

		
		if (actionPermHolder.actionWarmModeEnabled) {
			ivThermModeChaud.setEnabled(true);
			// The click first updates the state holder locally (only if it already has a therm
			// mode), then posts a refreshView to the main looper, then sends the action. The
			// posted refresh still passes through refreshView's early returns, so inside the send
			// hold-off it changes nothing.
			ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.thermMode = ThermModeEnum.TERMMODE_WARM;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString(), 
							DeviceActionEnum.WARMMODE.toString(), 0, null);
				}
			});
		}
		else {
			ivThermModeChaud.setEnabled(false);
			// Clearing the listener drops one set by an earlier call after the permission has been
			// withdrawn.
			ivThermModeChaud.setOnClickListener(null);
		}
		
		if (actionPermHolder.actionCoolModeEnabled) {
			ivThermModeFroid.setEnabled(true);
			ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.thermMode = ThermModeEnum.TERMMODE_COOL;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString(),
							DeviceActionEnum.COOLMODE.toString(), 0, null);
				}
			});
		}
		else {
			ivThermModeFroid.setEnabled(false);
			ivThermModeFroid.setOnClickListener(null);
		}
		
		// Flipping the flag and redrawing shows or hides the heat/cool icons and starts or stops
		// the collapse timer.
		this.ivParams.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isThermModeExpanded = !isThermModeExpanded;
				manageThermModeDisplay(stateHolder);
			}
		});
		
		// This only sets visibility; whether each button is enabled is decided separately by its
		// own permission below.
		if (stateHolder.stateFunctionEnabled) { //auto and manual SmartModes management
			ibModeConfort.setVisibility(View.GONE);
			ibModeReduit.setVisibility(View.GONE);
			ibModeEco.setVisibility(View.GONE);
			ibModeHortGel.setVisibility(View.GONE);
			ibModeAuto.setVisibility(View.VISIBLE);
			ibModeMan.setVisibility(View.VISIBLE);
		}
		else { //confort/reduit/eco/hors-gel management
			ibModeConfort.setVisibility(View.VISIBLE);
			ibModeReduit.setVisibility(View.VISIBLE);
			ibModeEco.setVisibility(View.VISIBLE);
			ibModeHortGel.setVisibility(View.VISIBLE);
			ibModeAuto.setVisibility(View.GONE);
			ibModeMan.setVisibility(View.GONE);
		}
		
		// The heat-mode buttons follow the same pattern as the therm-mode icons: a local update, a
		// posted refresh, then a HEATMODE action.
		if (actionPermHolder.actionHMConfEnabled) {
			ibModeConfort.setEnabled(true);
			ibModeConfort.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.heatMode = HeatModeEnum.CONFORT;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
							DeviceActionEnum.HEATMODE_COMFORT.toString(), 0, null);
				}
			});
		}
		else {
			ibModeConfort.setEnabled(false);
			ibModeConfort.setOnClickListener(null);
		}
		
		if (actionPermHolder.actionHMReducEnabled) {
			ibModeReduit.setEnabled(true);
			ibModeReduit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.heatMode = HeatModeEnum.REDUCED;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
							DeviceActionEnum.HEATMODE_REDUCED.toString(), 0, null);
				}
			});
		}
		else {
			ibModeReduit.setEnabled(false);
			ibModeReduit.setOnClickListener(null);
		}
		
		if (actionPermHolder.actionHMEcoEnabled) {
			ibModeEco.setEnabled(true);
			ibModeEco.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.heatMode = HeatModeEnum.ECO;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
							DeviceActionEnum.HEATMODE_ECONOMIC.toString(), 0, null);
				}
			});
		}
		else {
			ibModeEco.setEnabled(false);
			ibModeEco.setOnClickListener(null);
		}
		
		if (actionPermHolder.actionHMFrostEnabled) {
			ibModeHortGel.setEnabled(true);
			ibModeHortGel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.thermMode != null) {
						stateHolder.heatMode = HeatModeEnum.FREEZEOUT;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
							DeviceActionEnum.HEATMODE_FROST.toString(), 0, null);
				}
			});
		}
		else {
			ibModeHortGel.setEnabled(false);
			ibModeHortGel.setOnClickListener(null);
		}
		
		// The auto and manual buttons guard on function instead, and change function rather than
		// heatMode.
		if (actionPermHolder.actionHMAutoEnabled) {
			ibModeAuto.setEnabled(true);
			ibModeAuto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.function != null) {
						stateHolder.function = ThermFunctionEnum.TERMFUNC_AUTO;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_FUNCTION.toString(),
							DeviceActionEnum.HEATMODE_AUTO.toString(), 0, null);
				}
			});
		}
		else {
			ibModeAuto.setEnabled(false);
			ibModeAuto.setOnClickListener(null);
		}
		
		
		if (actionPermHolder.actionHMManualEnabled) {
			ibModeMan.setEnabled(true);
			ibModeMan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (stateHolder.function != null) {
						stateHolder.function = ThermFunctionEnum.TERMFUNC_MANUAL;
					}
					new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                        	refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
					// The manual action carries the local setpoint in an Args XML fragment; a null
					// confortTemperature is concatenated as the text "null".
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(),
							DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, 
								"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
			});
		}
		else {
			ibModeMan.setEnabled(false);
			ibModeMan.setOnClickListener(null);
		}
		
		// Touch listeners replace any click listener. Returning false leaves the event to the
		// button's own handling, so its pressed and enabled behaviour remains.
		if (actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled) {
			ibPlus.setOnClickListener(null);
			ibPlus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The enablement test from refreshView is rechecked at touch time against the
					// live state holder.
					if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode==HeatModeEnum.CONFORT)) || 
							actionPermHolder.actionGeneralConstEnabled || 
							(actionPermHolder.actionHMManualEnabled && stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startInteraction();//suspend state refreshes while pressed
							// A missing setpoint is seeded with temp_min, so the first plus press
							// gives, for example, 5 → 5.5.
							if (confortTemperature==null) {
								confortTemperature = temp_min;
							}
							// One step happens at press time, then updateIncrement repeats it
							// every 200 ms while held. For example, 27.8 with max 28 becomes
							// min(28, 28.3) = 28, and no repeat is queued once the value reaches
							// the maximum.
							if (confortTemperature < temp_max) {
								confortTemperature = Math.min(temp_max,confortTemperature + 0.5f);
								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit!=null?confortTemperatureUnit:""));
								touched = true;
								incrementationHandler.postDelayed(updateIncrement, 200);
							}
							break;
						// Both release and cancel stop repeating and schedule the single delayed
						// send.
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
			
			ibMinus.setOnClickListener(null);
			ibMinus.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode==HeatModeEnum.CONFORT)) ||
							actionPermHolder.actionGeneralConstEnabled || 
							(actionPermHolder.actionHMManualEnabled && stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL)) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startInteraction();//suspend state refreshes while pressed
							// A missing setpoint is seeded with temp_max, so the first minus press
							// gives, for example, 28 → 27.5.
							if (confortTemperature==null) {
								confortTemperature = temp_max;
							}
							// This mirrors the plus path: the value is clamped at temp_min, and
							// updateDecrement repeats every 200 ms while held.
							if (confortTemperature > temp_min) {
								confortTemperature = Math.max(temp_min,confortTemperature - 0.5f);
								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit!=null?confortTemperatureUnit:""));
								touched = true;
								incrementationHandler.postDelayed(updateDecrement, 200);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
						default:
							break;
						}
					}
					return false;
				}
			});
		}
	}
	
	/**
	 * True from press until release; each repeat tick checks it before stepping.
	 */
	public boolean touched = false;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the holder, and
	 * the repeat ticks run there.
	 */
	public Handler incrementationHandler = new Handler();
	 
	private Runnable updateIncrement = new Runnable() {
		@Override
		public void run() {
			// Cancelling here drops a send still pending from an earlier release, so pressing
			// again within 1 s sends only the final value after the next release.
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			
			// touched is tested first, so confortTemperature, which was seeded at ACTION_DOWN, is
			// unboxed only during a press.
			if (touched && confortTemperature < temp_max) {
				confortTemperature = Math.min(temp_max,confortTemperature + 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit!=null?confortTemperatureUnit:""));
				incrementationHandler.postDelayed(updateIncrement, 200);
			}
		}
	};
	
	private Runnable updateDecrement = new Runnable() {
		@Override
		public void run() {
			if (incrementationTimer != null) {
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null) {
				incrementationTimerTask.cancel();
			}
			
			if (touched && confortTemperature > temp_min) {
				confortTemperature = Math.max(temp_min,confortTemperature -  0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit!=null?confortTemperatureUnit:""));
				incrementationHandler.postDelayed(updateDecrement, 200);					
			}
		}
	};
	
	/**
	 * Each setThermModeTimer call increments this; a collapse task whose captured ticket no longer
	 * matches does nothing.
	 */
	public int currentThermModeTicket = 0;

	/**
	 * The method stops the repeats, cancels any earlier pending send, stamps lastSend, resumes
	 * state handling, and schedules exactly one send. For a release at t, the send runs at t+1000
	 * and refreshView ignores state until about t+3990.
	 */
	private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
		touched = false;
		if(incrementationHandler != null) {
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
		stopInteraction();//resume state refreshes
		 
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This runs on the Timer's thread, not the main thread, and restamps lastSend so
				// the hold-off counts from the actual send.
				lastSend = System.currentTimeMillis();
				// The target property is chosen in this order: manual setpoint when manual is
				// allowed and the function is MANUAL, then the general setpoint, otherwise the
				// comfort setpoint.
				if (actionPermHolder.actionHMManualEnabled && stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL) {
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(),
							DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, 
								"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
				else if (actionPermHolder.actionGeneralConstEnabled) {
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(),
							DeviceActionEnum.VALUE.toString(), 0, 
								"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
				else {
					executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(),
							DeviceActionEnum.VALUE.toString(), 0, 
								"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
			}
		};
		// A new Timer is created for each release; each Timer is a separate thread until it is
		// cancelled.
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}

	 
	public Timer thermodeTimer;
	public TimerTask thermodeTimerTask;

	/**
	 * The task captures the ticket, checks it on the Timer thread, and posts the collapse to the
	 * main looper, where the views may be touched.
	 */
	protected void setThermModeTimer (int duration, final HeatingCoolingStateHolder stateHolder) {
		final int ticket = ++currentThermModeTicket;
		thermodeTimer = new Timer();
		thermodeTimerTask = new TimerTask() {
			@Override
			public void run() {
				if(ticket != currentThermModeTicket) {
					return;//Abort, a new timer has been started
				}
				new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
        				// Rechecked on the main thread because the user may already have collapsed
        				// the icons with ivParams.
        				if(isThermModeExpanded) {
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
	 * Cancelling alone cannot stop a task that has already started running; the new ticket makes
	 * such a task return.
	 */
	protected void refreshThermModeTimer(int duration, HeatingCoolingStateHolder stateHolder) {
		stopThermModeTimer();
		setThermModeTimer(duration, stateHolder);
	}
	
	/**
	 * Cancels whatever collapse timer exists and always returns true.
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
}
