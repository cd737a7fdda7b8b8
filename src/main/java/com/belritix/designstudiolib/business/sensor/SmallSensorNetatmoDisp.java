/*
 * Shows a weather-station tile: a fixed device icon, an optional tint over that icon from the
 * health index, and the temperature with its unit as the main label. The constructor inflates the
 * layout and binds the shared view fields; refreshUI then reads the SensorNetatmoStateHolder owned
 * by this widget and switches between error mode and normal display. When the holder is
 * initialised but has no temperature, refreshUI hides both containers and enters error mode.
 */
package com.belritix.designstudiolib.business.sensor;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.sensor.SensorNetatmoStateHolder;

import model.state.StateDescriptor;

public class SmallSensorNetatmoDisp extends SmallWidgetDisp{

	/**
	 * The holder that refreshUI reads; getStateHolder returns this same instance.
	 */
	SensorNetatmoStateHolder stateHolder = new SensorNetatmoStateHolder();
	
	public SmallSensorNetatmoDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
		super(activity, device, widget, isPageStatic);
		
		LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
		
		// State
		rlStateIconContainer = (ViewGroup)findViewById(R.id.rlStateIconContainer);	
		ivWidgetState = (ImageView)findViewById(R.id.ivWidgetState);	
		ivMask = (ImageView)findViewById(R.id.ivMask);	
		// The mask overlays the state icon and is later tinted with the health index colour.
		ivMask.setImageResource(R.drawable.icon_list_netatmo_mask);
		
		// Label
		rlStateLabelContainer = (ViewGroup)findViewById(R.id.rlStateLabelContainer);
		tvWidgetMainStateLabel = (TextView)findViewById(R.id.tvWidgetMainStateLabel);
		tvWidgetSubStateLabel = (TextView)findViewById(R.id.tvWidgetSubStateLabel);
		
		// Runs only after every view field above is bound.
		onFinishInflate();
	}
	


	@Override
	protected boolean initStateValue() {
		return true;
	}





	@Override
	protected void initOneState(StateDescriptor state) {		
	}





	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	
	
	@Override
	protected void refreshUI() {
		if (hasError()) {setNormalMode();}
		
		// Check if not crash
		boolean notCrash = true;
		// Only an initialised holder with no temperature counts as an error; before initialisation
		// a missing temperature just leaves the label hidden.
		if (stateHolder.inited) {
			if (stateHolder.temperature ==null) {							
				notCrash = false;
			}
			
		}
		
		// Get icon resId
		int iconResId = DeviceTypeDisplayEnum.CENTRALE_NETATMO.getResIdDeft();
		
		// Get text
		String labelText = null;
		if (stateHolder.temperature !=null) {	
			// For example, temperature "21.5" with unit "°C" gives "21.5°C"; a null unit gives
			// "21.5".
			labelText = stateHolder.temperature + (stateHolder.temperatureUnit !=null ? stateHolder.temperatureUnit:"");
		}
		
		if (!notCrash) {
			// State
			rlStateLabelContainer.setVisibility(View.GONE);
			rlStateIconContainer.setVisibility(View.GONE);
			setErrorMode();
		} else {
			
			if (hasError()) {setNormalMode();}
			
			// ICON STATE
			if (iconResId > 0) {
				ivWidgetState.setImageResource(iconResId);
				rlStateIconContainer.setVisibility(View.VISIBLE);	
				
				// Health index
				if (stateHolder.stateHealthIndexEnabled && stateHolder.healthIndex !=null) {
					ivMask.setVisibility(View.VISIBLE);
					// SRC_IN keeps the mask's shape and fills it with the health colour, so only
					// the masked area is tinted.
					ivMask.setColorFilter(stateHolder.healthIndex.getColor(), PorterDuff.Mode.SRC_IN);
				} else {
					ivMask.setVisibility(View.INVISIBLE);
				}
				
			} else {
				rlStateIconContainer.setVisibility(View.GONE);
			}
			// LABEL

			if (labelText !=null) {
				rlStateLabelContainer.setVisibility(View.VISIBLE);					
				tvWidgetMainStateLabel.setText(labelText);
				// This widget never shows a secondary line.
				tvWidgetSubStateLabel.setVisibility(View.GONE);
															
			} else {
				rlStateLabelContainer.setVisibility(View.GONE);
			}

		}
		super.refreshUI();
	}





	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}
	
	
	
	
}
