/*
 * Shows and edits a climate device on a detail panel: an on/off switch, the indoor temperature,
 * one or two setpoints with plus/minus buttons, fan speed, louver position and mode buttons.
 * refreshViewAction reads the permission holder, picks which controls are visible and attaches
 * their listeners. refreshView copies the latest state into the working setpoint fields and the
 * widgets. Holding plus or minus steps a setpoint by 0.5 every 200 ms through Handler runnables.
 * Releasing starts a one-second Timer task that sends the final value with executeAction, and the
 * lastSend timestamp then makes refreshView ignore incoming state for just under three seconds.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import helpers.StringHelper;

import holders.heatingcooling.ClimatisationActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.ClimModeEnum;
import model.heatingcooling.LouverPositionEnum;
import model.heatingcooling.zwave.ZWaveFanSpeedEnum;

/**
 * No view field is assigned in this class, so they must all be bound before either refresh method
 * runs. Both refresh methods dereference them without null checks; only the low-setpoint runnables
 * test tvConsigne2 for null.
 */
public abstract class ClimatisationDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, ClimatisationActionPermHolder>
{
	/**
	 * Selects whether on/off visibility is applied to the switch itself (true) or to its container
	 * llContainerOnOff (false).
	 */
	private final boolean isSmartApp;
	
	public View llContainerOnOff;
	public CompoundButton swStarted;
	public View vSeparator0;
	
	/**
	 * Shows the indoor temperature with its unit, or an empty string when the state has no
	 * temperature.
	 */
	public TextView tvValue;
	
	// consigne: high in auto mode, normal otherwise
	public TextView tvConsigne;
	public ImageButton ibPlus;
	public ImageButton ibMinus;
	public View llContainerConsigne;
	
	// consigne low, only used in auto mode
	public TextView tvConsigne2;
	public ImageButton ibPlus2;
	public ImageButton ibMinus2;
	public View llContainerConsigne2;
	
	public View vSeparator1;
	
	/**
	 * Shows the current louver position as a fixed label and opens the position chooser when
	 * tapped.
	 */
	public Button bLouverPosition;
	public View llContainerLouverPosition;
	
	public View vSeparator2;
	
	/**
	 * The selected state of these five buttons mirrors the reported climMode; visibility and click
	 * actions come from refreshViewAction.
	 */
	public ImageButton ibClimModeAuto;
	public ImageButton ibClimModeCool;
	public ImageButton ibClimModeHeat;
	public ImageButton ibClimModeDry;
	public ImageButton ibClimModeFan;
	public View llContainerClimmode;
	
	public View vSeparator3;
	
	/**
	 * In the three-speed sets, buttons 1 to 3 stand for the lowest to highest speed; button 4 is
	 * used only by the four-speed set, as auto. The two-speed sets use buttons 1 and 3 only.
	 */
	public ImageButton ibClimFan1;
	public ImageButton ibClimFan2;
	public ImageButton ibClimFan3;
	public ImageButton ibClimFan4;
	public View llContainerClimfan;
	
	// time of the last sent value
	protected long lastSend = 0;
	/**
	 * True while code sets the on/off switch itself, so that onCheckedChanged returns at once
	 * instead of sending a command for a change the user did not make.
	 */
	public boolean isRefreshing = false;
	
	/**
	 * Limits for the single setpoint. While custom_minmax is false, refreshView resets them from
	 * the unit on every call; once refreshViewAction sets limits from the permission holder,
	 * refreshView leaves them alone.
	 */
	public float temp_min = 5f;
	public float temp_max = 28f;
	public boolean custom_minmax = false;
	
	/**
	 * Limits for the low setpoint in auto mode. They follow the same custom/default rule, driven
	 * by custom_minmax_low and the low unit.
	 */
	public float temp_min_low = 5f;
	public float temp_max_low = 28f;
	public boolean custom_minmax_low = false;
	
	/**
	 * Limits for the high setpoint in auto mode. They follow the same custom/default rule, driven
	 * by custom_minmax_high and the high unit.
	 */
	public float temp_min_high = 5f;
	public float temp_max_high = 28f;
	public boolean custom_minmax_high = false;
	
	/**
	 * Working copies of the setpoints. refreshView overwrites them, the touch handlers and
	 * runnables step them, and the Timer tasks read them when they send. The value sent is
	 * whatever they hold one second after release.
	 */
	public Float confortTemperature = null, confortHighTemperature = null, confortLowTemperature = null;
	/**
	 * Units appended to the displayed setpoints. Each refresh replaces the default degree sign,
	 * possibly with null, and a null unit appends nothing.
	 */
	public String confortTemperatureUnit = "\u00b0", confortHighTemperatureUnit = "\u00b0",
			confortLowTemperatureUnit = "\u00b0";
	
	/**
	 * Only stores the layout flag; views and limits are set up outside this constructor.
	 */
	public ClimatisationDetailsViewHolder(boolean isSmartApp)
	{
		this.isSmartApp = isSmartApp;
	}
	
	/**
	 * Pushes a state snapshot into the widgets. It skips the snapshot entirely while a setpoint is
	 * being edited or shortly after a send. Permissions here only choose which widgets get a
	 * selected/enabled state; visibility was already decided by refreshViewAction.
	 */
	@Override
	public void refreshView(final Context context, IDeviceDescriptor deviceDescriptor,
			final HeatingCoolingStateHolder stateHolder, final ClimatisationActionPermHolder actionPermHolder)
	{
		// Nothing is touched until the views exist, so an early state snapshot is dropped rather
		// than applied later.
		if(!isViewInited())
			return;
		
		// The touch handlers call startInteraction on press and stopInteraction on release. While
		// this flag is set, incoming state would otherwise overwrite the value under the user's
		// finger. The time check after it extends the block past release.
		if(isInteractionStarted)
			return;
		
		// Cooldown to receive potential pending messages (for low/high consigne) before taking another value
		// into account
		if(lastSend > 0 && System.currentTimeMillis() - lastSend < 2990)
			return;
		
		// Handle minimal/maximal values (limited if not defined by the user)
		if(!custom_minmax && stateHolder.confortTemperatureUnit != null)
		{
			// Default limits depend only on whether the unit string equals "°F". For example, unit
			// "°F" gives 41 to 83, while "°C" or any other non-null unit gives 5 to 28. A null
			// unit keeps the previous limits.
			temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41f : 5f;
			temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83f : 28f;
		}
		
		if(!custom_minmax_low && stateHolder.confortLowTemperatureUnit != null)
		{
			temp_min_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 41f : 5f;
			temp_max_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 83f : 28f;
		}
		
		if(!custom_minmax_high && stateHolder.confortHighTemperatureUnit != null)
		{
			temp_min_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 41f : 5f;
			temp_max_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 83f : 28f;
		}
		
		// Update internal values
		this.confortTemperature = stateHolder.confortTemperature;
		// These values are copied even when null. A null setpoint then makes every press handler
		// refuse to step it, and the display shows an empty string or "--".
		this.confortHighTemperature = stateHolder.confortHighTemperature;
		this.confortLowTemperature = stateHolder.confortLowTemperature;
		
		// Units are copied as-is, so a device without a unit shows bare numbers.
		this.confortTemperatureUnit = stateHolder.confortTemperatureUnit;
		this.confortHighTemperatureUnit = stateHolder.confortHighTemperatureUnit;
		this.confortLowTemperatureUnit = stateHolder.confortLowTemperatureUnit;
		
		// onOff
		if((actionPermHolder.actionOffEnable && actionPermHolder.actionOnEnable) || actionPermHolder.actionToggleEnable
				|| actionPermHolder.actionCMZWaveOffEnable)
		{
			// setChecked fires the change listener synchronously, so the flag must be set before
			// the call and cleared after it. Otherwise a refresh would echo the device state back
			// as a command.
			isRefreshing = true;
			
			if(stateHolder.isStarted != null)
			{
				// isStarted takes priority. Without it, any mode other than OFF counts as started,
				// and when both are null the switch keeps its previous position.
				swStarted.setChecked(stateHolder.isStarted);
			}
			else if(stateHolder.climMode != null)
			{
				swStarted.setChecked(stateHolder.climMode != ClimModeEnum.OFF);
			}
			
			isRefreshing = false;
		}
		
		// Message principal (température indoor)
		if(stateHolder.temperature != null)
		{
			// Unit falls back to an empty string so a null unit never prints as text.
			tvValue.setText(
					StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
		}
		else
		{
			tvValue.setText("");
		}
		
		// Hiding / Showing controls
		
		// vitesse ventilateur (low, medium, high, auto)
		if(actionPermHolder.actionFS3Speed0Enabled || actionPermHolder.actionFS3Speed1Enabled
				|| actionPermHolder.actionFS3Speed2Enabled)
		{
			// Selection uses currentSpeedNum 1 to 3, while these buttons send SPEED_V0 to
			// SPEED_V2. For example, currentSpeedNum 2 selects button 2, whose click sends
			// SPEED_V1. Button 4 stays hidden in this set, so its selection is not touched.
			ibClimFan1.setSelected(stateHolder.currentSpeedNum != null && stateHolder.currentSpeedNum.intValue() == 1);
			ibClimFan2.setSelected(stateHolder.currentSpeedNum != null && stateHolder.currentSpeedNum.intValue() == 2);
			ibClimFan3.setSelected(stateHolder.currentSpeedNum != null && stateHolder.currentSpeedNum.intValue() == 3);
		}
		else if(actionPermHolder.actionFS3SpeedLowEnabled || actionPermHolder.actionFS3SpeedMediumEnabled
				|| actionPermHolder.actionFS3SpeedHighEnabled)
		{
			// Enum-based three-speed devices report fanSpeed instead of a number; a null fanSpeed
			// selects nothing.
			ibClimFan1.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.LOW);
			ibClimFan2.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.MEDIUM);
			ibClimFan3.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.HIGH);
		}
		else if(actionPermHolder.actionFS2Speed0Enabled || actionPermHolder.actionFS2Speed2Enabled)
		{
			// Two-speed numeric set: speed 1 marks button 1 and speed 2 marks button 3, matching
			// the buttons shown by refreshViewAction. Button 2 is hidden and left as is.
			ibClimFan1.setSelected(stateHolder.currentSpeedNum != null && stateHolder.currentSpeedNum.intValue() == 1);
			ibClimFan3.setSelected(stateHolder.currentSpeedNum != null && stateHolder.currentSpeedNum.intValue() == 2);
		}
		else if(actionPermHolder.actionFS2SpeedLowEnabled || actionPermHolder.actionFS2SpeedHighEnabled)
		{
			ibClimFan1.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.LOW);
			ibClimFan3.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.HIGH);
		}
		else if(actionPermHolder.actionFS4SpeedAutoEnabled || actionPermHolder.actionFS4SpeedLowEnabled
				|| actionPermHolder.actionFS4SpeedMediumEnabled || actionPermHolder.actionFS4SpeedHighEnabled)
		{
			// The four-speed set is the only one that marks button 4, for AUTO.
			ibClimFan1.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.LOW);
			ibClimFan2.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.MEDIUM);
			ibClimFan3.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.HIGH);
			ibClimFan4.setSelected(stateHolder.fanSpeed != null && stateHolder.fanSpeed == ZWaveFanSpeedEnum.AUTO);
		}
		else
		{
			// With no fan permission, every selection is cleared; the whole fan row is hidden by
			// refreshViewAction anyway.
			ibClimFan1.setSelected(false);
			ibClimFan2.setSelected(false);
			ibClimFan3.setSelected(false);
			ibClimFan4.setSelected(false);
		}
		
		// Louver position
		
		if(stateHolder.louverPosition != null)
		{
			// Labels here are fixed strings, while the chooser dialog uses localized labels. An
			// enum value not listed falls to default and keeps the previous text.
			switch(stateHolder.louverPosition)
			{
				case HORIZONTAL:
					bLouverPosition.setText("HORIZONTAL");
					break;
				case VERTICAL:
					bLouverPosition.setText("VERTICAL");
					break;
				case AUTO:
					bLouverPosition.setText("AUTO");
					break;
				case POS_30_DEGREES:
					bLouverPosition.setText("30\u00b0");
					break;
				case POS_45_DEGREES:
					bLouverPosition.setText("45\u00b0");
					break;
				case POS_60_DEGREES:
					bLouverPosition.setText("60\u00b0");
					break;
				default:
					break;
			}
		}
		else
		{
			// A question mark stands for an unknown position. It is shown even when the louver row
			// is hidden.
			bLouverPosition.setText("?");
		}
		
		// mode de climatisation : clim mode
		if((actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMHeatEnable || actionPermHolder.actionCMCoolEnable
				|| actionPermHolder.actionCMFanEnable || actionPermHolder.actionCMDryEnable || actionPermHolder.actionCMZWaveOffEnable
				|| actionPermHolder.actionCMZWaveCoolEnable || actionPermHolder.actionCMZWaveAutoEnable
				|| actionPermHolder.actionCMZWaveHeatEnable || actionPermHolder.actionCMZWaveDryEnable
				|| actionPermHolder.actionCMZWaveFanEnable))
		{
			// Comparing with == against a possibly null climMode is safe and simply selects
			// nothing.
			ibClimModeAuto.setSelected(stateHolder.climMode == ClimModeEnum.AUTO);
			ibClimModeCool.setSelected(stateHolder.climMode == ClimModeEnum.COOL);
			ibClimModeHeat.setSelected(stateHolder.climMode == ClimModeEnum.HEAT);
			ibClimModeDry.setSelected(stateHolder.climMode == ClimModeEnum.DRY);
			ibClimModeFan.setSelected(stateHolder.climMode == ClimModeEnum.FAN);
		}
		// mode de climatisation : clim simplify mode
		else if(actionPermHolder.actionCSMCoolEnable || actionPermHolder.actionCSMHeatEnabled)
		{
			// Simplified mode has only cool and heat buttons; the other three are hidden by
			// refreshViewAction.
			ibClimModeCool.setSelected(stateHolder.climMode == ClimModeEnum.COOL);
			ibClimModeHeat.setSelected(stateHolder.climMode == ClimModeEnum.HEAT);
			
		}
		
		// consigne (+/-)
		if(actionPermHolder.actionClimConstLowEnabled && actionPermHolder.actionClimConstHighEnabled
				&& stateHolder.climMode == ClimModeEnum.AUTO)
		{
			// Both setpoints are editable only while the device is currently in AUTO and both low
			// and high setpoint permissions exist. tvConsigne then shows the high setpoint and
			// tvConsigne2 the low one.
			ibMinus.setEnabled(true);
			ibPlus.setEnabled(true);
			ibMinus2.setEnabled(true);
			ibPlus2.setEnabled(true);
			
			// setAlpha exists only from API 11. On older systems only the enabled state changes,
			// with no dimming.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ibMinus.setAlpha(1f);
				ibPlus.setAlpha(1f);
				tvConsigne.setAlpha(1f);
				ibMinus2.setAlpha(1f);
				ibPlus2.setAlpha(1f);
				tvConsigne2.setAlpha(1f);
			}
			
			// Two fixed text colours tell the high setpoint from the low one; the other branches
			// reset both to white.
			tvConsigne.setTextColor(0xFFFC3E39);
			tvConsigne2.setTextColor(0xFF0B699F);
			
			// Shows the working copy just taken from the state, but with the state holder's unit.
			// A null setpoint shows an empty string rather than "--".
			tvConsigne.setText(confortHighTemperature != null ? StringHelper.round(confortHighTemperature)
					+ (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : "") : "");
			tvConsigne2.setText(confortLowTemperature != null ? StringHelper.round(confortLowTemperature)
					+ (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : "") : "");
		}
		else if((actionPermHolder.actionConstValueEnable)
				&& (stateHolder.climMode != ClimModeEnum.OFF && stateHolder.climMode != ClimModeEnum.FAN))
		{
			// The single setpoint is editable in any mode except OFF and FAN. A null climMode
			// equals neither, so it counts as editable.
			ibMinus.setEnabled(true);
			ibPlus.setEnabled(true);
			ibMinus2.setEnabled(false);
			ibPlus2.setEnabled(false);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ibMinus.setAlpha(1f);
				ibPlus.setAlpha(1f);
				tvConsigne.setAlpha(1f);
				ibMinus2.setAlpha(0.5f);
				ibPlus2.setAlpha(0.5f);
				tvConsigne2.setAlpha(0.5f);
			}
			
			tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
			tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
			
			tvConsigne.setText(confortTemperature != null
					? StringHelper.round(confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "")
					: "");
			// The second row shows a placeholder because only one setpoint applies outside auto
			// mode.
			tvConsigne2.setText("--");
		}
		else
		{
			// Covers a missing setpoint permission and the modes where no setpoint applies.
			// Everything is dimmed and disabled, but the buttons keep their touch listeners.
			ibMinus.setEnabled(false);
			ibPlus.setEnabled(false);
			ibMinus2.setEnabled(false);
			ibPlus2.setEnabled(false);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				ibMinus.setAlpha(0.5f);
				ibPlus.setAlpha(0.5f);
				tvConsigne.setAlpha(0.5f);
				ibMinus2.setAlpha(0.5f);
				ibPlus2.setAlpha(0.5f);
				tvConsigne2.setAlpha(0.5f);
			}
			
			tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
			tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
			
			tvConsigne.setText("--");
			tvConsigne2.setText("--");
		}
	}
	
	/**
	 * Applies the permission holder: limits, which controls are visible, and the listeners that
	 * send commands. Listeners capture the context, stateHolder and actionPermHolder passed to
	 * this call, so mode checks inside them read that stateHolder object and not the one from a
	 * later refreshView.
	 */
	@Override
	public void refreshViewAction(final Context context, IDeviceDescriptor deviceDescriptor,
			final HeatingCoolingStateHolder stateHolder, final ClimatisationActionPermHolder actionPermHolder)
	{
		if(!isViewInited())
			return;
		
		// Custom limits apply only when both bounds are real numbers; NaN in either means not
		// defined. Clearing the flag leaves the old custom values in place until the next
		// refreshView with a non-null unit resets them.
		if(!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max))
		{
			temp_min = actionPermHolder.min;
			temp_max = actionPermHolder.max;
			custom_minmax = true;
		}
		else
		{
			custom_minmax = false;
		}
		
		if(!Float.isNaN(actionPermHolder.min_low) && !Float.isNaN(actionPermHolder.max_low))
		{
			temp_min_low = actionPermHolder.min_low;
			temp_max_low = actionPermHolder.max_low;
			custom_minmax_low = true;
		}
		else
		{
			custom_minmax_low = false;
		}
		
		if(!Float.isNaN(actionPermHolder.min_high) && !Float.isNaN(actionPermHolder.max_high))
		{
			temp_min_high = actionPermHolder.min_high;
			temp_max_high = actionPermHolder.max_high;
			custom_minmax_high = true;
		}
		else
		{
			custom_minmax_high = false;
		}
		
		// onOff
		if((actionPermHolder.actionOffEnable && actionPermHolder.actionOnEnable) || actionPermHolder.actionToggleEnable
				|| actionPermHolder.actionCMZWaveOffEnable)
		{
			// Smart-app layouts toggle the switch alone, others toggle its whole container.
			if(isSmartApp)
				swStarted.setVisibility(View.VISIBLE);
			else
				llContainerOnOff.setVisibility(View.VISIBLE);
			
			// A new listener replaces the previous one on every call, so it always reads the
			// latest permissions.
			swStarted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton switch_button, boolean isChecked)
				{
					// Ignores changes made by refreshView or by this listener itself.
					if(isRefreshing)
						return;
					
					// ON is preferred to TOGGLE when both are allowed. For example, with only
					// toggle permitted, both checking and unchecking send TOGGLE.
					if(isChecked && (actionPermHolder.actionOnEnable || actionPermHolder.actionToggleEnable))
					{
						executeAction(DevicePropertyEnum.CLIM_SW.toString(), actionPermHolder.actionOnEnable
								? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString(), 0, null);
					}
					
					// OFF is preferred to TOGGLE. The Z-Wave off mode is used only when neither is
					// permitted.
					if(!isChecked && (actionPermHolder.actionOffEnable || actionPermHolder.actionToggleEnable))
					{
						executeAction(DevicePropertyEnum.CLIM_SW.toString(), actionPermHolder.actionOffEnable
								? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString(), 0, null);
					}
					else if(!isChecked && actionPermHolder.actionCMZWaveOffEnable)
					{
						executeAction(DevicePropertyEnum.CLIM_MODE_OFF.toString(), DeviceActionEnum.OFF.toString(), 0, null);
					}
					else if(isChecked && actionPermHolder.actionCMZWaveOffEnable)
					{
						// With Z-Wave off permitted, checking the switch resets it to unchecked
						// under the refresh guard. This chain is independent of the ON/TOGGLE send
						// above, so both can run on the same change.
						isRefreshing = true;
						switch_button.setChecked(false);
						isRefreshing = false;
					}
				}
			});
		}
		else
		{
			if(isSmartApp)
				swStarted.setVisibility(View.GONE);
			else
				llContainerOnOff.setVisibility(View.GONE);
			// Removing the listener means a hidden switch can no longer send commands if it is
			// toggled from code.
			swStarted.setOnCheckedChangeListener(null);
		}
		
		// vitesse de ventillateur (low, medium, high, automatique)
		if(actionPermHolder.actionFS3Speed0Enabled || actionPermHolder.actionFS3Speed1Enabled
				|| actionPermHolder.actionFS3Speed2Enabled)
		{
			// Fan sets are tried in a fixed order and only the first match is shown. A device with
			// permissions from two sets gets only the earlier one, matching the same order in
			// refreshView.
			llContainerClimfan.setVisibility(View.VISIBLE);
			
			ibClimFan1.setVisibility(actionPermHolder.actionFS3Speed0Enabled ? View.VISIBLE : View.GONE);
			ibClimFan2.setVisibility(actionPermHolder.actionFS3Speed1Enabled ? View.VISIBLE : View.GONE);
			ibClimFan3.setVisibility(actionPermHolder.actionFS3Speed2Enabled ? View.VISIBLE : View.GONE);
			ibClimFan4.setVisibility(View.GONE);
			
			// FAN SPEED 1
			if(actionPermHolder.actionFS3Speed0Enabled)
				ibClimFan1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The three-speed numeric set sends one property with a speed action. The
						// enum-based sets send one property with a named speed action, and the
						// four-speed set uses a separate property per speed.
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_3.toString(), DeviceActionEnum.SPEED_V0.toString(), 0, null);
					}
				});
			
			// FAN SPEED 2
			if(actionPermHolder.actionFS3Speed1Enabled)
				ibClimFan2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_3.toString(), DeviceActionEnum.SPEED_V1.toString(), 0, null);
					}
				});
			
			// FAN SPEED 3
			if(actionPermHolder.actionFS3Speed2Enabled)
				ibClimFan3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_3.toString(), DeviceActionEnum.SPEED_V2.toString(), 0, null);
					}
				});
		}
		else if(actionPermHolder.actionFS3SpeedLowEnabled || actionPermHolder.actionFS3SpeedMediumEnabled
				|| actionPermHolder.actionFS3SpeedHighEnabled)
		{
			llContainerClimfan.setVisibility(View.VISIBLE);
			
			ibClimFan1.setVisibility(actionPermHolder.actionFS3SpeedLowEnabled ? View.VISIBLE : View.GONE);
			ibClimFan2.setVisibility(actionPermHolder.actionFS3SpeedMediumEnabled ? View.VISIBLE : View.GONE);
			ibClimFan3.setVisibility(actionPermHolder.actionFS3SpeedHighEnabled ? View.VISIBLE : View.GONE);
			ibClimFan4.setVisibility(View.GONE);
			
			// FAN SPEED 1
			if(actionPermHolder.actionFS3SpeedLowEnabled)
				ibClimFan1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_3S_SPEED.toString(), DeviceActionEnum.FAN_SPEED_LOW.toString(), 0, null);
					}
				});
			
			// FAN SPEED 2
			if(actionPermHolder.actionFS3SpeedMediumEnabled)
				ibClimFan2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_3S_SPEED.toString(), DeviceActionEnum.FAN_SPEED_MEDIUM.toString(), 0,
								null);
					}
				});
			
			// FAN SPEED 3
			if(actionPermHolder.actionFS3SpeedHighEnabled)
				ibClimFan3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_3S_SPEED.toString(), DeviceActionEnum.FAN_SPEED_HIGH.toString(), 0,
								null);
					}
				});
		}
		else if(actionPermHolder.actionFS2Speed0Enabled || actionPermHolder.actionFS2Speed2Enabled)
		{
			llContainerClimfan.setVisibility(View.VISIBLE);
			
			ibClimFan1.setVisibility(actionPermHolder.actionFS2Speed0Enabled ? View.VISIBLE : View.GONE);
			// Two-speed sets always hide the middle button and use buttons 1 and 3, so the row
			// keeps its outer positions.
			ibClimFan2.setVisibility(View.GONE);
			ibClimFan3.setVisibility(actionPermHolder.actionFS2Speed2Enabled ? View.VISIBLE : View.GONE);
			ibClimFan4.setVisibility(View.GONE);
			
			// FAN SPEED 1
			if(actionPermHolder.actionFS2Speed0Enabled)
				ibClimFan1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_2.toString(), DeviceActionEnum.SPEED_V0.toString(), 0, null);
					}
				});
			
			// FAN SPEED 2
			if(actionPermHolder.actionFS2Speed2Enabled)
				ibClimFan3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_2.toString(), DeviceActionEnum.SPEED_V2.toString(), 0, null);
					}
				});
		}
		else if(actionPermHolder.actionFS2SpeedLowEnabled || actionPermHolder.actionFS2SpeedHighEnabled)
		{
			llContainerClimfan.setVisibility(View.VISIBLE);
			
			ibClimFan1.setVisibility(actionPermHolder.actionFS2SpeedLowEnabled ? View.VISIBLE : View.GONE);
			ibClimFan2.setVisibility(View.GONE);
			ibClimFan3.setVisibility(actionPermHolder.actionFS2SpeedHighEnabled ? View.VISIBLE : View.GONE);
			ibClimFan4.setVisibility(View.GONE);
			
			// FAN SPEED 1
			if(actionPermHolder.actionFS2SpeedLowEnabled)
				ibClimFan1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_2S_SPEED.toString(), DeviceActionEnum.FAN_SPEED_LOW.toString(), 0, null);
					}
				});
			
			// FAN SPEED 2
			if(actionPermHolder.actionFS2SpeedHighEnabled)
				ibClimFan3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_2S_SPEED.toString(), DeviceActionEnum.FAN_SPEED_HIGH.toString(), 0, null);
					}
				});
		}
		else if(actionPermHolder.actionFS4SpeedAutoEnabled || actionPermHolder.actionFS4SpeedLowEnabled
				|| actionPermHolder.actionFS4SpeedMediumEnabled || actionPermHolder.actionFS4SpeedHighEnabled)
		{
			// Only this set shows button 4, for automatic speed.
			llContainerClimfan.setVisibility(View.VISIBLE);
			
			ibClimFan1.setVisibility(actionPermHolder.actionFS4SpeedLowEnabled ? View.VISIBLE : View.GONE);
			ibClimFan2.setVisibility(actionPermHolder.actionFS4SpeedMediumEnabled ? View.VISIBLE : View.GONE);
			ibClimFan3.setVisibility(actionPermHolder.actionFS4SpeedHighEnabled ? View.VISIBLE : View.GONE);
			ibClimFan4.setVisibility(actionPermHolder.actionFS4SpeedAutoEnabled ? View.VISIBLE : View.GONE);
			
			// FAN SPEED 1
			if(actionPermHolder.actionFS4SpeedLowEnabled)
				ibClimFan1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_LOW.toString(), DeviceActionEnum.FAN_SPEED_LOW.toString(), 0, null);
					}
				});
			
			// FAN SPEED 2
			if(actionPermHolder.actionFS4SpeedMediumEnabled)
				ibClimFan2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_MEDIUM.toString(), DeviceActionEnum.FAN_SPEED_MEDIUM.toString(),
								0, null);
					}
				});
			
			// FAN SPEED 3
			if(actionPermHolder.actionFS4SpeedHighEnabled)
				ibClimFan3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_HIGH.toString(), DeviceActionEnum.FAN_SPEED_HIGH.toString(), 0,
								null);
					}
				});
			
			// FAN AUTO
			if(actionPermHolder.actionFS4SpeedAutoEnabled)
				ibClimFan4.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_FAN_SPEED_AUTO.toString(), DeviceActionEnum.FAN_SPEED_AUTO.toString(), 0, null);
					}
				});
		}
		else
		{
			// With no fan permission the row is hidden; the individual buttons keep their old
			// visibility and listeners.
			llContainerClimfan.setVisibility(View.GONE);
		}
		
		// Louver position
		if(actionPermHolder.actionLouverPositionHorizontalEnabled || actionPermHolder.actionLouverPositionVerticalEnabled
				|| actionPermHolder.actionLouverPositionAutoEnabled || actionPermHolder.actionLouverPosition30Enabled
				|| actionPermHolder.actionLouverPosition45Enabled || actionPermHolder.actionLouverPosition60Enabled)
		{
			llContainerLouverPosition.setVisibility(View.VISIBLE);
			
			// The button opens a chooser built from the permissions at click time, so only allowed
			// positions appear.
			bLouverPosition.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDialogOptions(context, actionPermHolder);
				}
			});
		}
		else
		{
			llContainerLouverPosition.setVisibility(View.GONE);
		}
		
		// mode de climatisation : clim mode
		if((actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMHeatEnable || actionPermHolder.actionCMCoolEnable
				|| actionPermHolder.actionCMFanEnable || actionPermHolder.actionCMDryEnable || actionPermHolder.actionCMZWaveOffEnable
				|| actionPermHolder.actionCMZWaveCoolEnable || actionPermHolder.actionCMZWaveAutoEnable
				|| actionPermHolder.actionCMZWaveHeatEnable || actionPermHolder.actionCMZWaveDryEnable
				|| actionPermHolder.actionCMZWaveFanEnable))
		{
			// Generic and Z-Wave mode permissions share the same five buttons. Each button is
			// shown if either kind of permission allows its mode.
			llContainerClimmode.setVisibility(View.VISIBLE);
			
			// AUTO
			if(actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMZWaveAutoEnable)
			{
				ibClimModeAuto.setVisibility(View.VISIBLE);
				ibClimModeAuto.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The generic permission wins. If only the Z-Wave permission exists, the
						// per-mode Z-Wave property is sent with the same mode action. For example,
						// actionCMAutoEnable false and actionCMZWaveAutoEnable true sends
						// CLIM_MODE_AUTO.
						executeAction(
								actionPermHolder.actionCMAutoEnable ? DevicePropertyEnum.CLIM_MODE.toString()
										: DevicePropertyEnum.CLIM_MODE_AUTO.toString(),
								DeviceActionEnum.CLIM_AUTO.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeAuto.setVisibility(View.GONE);
				// Clearing the listener prevents a hidden button from sending a mode it is no
				// longer allowed to set.
				ibClimModeAuto.setOnClickListener(null);
			}
			
			// COOL
			if(actionPermHolder.actionCMCoolEnable || actionPermHolder.actionCMZWaveCoolEnable)
			{
				ibClimModeCool.setVisibility(View.VISIBLE);
				ibClimModeCool.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(
								actionPermHolder.actionCMCoolEnable ? DevicePropertyEnum.CLIM_MODE.toString()
										: DevicePropertyEnum.CLIM_MODE_COOL.toString(),
								DeviceActionEnum.CLIM_COOL.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeCool.setVisibility(View.GONE);
				ibClimModeCool.setOnClickListener(null);
			}
			
			// HEAT
			if(actionPermHolder.actionCMHeatEnable || actionPermHolder.actionCMZWaveHeatEnable)
			{
				ibClimModeHeat.setVisibility(View.VISIBLE);
				ibClimModeHeat.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(
								actionPermHolder.actionCMHeatEnable ? DevicePropertyEnum.CLIM_MODE.toString()
										: DevicePropertyEnum.CLIM_MODE_HEAT.toString(),
								DeviceActionEnum.CLIM_HEAT.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeHeat.setVisibility(View.GONE);
				ibClimModeHeat.setOnClickListener(null);
			}
			
			// DRY
			if(actionPermHolder.actionCMDryEnable || actionPermHolder.actionCMZWaveDryEnable)
			{
				ibClimModeDry.setVisibility(View.VISIBLE);
				ibClimModeDry.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(
								actionPermHolder.actionCMDryEnable ? DevicePropertyEnum.CLIM_MODE.toString()
										: DevicePropertyEnum.CLIM_MODE_DRY.toString(),
								DeviceActionEnum.CLIM_DRY.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeDry.setVisibility(View.GONE);
				ibClimModeDry.setOnClickListener(null);
			}
			
			// FAN
			if(actionPermHolder.actionCMFanEnable || actionPermHolder.actionCMZWaveFanEnable)
			{
				ibClimModeFan.setVisibility(View.VISIBLE);
				ibClimModeFan.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(
								actionPermHolder.actionCMFanEnable ? DevicePropertyEnum.CLIM_MODE.toString()
										: DevicePropertyEnum.CLIM_MODE_FAN.toString(),
								DeviceActionEnum.CLIM_FAN.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeFan.setVisibility(View.GONE);
				ibClimModeFan.setOnClickListener(null);
			}
		}
		// mode de climatisation : clim simplify mode
		else if(actionPermHolder.actionCSMCoolEnable || actionPermHolder.actionCSMHeatEnabled)
		{
			// Simplified mode shows at most cool and heat, sent through one shared property. Auto,
			// fan and dry are hidden, but their old listeners are left in place.
			llContainerClimmode.setVisibility(View.VISIBLE);
			
			ibClimModeAuto.setVisibility(View.GONE);
			ibClimModeFan.setVisibility(View.GONE);
			ibClimModeDry.setVisibility(View.GONE);
			
			// COOL
			if(actionPermHolder.actionCSMCoolEnable)
			{
				ibClimModeCool.setVisibility(View.VISIBLE);
				ibClimModeCool.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_SIMPLIFY_MODE.toString(), DeviceActionEnum.CLIM_COOL.toString(), 0, null);
					}
				});
			}
			else
			{
				ibClimModeCool.setVisibility(View.GONE);
				ibClimModeCool.setOnClickListener(null);
			}
			
			// HEAT
			if(actionPermHolder.actionCSMHeatEnabled)
			{
				ibClimModeHeat.setVisibility(View.VISIBLE);
				ibClimModeHeat.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						executeAction(DevicePropertyEnum.CLIM_SIMPLIFY_MODE.toString(), DeviceActionEnum.CLIM_HEAT.toString(), 0, null);
						
					}
				});
			}
			else
			{
				ibClimModeHeat.setVisibility(View.GONE);
				ibClimModeHeat.setOnClickListener(null);
			}
		}
		else
		{
			// The mode row disappears when neither mode family is permitted.
			llContainerClimmode.setVisibility(View.GONE);
		}
		
		// consigne (+/-)
		if(actionPermHolder.actionClimConstLowEnabled && actionPermHolder.actionClimConstHighEnabled
				&& (actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMZWaveAutoEnable))
		{
			// Both setpoint rows appear when auto mode is permitted, whatever the current mode;
			// refreshView then dims the second row whenever the device is not in AUTO.
			llContainerConsigne.setVisibility(View.VISIBLE);
			llContainerConsigne2.setVisibility(View.VISIBLE);
		}
		else if((actionPermHolder.actionConstValueEnable))
		{
			// With only a single-setpoint permission, the low row is hidden entirely.
			llContainerConsigne.setVisibility(View.VISIBLE);
			llContainerConsigne2.setVisibility(View.GONE);
		}
		else
		{
			llContainerConsigne.setVisibility(View.GONE);
			llContainerConsigne2.setVisibility(View.GONE);
		}
		
		// Plus/minus buttons are wired when either the single setpoint or the high setpoint in an
		// auto-capable device can be set. Which value they step is decided on each press.
		if((actionPermHolder.actionConstValueEnable)
				|| (actionPermHolder.actionClimConstHighEnabled && (actionPermHolder.actionCMAutoEnable
						|| actionPermHolder.actionCMZWaveAutoEnable)))
		{
			ibPlus.setVisibility(View.VISIBLE);
			// Click listeners are cleared because all stepping happens in the touch listener.
			// Presses and releases are handled there so a held button can repeat.
			ibPlus.setOnClickListener(null);
			ibPlus.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Each press re-checks whether the device is in AUTO with the high
							// setpoint allowed. So one button edits the high setpoint in auto mode
							// and the single setpoint otherwise.
							if(actionPermHolder.actionClimConstHighEnabled && stateHolder.climMode == ClimModeEnum.AUTO)
							{
								startInteraction();
								// Steps are clamped at the limit. For example, high 27.8 with
								// temp_max_high 28 becomes min(28, 28.3) = 28, and a further press
								// does nothing because 28 is not below 28.
								if(confortHighTemperature != null && confortHighTemperature < temp_max_high)
								{
									confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);
									tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null
											? stateHolder.confortHighTemperatureUnit : ""));
									touched = true;
									// The first repeat comes 200 ms after the press and then every
									// 200 ms. Holding for about one second from 20 adds six steps
									// and reaches 23.
									incrementationHandler.postDelayed(updateIncrement_high, 200);
								}
							}
							else
							{
								startInteraction();
								if(confortTemperature != null && confortTemperature < temp_max)
								{
									confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
									tvConsigne
											.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
									touched = true;
									incrementationHandler.postDelayed(updateIncrement, 200);
								}
							}
							break;
						// Release and cancel both end the edit. This runs even when the press
						// could not step, so a press at a limit still schedules a send of the
						// unchanged value.
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouch(stateHolder, actionPermHolder);
							break;
					}
					// Returning false lets the button's own touch handling run as well.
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
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Same choice of setpoint as the plus button. The gap rule below
							// applies only in the high-setpoint branch.
							if(actionPermHolder.actionClimConstHighEnabled && stateHolder.climMode == ClimModeEnum.AUTO)
							{
								startInteraction();
								// The high setpoint may only go down while it is more than 1.5
								// above the low one. With half-degree values the gap never falls
								// below 1.5: high 22 with low 20 steps to 21.5, then stops. This
								// rule is also checked on every repeat in
								// updateDecrement_high.
								if(confortHighTemperature != null && confortHighTemperature > temp_min_high && (confortLowTemperature == null
										|| confortHighTemperature > confortLowTemperature + 1.5f))
								{
									confortHighTemperature = Math.max(temp_min_high, confortHighTemperature - 0.5f);
									tvConsigne.setText(StringHelper.round(confortHighTemperature) + (stateHolder.confortHighTemperatureUnit != null
											? stateHolder.confortHighTemperatureUnit : ""));
									touched = true;
									incrementationHandler.postDelayed(updateDecrement_high, 200);
								}
							}
							else
							{
								startInteraction();
								// The single setpoint has no gap rule and is bounded only by
								// temp_min. A null value means no step and no repeat.
								if(confortTemperature != null && confortTemperature > temp_min)
								{
									confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
									tvConsigne
											.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
									touched = true;
									incrementationHandler.postDelayed(updateDecrement, 200);
								}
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
			ibPlus.setVisibility(View.GONE);
			ibMinus.setVisibility(View.GONE);
		}
		
		if(actionPermHolder.actionClimConstLowEnabled
				&& (actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMZWaveAutoEnable))
		{
			// Low-setpoint buttons exist only when auto mode is permitted. They always edit
			// confortLowTemperature regardless of the current mode.
			ibPlus2.setVisibility(View.VISIBLE);
			ibPlus2.setOnClickListener(null);
			ibPlus2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Raising the low setpoint must keep it at least 1.5 below the high
							// one. For example, high 22 and low 20: 20 is below 20.5, so it steps
							// to 20.5, and the next attempt stops. Unlike the main buttons,
							// startInteraction runs only when a step is possible.
							if(confortLowTemperature != null && confortLowTemperature < temp_max_low && (confortHighTemperature == null
									|| confortLowTemperature < confortHighTemperature - 1.5f))
							{
								startInteraction();
								confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);
								tvConsigne2.setText(StringHelper.round(confortLowTemperature)
										+ (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
								touched = true;
								incrementationHandler.postDelayed(updateIncrement_low, 200);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// The low buttons release through their own method so that they
							// schedule the low-setpoint send.
							onStopTrackingTouchLow(stateHolder, actionPermHolder);
							break;
					}
					return false;
				}
			});
			
			ibMinus2.setVisibility(View.VISIBLE);
			ibMinus2.setOnClickListener(null);
			ibMinus2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							// Lowering the low setpoint cannot break the gap, so only the minimum
							// applies.
							if(confortLowTemperature != null && confortLowTemperature > temp_min_low)
							{
								startInteraction();
								confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);
								tvConsigne2.setText(StringHelper.round(confortLowTemperature)
										+ (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
								touched = true;
								incrementationHandler.postDelayed(updateDecrement_low, 200);
							}
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							onStopTrackingTouchLow(stateHolder, actionPermHolder);
							break;
					}
					return false;
				}
			});
		}
		else
		{
			// Hiding them is enough to stop low edits; their touch listeners stay attached.
			ibPlus2.setVisibility(View.GONE);
			ibMinus2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a one-choice dialog from the allowed louver positions and sends the matching command
	 * for the chosen entry.
	 */
	private void showDialogOptions(final Context context, final ClimatisationActionPermHolder actionPermHolder)
	{
		// The keys and the localized labels are filled in the same order, so the index the dialog
		// reports picks the right key. An empty list would show a title-only dialog, but the
		// button is wired only when one position is allowed.
		final List<String> itemKeys = new ArrayList<String>();
		final List<String> items = new ArrayList<String>();
		
		if(actionPermHolder.actionLouverPositionHorizontalEnabled)
		{
			itemKeys.add(LouverPositionEnum.HORIZONTAL.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.HORIZONTAL.getLblClsid(), context));
		}
		if(actionPermHolder.actionLouverPositionVerticalEnabled)
		{
			itemKeys.add(LouverPositionEnum.VERTICAL.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.VERTICAL.getLblClsid(), context));
		}
		if(actionPermHolder.actionLouverPositionAutoEnabled)
		{
			itemKeys.add(LouverPositionEnum.AUTO.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.AUTO.getLblClsid(), context));
		}
		if(actionPermHolder.actionLouverPosition30Enabled)
		{
			itemKeys.add(LouverPositionEnum.POS_30_DEGREES.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.POS_30_DEGREES.getLblClsid(), context));
		}
		if(actionPermHolder.actionLouverPosition45Enabled)
		{
			itemKeys.add(LouverPositionEnum.POS_45_DEGREES.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.POS_45_DEGREES.getLblClsid(), context));
		}
		if(actionPermHolder.actionLouverPosition60Enabled)
		{
			itemKeys.add(LouverPositionEnum.POS_60_DEGREES.toString());
			items.add(LocaleManager.getLocalizedString(LouverPositionEnum.POS_60_DEGREES.getLblClsid(), context));
		}
		
		// Uses the shared dialog style and a localized title looked up by label key.
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Belritix_Dialog_Alert);
		builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-LOUVER-POSITION}", context));
		builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index of the tapped label, the same position in itemKeys.
				String position = itemKeys.get(which);
				if(position != null)
				{
					if(position.equals(LouverPositionEnum.HORIZONTAL.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_HORIZONTAL.toString(),
								DeviceActionEnum.LOUVER_POSITION_HORIZONTAL.toString(), 0, null);
					else if(position.equals(LouverPositionEnum.VERTICAL.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_VERTICAL.toString(),
								DeviceActionEnum.LOUVER_POSITION_VERTICAL.toString(), 0, null);
					else if(position.equals(LouverPositionEnum.AUTO.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_AUTO.toString(),
								DeviceActionEnum.LOUVER_POSITION_AUTO.toString(), 0, null);
					else if(position.equals(LouverPositionEnum.POS_30_DEGREES.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_30.toString(),
								DeviceActionEnum.LOUVER_POSITION_30.toString(), 0, null);
					else if(position.equals(LouverPositionEnum.POS_45_DEGREES.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_45.toString(),
								DeviceActionEnum.LOUVER_POSITION_45.toString(), 0, null);
					else if(position.equals(LouverPositionEnum.POS_60_DEGREES.toString()))
						executeAction(DevicePropertyEnum.CLIM_LOUVER_POSITION_60.toString(),
								DeviceActionEnum.LOUVER_POSITION_60.toString(), 0, null);
				}
				// The dialog closes after any choice, including one that matched no command.
				dialog.cancel();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Created while the holder is constructed, so it posts to that thread's Looper. The repeat
	 * runnables therefore run on the same thread as the touch handlers.
	 */
	private Handler incrementationHandler = new Handler();
	/**
	 * The main/high setpoint and the low setpoint each have their own Timer and task, so a pending
	 * send for one is not cancelled by releasing the other's buttons.
	 */
	private Timer incrementationTimer;
	private TimerTask incrementationTimerTask;
	private Timer incrementationTimerLow;
	private TimerTask incrementationTimerTaskLow;
	/**
	 * Shared by all six repeat runnables. Releasing any setpoint button clears it, which stops
	 * whichever repeat is running at its next tick.
	 */
	private boolean touched = false;
	
	/**
	 * Repeats a +0.5 step on the single setpoint while the button is held, rescheduling itself
	 * every 200 ms until release or the upper limit.
	 */
	private Runnable updateIncrement = new Runnable()
	{
		@Override
		public void run()
		{
			// The first repeat cancels a send still pending from an earlier release. A release
			// followed by a held press within one second therefore sends only once, after the
			// final release.
			if(incrementationTimer != null)
				incrementationTimer.cancel();
			if(incrementationTimerTask != null)
				incrementationTimerTask.cancel();
			
			// The loop stops at the limit. For example, 27.5 with temp_max 28 steps to 28 and the
			// next run stops without reposting.
			if(touched == true && confortTemperature < temp_max)
			{
				confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateIncrement, 200);
			}
		}
	};
	
	/**
	 * Mirror of updateIncrement, stepping down to temp_min.
	 */
	private Runnable updateDecrement = new Runnable()
	{
		@Override
		public void run()
		{
			if(incrementationTimer != null)
				incrementationTimer.cancel();
			if(incrementationTimerTask != null)
				incrementationTimerTask.cancel();
			
			if(touched == true && confortTemperature > temp_min)
			{
				confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
				tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateDecrement, 200);
			}
		}
	};
	
	/**
	 * Repeat for the high setpoint upward; like the high plus press, it has no gap rule.
	 */
	private Runnable updateIncrement_high = new Runnable()
	{
		@Override
		public void run()
		{
			if(incrementationTimer != null)
				incrementationTimer.cancel();
			if(incrementationTimerTask != null)
				incrementationTimerTask.cancel();
			
			if(touched == true && confortHighTemperature < temp_max_high)
			{
				confortHighTemperature = Math.min(temp_max_high, confortHighTemperature + 0.5f);
				tvConsigne.setText(StringHelper.round(confortHighTemperature)
						+ (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateIncrement_high, 200);
			}
		}
	};
	
	/**
	 * Repeat for the high setpoint downward. It re-checks the 1.5 gap on each run so holding
	 * cannot push it toward the low setpoint.
	 */
	private Runnable updateDecrement_high = new Runnable()
	{
		@Override
		public void run()
		{
			if(incrementationTimer != null)
				incrementationTimer.cancel();
			if(incrementationTimerTask != null)
				incrementationTimerTask.cancel();
			
			if(touched == true && confortHighTemperature > temp_min_high
					&& (confortLowTemperature == null || confortHighTemperature > confortLowTemperature + 1.5f))
			{
				confortHighTemperature = Math.max(temp_min_high, confortHighTemperature - 0.5f);
				tvConsigne.setText(StringHelper.round(confortHighTemperature)
						+ (confortHighTemperatureUnit != null ? confortHighTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateDecrement_high, 200);
			}
		}
	};
	
	/**
	 * Repeat for the low setpoint upward. It re-checks null and the 1.5 gap below the high
	 * setpoint on each run and cancels the low timer, not the main one.
	 */
	private Runnable updateIncrement_low = new Runnable()
	{
		@Override
		public void run()
		{
			if(incrementationTimerLow != null)
				incrementationTimerLow.cancel();
			if(incrementationTimerTaskLow != null)
				incrementationTimerTaskLow.cancel();
			
			if(touched == true && confortLowTemperature != null && confortLowTemperature < temp_max_low
					&& (confortHighTemperature == null || confortLowTemperature < confortHighTemperature - 1.5f))
			{
				confortLowTemperature = Math.min(temp_max_low, confortLowTemperature + 0.5f);
				if(tvConsigne2 != null)
					tvConsigne2
							.setText(StringHelper.round(confortLowTemperature) + (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateIncrement_low, 200);
			}
		}
	};
	
	/**
	 * Repeat for the low setpoint downward, bounded only by temp_min_low.
	 */
	private Runnable updateDecrement_low = new Runnable()
	{
		@Override
		public void run()
		{
			if(incrementationTimerLow != null)
				incrementationTimerLow.cancel();
			if(incrementationTimerTaskLow != null)
				incrementationTimerTaskLow.cancel();
			
			if(touched == true && confortLowTemperature != null && confortLowTemperature > temp_min_low)
			{
				confortLowTemperature = Math.max(temp_min_low, confortLowTemperature - 0.5f);
				if(tvConsigne2 != null)
					tvConsigne2
							.setText(StringHelper.round(confortLowTemperature) + (confortLowTemperatureUnit != null ? confortLowTemperatureUnit : ""));
				
				incrementationHandler.postDelayed(updateDecrement_low, 200);
			}
		}
	};
	
	/**
	 * Ends a plus/minus gesture on the main or high setpoint and schedules one debounced send. It
	 * is synchronized on the holder, so it cannot interleave with onStopTrackingTouchLow.
	 */
	private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder stateHolder,
			final ClimatisationActionPermHolder actionPermHolder)
	{
		touched = false;
		if(incrementationHandler != null)
		{
			// All four main/high runnables are removed because the one running depends on which
			// branch the press took.
			incrementationHandler.removeCallbacks(updateIncrement);
			incrementationHandler.removeCallbacks(updateDecrement);
			incrementationHandler.removeCallbacks(updateIncrement_high);
			incrementationHandler.removeCallbacks(updateDecrement_high);
		}
		if(incrementationTimer != null)
			incrementationTimer.cancel();
		if(incrementationTimerTask != null)
			incrementationTimerTask.cancel();
		
		// Starts the refresh cooldown at release. For example, release at time 0 and send at 1000
		// ms, which resets lastSend: refreshView ignores state until about 3990 ms, so replies to
		// the send cannot overwrite the edited value.
		lastSend = System.currentTimeMillis();
		
		// Releases the interaction block right away; the lastSend check is what keeps refreshView
		// away from here on.
		stopInteraction();
		
		// A fresh Timer is made for each release because a cancelled Timer cannot schedule again.
		// Its task runs on the Timer's background thread, so executeAction is called off the UI
		// thread.
		incrementationTimer = new Timer();
		incrementationTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				lastSend = System.currentTimeMillis();
				
				// Chooses the high or single setpoint from the captured stateHolder at send time,
				// not at press time.
				if(actionPermHolder.actionClimConstHighEnabled && stateHolder.climMode == ClimModeEnum.AUTO)
				{
					// The value is written as Float's string form inside a fixed XML argument
					// block, for example "21.5" between the value tags.
					executeAction(DevicePropertyEnum.CLIM_VA_CONFORTCONSTHIGH.toString(), DeviceActionEnum.VALUE.toString(), 0,
							"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortHighTemperature
									+ "</value></Arg></Args>");
				}
				else
				{
					executeAction(DevicePropertyEnum.CLIM_VA_CONST.toString(), DeviceActionEnum.VALUE.toString(), 0,
							"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature
									+ "</value></Arg></Args>");
				}
			}
		};
		
		// The one-second delay collects repeated quick taps into one send, because each release
		// cancels the previous pending task.
		incrementationTimer.schedule(incrementationTimerTask, 1000);
	}
	
	/**
	 * Same as onStopTrackingTouch, but for the low setpoint buttons. It uses its own timer and
	 * task, so releasing a low button leaves a pending main-setpoint send in place, and the
	 * reverse.
	 */
	private synchronized void onStopTrackingTouchLow(final HeatingCoolingStateHolder stateHolder,
			final ClimatisationActionPermHolder actionPermHolder)
	{
		// Clears the same shared touched flag, which also stops any main/high repeat still
		// running.
		touched = false;
		if(incrementationHandler != null)
		{
			// Only the low runnables are removed; main/high runnables are left to
			// onStopTrackingTouch.
			incrementationHandler.removeCallbacks(updateIncrement_low);
			incrementationHandler.removeCallbacks(updateDecrement_low);
		}
		if(incrementationTimerLow != null)
			incrementationTimerLow.cancel();
		if(incrementationTimerTaskLow != null)
			incrementationTimerTaskLow.cancel();
		
		// The low setpoint shares the same lastSend cooldown with the main and high setpoints.
		lastSend = System.currentTimeMillis();
		
		stopInteraction();
		
		// The low timer is separate from incrementationTimer, so a high-setpoint send scheduled
		// just before still goes out.
		incrementationTimerLow = new Timer();
		incrementationTimerTaskLow = new TimerTask()
		{
			@Override
			public void run()
			{
				lastSend = System.currentTimeMillis();
				
				// The low value is sent only when it is non-null, the high-setpoint permission is
				// set, and the captured state is in AUTO. Otherwise the task runs but sends
				// nothing.
				if(confortLowTemperature != null && actionPermHolder.actionClimConstHighEnabled && stateHolder.climMode == ClimModeEnum.AUTO)
				{
					executeAction(DevicePropertyEnum.CLIM_VA_CONFORTCONSTLOW.toString(), DeviceActionEnum.VALUE.toString(), 0,
							"<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortLowTemperature
									+ "</value></Arg></Args>");
				}
			}
		};
		
		// The same one-second debounce as the main setpoint applies.
		incrementationTimerLow.schedule(incrementationTimerTaskLow, 1000);
	}
}
