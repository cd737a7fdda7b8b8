/*
 * Binds a heating/cooling device's state and permissions to a details panel. The panel has an
 * on/off or child-lock button pair, warm/cool thermostat icons, up to six heat-mode buttons and a
 * setpoint with plus and minus buttons. refreshViewAction chooses which sections are visible, sets
 * labels, icons and the setpoint range, and attaches listeners that capture the state and
 * permission holders passed to it. refreshView copies the current state into selections and the
 * setpoint text. A click updates the captured state holder at once, posts refreshView to the main
 * looper and calls executeAction. Holding plus or minus steps the setpoint; a send follows one
 * second after release, and lastSend stops refreshView from overwriting the edited value for about
 * three seconds.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.RadiatorActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;

/**
 * The view fields are public and are assigned from outside this class. Both refresh methods return
 * early until isViewInited reports true, so the views must be bound before either method is
 * called.
 */
public abstract class RadiatorDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, RadiatorActionPermHolder>
{
	/**
	 * The same two buttons act as power on/off or as lock/unlock, depending on which action pair
	 * the permissions allow. refreshViewAction sets their labels to match.
	 */
	public Button bOn = null;
	public Button bOff = null;
	public ImageView ivThermModeChaud;
	public ImageView ivThermModeFroid;
	public View vSeparator0 = null;
	/**
	 * There are eight slots but at most six heat modes. getHeatModeButton decides which slot a
	 * mode uses, and without isSmartApp the fourth to sixth of six modes go to slots 6, 7 and 8.
	 */
	public ImageButton ibHeatMode1 = null;
	public ImageButton ibHeatMode2 = null;
	public ImageButton ibHeatMode3 = null;
	public ImageButton ibHeatMode4 = null;
	public ImageButton ibHeatMode5 = null;
	public ImageButton ibHeatMode6 = null;
	public ImageButton ibHeatMode7 = null;
	public ImageButton ibHeatMode8 = null;
	public View vSeparator1 = null;
	public View vSeparator2 = null;
	/**
	 * Holds the millisecond time of the last setpoint release or send, and 0 means none yet.
	 * refreshView ignores incoming state for 2990 ms after this time.
	 */
	protected long lastSend = 0;
	/**
	 * The default range is 5 to 28. refreshView switches it to 41 to 83 when the unit equals the
	 * degree-F string, but only while custom_minmax is false.
	 */
	public float temp_min = 5;
	public float temp_max = 28;
	/**
	 * Set by refreshViewAction when the permissions carry both a min and a max. While it is set,
	 * refreshView no longer derives the range from the unit.
	 */
	public boolean custom_minmax = false;
	
	public View llCcontainerOnOff;
	public View llContainerConsigne;

	public TextView tvConsigne;
	public ImageButton ibPlus;
	public ImageButton ibMinus;
	/**
	 * The second heat-mode row, present only in some layouts. It is shown only when six modes are
	 * enabled.
	 */
	public ViewGroup llCcontainerHeatmode = null;
	public ViewGroup llCcontainerHeatmode2 = null;
	public ViewGroup llContainerThermMode;
	
	/**
	 * Null until refreshView copies it from the state. Plus and minus edit it locally, and the
	 * delayed send reads it when it fires.
	 */
	public Float confortTemperature = null;
	public String confortTemperatureUnit = "\u00b0";
	
	/**
	 * A one-shot timer and task that carry the delayed setpoint send. Each release replaces them,
	 * and the repeat runnables cancel them so a value is not sent while the button is still held.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;

	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that constructs
	 * this holder. The repeat runnables run on that thread.
	 */
	private Handler incrementationHandler = new Handler();
	/**
	 * Set on a press that changed the setpoint and cleared on release. The repeat runnables stop
	 * rescheduling once it is false.
	 */
	private boolean touched = false;

	/**
	 * Runs every 200 ms while plus is held. It cancels any pending send, adds 0.5 clamped to
	 * temp_max, updates the text and re-posts itself. Example with temp_max 28: 27.5 becomes 28,
	 * then the next run sees 28 is not below 28 and stops.
	 */
	private Runnable updateIncrement = new Runnable()
	{
		@Override
		public void run()
		{
			if (incrementationTimer != null)
			{
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null)
			{
				incrementationTimerTask.cancel();
			}
			if (touched && confortTemperature < temp_max)
			{
				confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
				incrementationHandler.postDelayed(updateIncrement, 200);
			}
		}
	};
	/**
	 * Mirror of updateIncrement for the minus button. It subtracts 0.5 clamped to temp_min, so
	 * with temp_min 5 a value of 5.5 ends at 5 and repeating stops.
	 */
	private Runnable updateDecrement = new Runnable()
	{
		@Override
		public void run()
		{
			if (incrementationTimer != null)
			{
				incrementationTimer.cancel();
			}
			if (incrementationTimerTask != null)
			{
				incrementationTimerTask.cancel();
			}
			if (touched && confortTemperature > temp_min)
			{
				confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
				incrementationHandler.postDelayed(updateDecrement, 200);
			}
		}
	};
	/**
	 * Selects the heat-mode slot layout used by getHeatModeButton and by the slot visibility rules
	 * in refreshViewAction.
	 */
	private final boolean isSmartApp;
	
	
	public RadiatorDetailsViewHolder(boolean isSmartApp)
	{
		this.isSmartApp = isSmartApp;
	}


	/**
	 * Pushes state into the views without changing listeners or visibility. Click handlers call it
	 * through the main looper after updating the shared state holder.
	 */
	@Override
	public void refreshView(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final RadiatorActionPermHolder actionPermHolder)
	{
		if (!isViewInited())
			return;

		// Skips while the user is adjusting the setpoint; a press calls startInteraction and a
		// release calls stopInteraction. The next check also drops state that arrives within 2990
		// ms of lastSend, which keeps the displayed value from jumping back.
		if (isInteractionStarted)
			return;

		// Temper les informations en cas de multiples actions successives
		if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990)
			return;

		// Reached only when lastSend is 0 or at least 2990 ms old. The timer task resets lastSend
		// when it sends, 1000 ms after release, so a refresh up to about 4 s after release is
		// dropped.
		if (!custom_minmax)
		{
			if (stateHolder.confortTemperatureUnit != null)
			{
				// Any non-null unit other than the degree-F string gives 5 to 28. A null unit
				// leaves the previous bounds unchanged.
				temp_min = stateHolder.confortTemperatureUnit.equals("\u00b0F") ? 41 : 5;
				temp_max = stateHolder.confortTemperatureUnit.equals("\u00b0F") ? 83 : 28;
			}
		}
		// Overwrites any local edit with the device value, which may be null. The unit is copied
		// for use by the step code.
		confortTemperature = stateHolder.confortTemperature;
		confortTemperatureUnit = stateHolder.confortTemperatureUnit;
		
		// The on/off pair or toggle reflects isOn; otherwise the lock pair reflects isLocked. A
		// null flag leaves both buttons unselected, and when neither pair is allowed, the
		// selection is left unchanged.
		if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || actionPermHolder.actionToggleEnabled)
		{
			bOn.setSelected(stateHolder.isOn != null && stateHolder.isOn == true);
			bOff.setSelected(stateHolder.isOn != null && stateHolder.isOn == false);
		}
		else if (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled)
		{
			bOn.setSelected(stateHolder.isLocked != null && stateHolder.isLocked == true);
			bOff.setSelected(stateHolder.isLocked != null && stateHolder.isLocked == false);
		}

		// The thermostat mode icons exist only in some layouts, so both must be present.
		if (ivThermModeChaud != null && ivThermModeFroid != null)
		{
			ivThermModeChaud.setSelected(stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM);
			ivThermModeFroid.setSelected(stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL);
		}

		// Counts the enabled modes in the same order as refreshViewAction, so getHeatModeButton
		// returns the same slot that received the matching icon and listener. For example, with
		// comfort, eco and off enabled, the total is 3 and they fill slots 1, 2 and 3.
		int heatModeCount = 0;
		int heatModeTotal = 0;
		if (actionPermHolder.actionHeatModeComfortEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeReducedEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeReduced2Enabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeEcoEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeFrostEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeOffEnabled)
			heatModeTotal++;

		if (heatModeTotal > 0)
		{
			// heatModeCount advances only past enabled modes, so a disabled mode takes no slot and
			// the next enabled mode reuses the index.
			ImageButton ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeComfortEnabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.CONFORT);
				heatModeCount++;
			}
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeReducedEnabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.REDUCED);
				heatModeCount++;
			}
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeReduced2Enabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.REDUCED_2);
				heatModeCount++;
			}
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeEcoEnabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.ECO);
				heatModeCount++;
			}
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeFrostEnabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.FREEZEOUT);
				heatModeCount++;
			}
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeOffEnabled)
			{
				ibHeatMode.setSelected(stateHolder.heatMode == HeatModeEnum.OFF);
			}
		}

		// Consigne
		if (actionPermHolder.actionConstEnabled || actionPermHolder.actionHAVCConstEnabled)
		{
			// The setpoint is editable when either setpoint permission is present. The text is the
			// rounded value plus the unit, or empty when the value is null.
			ibMinus.setEnabled(true);
			ibPlus.setEnabled(true);

			// setAlpha exists only from API level 11, so older devices keep full opacity.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ibMinus.setAlpha(1f);
				ibPlus.setAlpha(1f);
				tvConsigne.setAlpha(1f);
			}
			tvConsigne.setText(confortTemperature != null ? StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "") : "");
		}
		else
		{
			// Without a setpoint permission, the buttons are disabled, dimmed to half opacity and
			// the value shows as "--".
			ibMinus.setEnabled(false);
			ibPlus.setEnabled(false);
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ibMinus.setAlpha(0.5f);
				ibPlus.setAlpha(0.5f);
				tvConsigne.setAlpha(0.5f);
			}
			tvConsigne.setText("--");
		}
	}


	/**
	 * Configures the panel's structure from the permissions and installs listeners. Each listener
	 * captures the stateHolder and actionPermHolder passed here and mutates that stateHolder
	 * before sending, so calling this again rebinds the listeners to new holders.
	 */
	@Override
	public void refreshViewAction(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final RadiatorActionPermHolder actionPermHolder)
	{
		if (!isViewInited())
			return;

		if (actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled)
		{
			bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context));
			bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context));			
		}
		else if (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled)
		{
			bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-LOCK}", context));
			bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION-UNLOCK}", context));			
		}
		// The range comes from the permissions only when both bounds are numbers. Otherwise
		// custom_minmax is cleared and refreshView derives the range from the unit again.
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max))
		{
			temp_min = actionPermHolder.min;
			temp_max = actionPermHolder.max;
			custom_minmax = true;
		}
		else
		{
			custom_minmax = false;
		}

		// Counts the sections shown so far. A separator is made visible only for a section that
		// has another section above it.
		int sectionCount = 0;

		// lockOn/lockOff/onOff
		if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled) || actionPermHolder.actionToggleEnabled)
		{
			sectionCount++;
			llCcontainerOnOff.setVisibility(View.VISIBLE);
			// Power mode sends ON, or TOGGLE when only toggle is allowed, on the TOR_SW property.
			// Lock mode sends ON on the child-lock property.
			bOn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String propertyName = null;
					String actionName = null;

					if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionToggleEnabled))
					{
						// With only toggle allowed and the device already on, a toggle would
						// switch it off, so the click does nothing.
						if (!actionPermHolder.actionOnEnabled && Boolean.TRUE.equals(stateHolder.isOn))
							return;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						actionName = actionPermHolder.actionOnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
						// The optimistic update only replaces a known state. A null isOn stays
						// null, so the buttons remain unselected until the device reports.
						if (stateHolder.isOn != null)
							stateHolder.isOn = true;
					}
					else if (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled)
					{
						propertyName = DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK.toString();
						actionName = DeviceActionEnum.ON.toString();
						if (stateHolder.isLocked != null)
							stateHolder.isLocked = true;
					}

					// Affichage immédiat
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							// Posted rather than called directly. It can still return early if a
							// setpoint send happened within the last 2990 ms.
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					// Envoi de l'Action
					executeAction(propertyName, actionName, 0, null);
				}
			});

			// Mirror of the on button. It sends OFF or TOGGLE on TOR_SW, or OFF on the child-lock
			// property.
			bOff.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String propertyName = null;
					String actionName = null;

					if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || actionPermHolder.actionToggleEnabled)
					{
						// With only toggle allowed and the device already known to be off, the
						// click returns so a toggle does not switch it back on.
						if (!actionPermHolder.actionOffEnabled && Boolean.FALSE.equals(stateHolder.isOn))
							return;
						propertyName = DevicePropertyEnum.TOR_SW.toString();
						actionName = actionPermHolder.actionOffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
						if (stateHolder.isOn != null)
							stateHolder.isOn = false;
					}
					else if (actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled)
					{
						propertyName = DevicePropertyEnum.RADIATOR_SW_CHILD_LOCK.toString();
						actionName = DeviceActionEnum.OFF.toString();
						if (stateHolder.isLocked != null)
							stateHolder.isLocked = false;
					}

					// Affichage immédiat
					new Handler(Looper.getMainLooper()).post(new Runnable()
					{
						@Override
						public void run()
						{
							refreshView(context, device, stateHolder, actionPermHolder);
						}
					});

					// Envoi de l'Action
					executeAction(propertyName, actionName, 0, null);
				}
			});
		}
		else
		{
			llCcontainerOnOff.setVisibility(View.GONE);
		}

		// vAModeCool/vAModeWarm
		if (actionPermHolder.actionVAModeWarmEnabled || actionPermHolder.actionVAModeCoolEnabled)
		{
			// Shows the separator above the thermostat section only when the power or lock section
			// is already counted.
			if (vSeparator0 != null && sectionCount > 0)
				vSeparator0.setVisibility(View.VISIBLE);
			sectionCount++;
			if (llContainerThermMode != null)
			{
				llContainerThermMode.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			if (llContainerThermMode != null)
			{
				llContainerThermMode.setVisibility(View.GONE);
			}
		}
		// A warm click sets thermMode to warm if it was known, refreshes, then sends WARMMODE on
		// the thermostat mode property. When warm is not permitted, the listener is removed, so
		// taps send nothing.
		if (ivThermModeChaud != null)
		{
			if (actionPermHolder.actionVAModeWarmEnabled)
			{
				ivThermModeChaud.setEnabled(true);
				ivThermModeChaud.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString();
						String actionName = DeviceActionEnum.WARMMODE.toString();
						if (stateHolder.thermMode != null)
							stateHolder.thermMode = ThermModeEnum.TERMMODE_WARM;

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});

			}
			else
			{
				ivThermModeChaud.setEnabled(true);
				ivThermModeChaud.setOnClickListener(null);
			}
		}

		// Same flow as the warm icon, but it sends COOLMODE and sets the cool mode.
		if (ivThermModeFroid != null)
		{
			if (actionPermHolder.actionVAModeCoolEnabled)
			{
				ivThermModeFroid.setEnabled(true);
				ivThermModeFroid.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString();
						String actionName = DeviceActionEnum.COOLMODE.toString();
						if (stateHolder.thermMode != null)
							stateHolder.thermMode = ThermModeEnum.TERMMODE_COOL;

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
			}
			else
			{
				ivThermModeFroid.setEnabled(true);
				ivThermModeFroid.setOnClickListener(null);
			}
		}

		// Recounts the enabled modes in the same order as refreshView, because the slot for each
		// mode depends on both the running index and the total.
		int heatModeCount = 0;
		int heatModeTotal = 0;
		if (actionPermHolder.actionHeatModeComfortEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeReducedEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeReduced2Enabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeEcoEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeFrostEnabled)
			heatModeTotal++;
		if (actionPermHolder.actionHeatModeOffEnabled)
			heatModeTotal++;

		if (heatModeTotal > 0)
		{
			// With six modes, the second row is shown; with fewer, it is hidden.
			llCcontainerHeatmode.setVisibility(View.VISIBLE);
			if (llCcontainerHeatmode2 != null)
				llCcontainerHeatmode2.setVisibility(heatModeTotal > 5 ? View.VISIBLE : View.GONE);
			if (vSeparator1 != null && sectionCount > 0)
				vSeparator1.setVisibility(View.VISIBLE);
			sectionCount++;

			// Slot visibility follows the total. With six modes and no isSmartApp, slots 4 and 5
			// are hidden and modes 4 to 6 use slots 6, 7 and 8. With isSmartApp, slots 4, 5 and 6
			// are shown and used.
			ibHeatMode2.setVisibility(heatModeTotal > 1 ? View.VISIBLE : View.GONE);
			ibHeatMode3.setVisibility(heatModeTotal > 2 ? View.VISIBLE : View.GONE);
			ibHeatMode4.setVisibility(heatModeTotal > 3 && (isSmartApp || heatModeTotal < 6) ? View.VISIBLE : View.GONE);
			ibHeatMode5.setVisibility(heatModeTotal > 4 && (isSmartApp || heatModeTotal < 6) ? View.VISIBLE : View.GONE);
			ibHeatMode6.setVisibility(heatModeTotal > 5 ? View.VISIBLE : View.GONE);

			// COMFORT
			ImageButton ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			// Each mode block sets the icon and listener on its slot and advances the index. The
			// click re-reads the captured permission, and if it has since been cleared, actionName
			// stays null.
			if (ibHeatMode != null && actionPermHolder.actionHeatModeComfortEnabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_x3d_selector_presence_off);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeComfortEnabled)
						{
							actionName = DeviceActionEnum.HEATMODE_COMFORT.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.CONFORT;
						}

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
				// Advanced only inside the block, so a disabled comfort mode leaves index 0 for
				// the next enabled mode.
				heatModeCount++;
			}
			// Reduced
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeReducedEnabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_mode_selector_reduced_1);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeReducedEnabled)
						{
							actionName = DeviceActionEnum.HEATMODE_REDUCED.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.REDUCED;
						}

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
				heatModeCount++;
			}

			// Reduced 2
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeReduced2Enabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_mode_selector_reduced_2);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeReduced2Enabled)
						{
							actionName = DeviceActionEnum.HEATMODE_REDUCED_2.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.REDUCED_2;
						}

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
				heatModeCount++;
			}

			// ECO
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeEcoEnabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_x3d_selector_eco_off);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeEcoEnabled)
						{
							actionName = DeviceActionEnum.HEATMODE_ECONOMIC.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.ECO;
						}

						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
				heatModeCount++;
			}

			// FROST
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			if (ibHeatMode != null && actionPermHolder.actionHeatModeFrostEnabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_x3d_selector_hors_gel_off);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeFrostEnabled)
						{
							actionName = DeviceActionEnum.HEATMODE_FROST.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.FREEZEOUT;
						}
						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
				heatModeCount++;
			}
			// OFF
			ibHeatMode = getHeatModeButton(heatModeCount, heatModeTotal);
			// The last mode does not advance the index, because no later mode needs a slot.
			if (ibHeatMode != null && actionPermHolder.actionHeatModeOffEnabled)
			{
				ibHeatMode.setImageResource(R.drawable.thermo_x3d_selector_power_off);
				ibHeatMode.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Envoi de l'Action
						String propertyName = DevicePropertyEnum.RADIATOR_VA_HEATMODE.toString();
						String actionName = null;
						if (actionPermHolder.actionHeatModeOffEnabled)
						{
							actionName = DeviceActionEnum.HEATMODE_OFF.toString();
							if (stateHolder.heatMode != null)
								stateHolder.heatMode = HeatModeEnum.OFF;
						}
						// Affichage immédiat
						new Handler(Looper.getMainLooper()).post(new Runnable()
						{
							@Override
							public void run()
							{
								refreshView(context, device, stateHolder, actionPermHolder);
							}
						});

						executeAction(propertyName, actionName, 0, null);
					}
				});
			}
		}
		else
		{
			llCcontainerHeatmode.setVisibility(View.GONE);
			if (llCcontainerHeatmode2 != null)
				llCcontainerHeatmode2.setVisibility(View.GONE);
		}

		// Consigne constValue
		if (actionPermHolder.actionConstEnabled || actionPermHolder.actionHAVCConstEnabled)
		{
			// The setpoint uses touch listeners instead of clicks, so one tap steps once and
			// holding repeats.
			llContainerConsigne.setVisibility(View.VISIBLE);
			if (vSeparator2 != null && sectionCount > 0)
				vSeparator2.setVisibility(View.VISIBLE);

			// Clears any click listener left on the view. The touch listener returns false, which
			// lets the button's own touch handling run as well.
			ibPlus.setOnClickListener(null);

			ibPlus.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Blocks refreshView while the press lasts.
							startInteraction();
							// With no known value, plus starts from temp_min, so the first press
							// shows temp_min + 0.5, for example 5.5 with the default range.
							if (confortTemperature == null)
							{
								confortTemperature = temp_min;
							}
							if (confortTemperature < temp_max)
							{
								confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
								touched = true;
								// The first repeat follows 200 ms after the press. A release
								// before that removes it, so a short tap steps exactly once.
								incrementationHandler.postDelayed(updateIncrement, 200);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Both a normal release and a cancelled gesture end the interaction
							// and schedule the send.
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
					}
					return false;
				}
			});
			ibMinus.setVisibility(View.VISIBLE);
			ibMinus.setOnClickListener(null);
			ibMinus.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							startInteraction();
							if (confortTemperature == null)
							{
								// With no known value, minus starts from temp_max, so the first
								// press shows temp_max - 0.5, for example 27.5.
								confortTemperature = temp_max;
							}
							if (confortTemperature > temp_min)
							{
								confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
								tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
								touched = true;
								incrementationHandler.postDelayed(updateDecrement, 200);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
					}
					return false;
				}
			});
		}
		else
		{
			llContainerConsigne.setVisibility(View.GONE);
		}
	}


	/**
	 * Maps a mode's position among the enabled modes to a slot. Positions 0 to 2 use slots 1 to 3.
	 * With isSmartApp or fewer than six modes, positions 3 and 4 use slots 4 and 5. Otherwise they
	 * use slots 6 and 7. Position 5 uses slot 6 with isSmartApp and slot 8 without it. Any other
	 * position gets null, and callers skip null.
	 */
	private ImageButton getHeatModeButton(int heatModeCount, int heatModeTotal)
	{
		switch (heatModeCount)
		{
			case 0:
				return ibHeatMode1;
			case 1:
				return ibHeatMode2;
			case 2:
				return ibHeatMode3;
			case 3:
				return (isSmartApp || heatModeTotal < 6) ? ibHeatMode4 : ibHeatMode6;
			case 4:
				return (isSmartApp || heatModeTotal < 6) ? ibHeatMode5 : ibHeatMode7;
			case 5:
				return isSmartApp ? ibHeatMode6 : ibHeatMode8;
			default:
				return null;
		}
	}

	/**
	 * Ends a press and debounces the send. It stops repeats, cancels the pending send and
	 * schedules a new one 1000 ms later. Example: three taps 300 ms apart send one value, 1000 ms
	 * after the last release.
	 */
	private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder stateHolder, final RadiatorActionPermHolder actionPermHolder)
	{
		touched = false;
		if (incrementationHandler != null)
		{
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
		}
		if (incrementationTimer != null)
		{
			incrementationTimer.cancel();
		}
		if (incrementationTimerTask != null)
		{
			incrementationTimerTask.cancel();
		}

		// Set before stopInteraction so that refreshView, once unblocked, still ignores stale
		// device state for 2990 ms.
		lastSend = System.currentTimeMillis();
		// Informer le processus d'actualisation
		stopInteraction();

		// A new Timer is created on each release. Its task runs on the timer's own background
		// thread, so executeAction is called from there and not from the UI thread.
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask()
		{

			@Override
			public void run()
			{
				// Restarts the refreshView quiet window from the moment of sending.
				lastSend = System.currentTimeMillis();
				// When both setpoint permissions are present, the radiator property is used. The
				// value is the current confortTemperature as text inside the argument XML, for
				// example 21.5.
				if (actionPermHolder.actionConstEnabled)
				{
					// Envoi de l'Action
					executeAction(DevicePropertyEnum.RADIATOR_VA_CONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
				else if (actionPermHolder.actionHAVCConstEnabled)
				{
					// Envoi de l'Action
					executeAction(DevicePropertyEnum.ACTUATORHAVC_VA_COMFORTT.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
				}
			}
		};

		// The one-second delay gives a quick follow-up tap time to cancel this send and replace
		// it.
		incrementationTimer.schedule(incrementationTimerTask, 1000);

	}
}
