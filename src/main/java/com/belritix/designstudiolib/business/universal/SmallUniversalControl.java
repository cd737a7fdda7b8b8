/*
 * Provides a drawer control for editing a whole-number setpoint within [min, max] using minus and
 * plus buttons or a SeekBar, then sending it with an action button. stateManagement loads the
 * current setpoint from the device's control state. authorizationManagement takes the bounds from
 * the action permission holder, and refreshUI builds the views and listeners from those fields.
 * While the user edits, the value label blinks, and the edited setpoint stays local until the
 * action button calls executeAction.
 */
package com.belritix.designstudiolib.business.universal;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.universal.UniversalControlActionPermHolder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SmallUniversalControl extends SmallWidgetControl {

	UniversalControlActionPermHolder actionPermHolder = new UniversalControlActionPermHolder(); 
	
	/**
	 * The defaults 0 and 100 apply until authorizationManagement finds bounds that are not NaN.
	 */
	private int min = 0;
	private int max = 100;
	/**
	 * Shared by every listener below, so a button press, a drag and a send all act on this one
	 * value.
	 */
	private int consigne = 0;
	private String consigneUnit = null;
	
	public SmallUniversalControl(Project activity, ScrollViewWithOnScroll svScrollList, SmallWidgetDisp disp, boolean enableTimer) {
		super(activity, svScrollList, disp, enableTimer);
	}




	




	@Override
	protected void createSubView() {
		// Custom view in drawer
		customView = LayoutInflater.from(activity).inflate(R.layout.universal_control, null,false);				
		if (customView !=null) {	
			// The custom view is inflated without a parent, so its position is set by hand.
			Point point = getPositionCustom(162);
			customView.setX(point.x);
			customView.setY(point.y);
			customView.setTag("action");
		}
	}
	
		

	/**
	 * Reads the setpoint from STATE_CONTROL_CONS. If that state or its value is missing, the
	 * previous consigne and unit are left as they were.
	 */
	@Override
	protected void stateManagement() {
		
		// Consigne
		StateDescriptor stateCons = (StateDescriptor)smallWidget.getDevice().getStates().get(DeviceStateEnum.STATE_CONTROL_CONS.toString());	
		if (stateCons !=null) {
			if (stateCons.getValue(0) !=null && stateCons.getValue(0).getValue() !=null) {						
			
				// Normalize the decimal separator before parsing
				stateCons.getValue(0).setValue(stateCons.getValue(0).getValue().replace(',', '.'));
				try {
					// Parsed in the US locale and then truncated: "21,7" becomes "21.7" and then
					// 21. The unit is stored only on success; on failure the setpoint is reset to
					// 0 and the old unit stays.
					consigne = (int)NumberFormat.getInstance(Locale.US).parse(stateCons.getValue(0).getValue()).doubleValue();				
					consigneUnit = stateCons.getValue(0).getUnit();
				} catch (ParseException e) {
					consigne = 0;
				}

			}	
		}
		
	}

	@Override
	protected boolean authorizationManagement() {
		// The bounds are read only after the super call returns; a NaN in either bound leaves both
		// min and max unchanged.
		boolean result = super.authorizationManagement();
		
		// MIN MAX
		if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
			// A cast truncates toward zero, so a min of 15.9 becomes 15.
			min = (int)actionPermHolder.min;
			max = (int)actionPermHolder.max;
		}
		
		
		
		
		return result;
	}








	@Override
	protected void refreshUI() {
		// Get views
		Button bAction = (Button)customView.findViewById(R.id.action);
		bAction.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}"));
		ImageButton bMinus = (ImageButton)customView.findViewById(R.id.bMinus);
		ImageButton bPlus = (ImageButton)customView.findViewById(R.id.bPlus);
		final TextView tvValue = (TextView)customView.findViewById(R.id.tvValue);
		final SeekBar sbValue = (SeekBar)customView.findViewById(R.id.sbValue);	
		
		// Init SeekBar and TextView
		sbValue.setMax(max-min);
		sbValue.setProgress(consigne-min);	
		tvValue.setText(consigne + (consigneUnit !=null? consigneUnit:""));

		// Each refresh stops any blinking that an earlier edit left running.
		tvValue.clearAnimation();

		// Enable views according to actionPermHolder

		if (actionPermHolder.actionConsValueEnable) {

			// Enable
			bMinus.setEnabled(true);
			bPlus.setEnabled(true);
			sbValue.setEnabled(true);

			// Listeners			
			bAction.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The flag is checked again on click, because the permission can change after
					// this listener was attached.
					if (actionPermHolder.actionConsValueEnable) {
						executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.CONTROL_VA_CONS, PropertyValueEnum.VALUE, consigne); 
						// Sending clears the edit-pending blink.
						refreshTimer(3000);
						tvValue.clearAnimation();
					}



				}
			});


			bMinus.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The bound check runs before the decrement, so consigne never goes below min
					// through this button.
					if (consigne > min) {
						consigne--;
						// setProgress also fires onProgressChanged, which derives the same
						// consigne from the new progress.
						sbValue.setProgress(consigne-min);
						tvValue.setText(consigne + (consigneUnit !=null? consigneUnit:""));
						refreshTimer(3000);

						// A new blink starts only if none is running, so repeated presses do not
						// restart it.
						if (tvValue.getAnimation() ==null) {
							// The label fades between half and full opacity every 500 ms,
							// reversing and repeating until it is cleared.
							Animation anim = new AlphaAnimation(0.5f, 1f);
							anim.setDuration(500);
							anim.setStartOffset(20);
							anim.setRepeatMode(Animation.REVERSE);
							anim.setRepeatCount(Animation.INFINITE);
							tvValue.startAnimation(anim);
						}



					}
				}
			});


			bPlus.setOnClickListener(new View.OnClickListener() {					
				@Override
				public void onClick(View v) {
					// The upper bound mirrors the minus button: consigne stops at max.
					if (consigne < max) {
						consigne++;
						sbValue.setProgress(consigne-min);
						tvValue.setText(consigne + (consigneUnit !=null? consigneUnit:""));
						refreshTimer(3000);	
						if (tvValue.getAnimation() ==null) {
							Animation anim = new AlphaAnimation(0.5f, 1f);
							anim.setDuration(500);
							anim.setStartOffset(20);
							anim.setRepeatMode(Animation.REVERSE);
							anim.setRepeatCount(Animation.INFINITE);
							tvValue.startAnimation(anim);
						}
					}
				}
			});

			sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {					
					// The timer is restarted only when the drag ends; onStartTrackingTouch stopped
					// it so it cannot fire mid-drag.
					refreshTimer(3000);				
				}				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {	
					// Init consigne and text view
					consigne = seekBar.getProgress() + min;
					tvValue.setText(consigne + (consigneUnit !=null? consigneUnit:""));						
					stopTimer();	
					
					if (tvValue.getAnimation() ==null) {
						Animation anim = new AlphaAnimation(0.5f, 1f);
						anim.setDuration(500);
						anim.setStartOffset(20);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setRepeatCount(Animation.INFINITE);
						tvValue.startAnimation(anim);
					}
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Init consigne and text view
					consigne = seekBar.getProgress() + min;
					tvValue.setText(consigne + (consigneUnit !=null? consigneUnit:""));	
					
										
				}
			});

		} else {

			// Disable
			bMinus.setEnabled(false);
			bPlus.setEnabled(false);
			sbValue.setEnabled(false);

			// Remove Listeners
			bAction.setOnClickListener(null);
			bMinus.setOnClickListener(null);
			bPlus.setOnClickListener(null);
			sbValue.setOnSeekBarChangeListener(null);

		}




	}




	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}


	
	
}
