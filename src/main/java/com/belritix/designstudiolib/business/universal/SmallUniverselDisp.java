/*
 * Displays a generic device tile. It shows a server picture or a default icon, the value of one
 * state as the main label, and the setpoint as a sub-label. refreshUI scans the device states,
 * keeps those that have clsid cdata and pass the optional filterStateList, and sends the
 * STATE_CONTROL_CONS state to the setpoint text and any other state to the value text. Both texts
 * are truncated to integers after a comma is turned into a dot. When only the setpoint exists, it
 * takes the main label.
 */
package com.belritix.designstudiolib.business.universal;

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
import com.belritix.helpers.PictureHelper;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import holders.ActionPermHolder;
import holders.StateHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SmallUniverselDisp extends SmallWidgetDisp {

	public SmallUniverselDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
		super(activity, device, widget, isPageStatic);
		
		LayoutInflater.from(context).inflate(R.layout.widget_deft_audiovideo_disp, this, true);
				
		// State
		rlStateIconContainer = (ViewGroup)findViewById(R.id.rlStateIconContainer);	
		ivWidgetState = (ImageView)findViewById(R.id.ivWidgetState);	
		ivMask = (ImageView)findViewById(R.id.ivMask);	
		
		// Label
		rlStateLabelContainer = (ViewGroup)findViewById(R.id.rlStateLabelContainer);
		tvWidgetMainStateLabel = (TextView)findViewById(R.id.tvWidgetMainStateLabel);
		tvWidgetSubStateLabel = (TextView)findViewById(R.id.tvWidgetSubStateLabel);
		
		onFinishInflate();
	}

	@Override
	protected void initOneState(StateDescriptor state) {
		

	}
	
	@Override
	protected boolean initStateValue() {
		return true;
	}

	@Override
	protected StateHolder getStateHolder() {
		// Returns no state holder; refreshUI reads device states directly.
		return null;
	}
	

	@Override
	protected void refreshUI() {
		
		// Get icon resId
		int resIdDeft = DeviceTypeDisplayEnum.AUDIOVIDEO_UNIVERSEL.getResIdDeft();
		
		// Get text
		Map<String, StateDescriptor> states = (Map<String, StateDescriptor>) device.getStates();
		String text = null;
		String consValueText = null;	
		
		if (states !=null) {	

			String value = null;
			String unit = null;
			String consValue = null;	
			String consUnit = null;		

			// The map is iterated without any ordering, so when several states match, the last one
			// visited wins for its slot.
			for (Entry<String, StateDescriptor> stateCurrent : ((Map<String, StateDescriptor>) getDevice().getStates()).entrySet()) {
				StateDescriptor state = stateCurrent.getValue();

				// We display only 'product' states
				if (state !=null	&& state.getState_clsid_cdata() !=null 										
						// Display only selected states
						&& (filterStateList ==null ||
						(state.getState_clsid() !=null && filterStateList.indexOf(state.getState_clsid()) != -1))) {					

					if (state.getValue(0) !=null) {

						if (state.getState_clsid() ==DeviceStateEnum.STATE_CONTROL_CONS) {							
							// Normalize the decimal separator before parsing
							consValue = null;								
							try {					
								if (state.getValue(0).getValue() !=null) {
									// The normalised string is written back into the state, and
									// "19,6" becomes "19" after truncation.
									state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
									consValue = (int)NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).doubleValue() + "";
								}
							} catch (ParseException e) {
							}
							// The unit is taken even when the value is null or fails to parse, but
							// it is shown only alongside a parsed value.
							consUnit = state.getValue(0).getUnit();

						} else {
							// Non-setpoint values are used only when the device has no page CLSID,
							// so devices with one show at most the setpoint.
							if (device.getPageCLSID() ==null) {

								if (state.getValue(0) != null && state.getValue(0).getValue() !=null) {
									// Normalize the decimal separator before parsing
									value = null;								
									try {					
										state.getValue(0).setValue(state.getValue(0).getValue().replace(',', '.'));
										value = (int)NumberFormat.getInstance(Locale.US).parse(state.getValue(0).getValue()).doubleValue() + "";
									} catch (ParseException e) {
									}
									unit = state.getValue(0).getUnit();
								} 

							}
						}



					}		

				}			
			}

			if (value !=null) {
				text = value + (unit ==null ?"":unit);
			}
			if (consValue !=null) {
				consValueText = consValue + (consUnit ==null ?"":consUnit);
			}
		}


		if (hasError()) {setNormalMode();}		

		// ICON STATE
		if (device.getPicture_key() !=null && device.getPicture_key().contains("PICT_")) {	
			rlStateIconContainer.setVisibility(View.VISIBLE);
			PictureHelper.loadPictureFromServerByKey(context, ivWidgetState, device.getPicture_key(), "BASE", 0, null, true);
		} else if (resIdDeft > 0) {
			ivWidgetState.setImageResource(resIdDeft);	
			rlStateIconContainer.setVisibility(View.VISIBLE);
		} else {
			rlStateIconContainer.setVisibility(View.GONE);
		}

		// When there is no value, the setpoint is promoted to the main label and no sub-label is
		// shown.
		if (text ==null && consValueText !=null) {
			text = consValueText;
			consValueText = null;
		}

		// LABEL
		if (text !=null) {
			rlStateLabelContainer.setVisibility(View.VISIBLE);				
			tvWidgetMainStateLabel.setText(text);

			// With both present, for example value "45" with unit "%" and setpoint "50" with unit
			// "%", the main label reads "45%" and the sub-label reads "50%".
			if (consValueText !=null) {
				tvWidgetSubStateLabel.setVisibility(View.VISIBLE);		
				tvWidgetSubStateLabel.setText(consValueText);
			} else {
				tvWidgetSubStateLabel.setVisibility(View.GONE);
			}
										
		} else {
			rlStateLabelContainer.setVisibility(View.GONE);
		}

		super.refreshUI();
	}
	


	@Override
	protected ActionPermHolder getActionPermHolder() {
		return null;
	}


	
	
}
