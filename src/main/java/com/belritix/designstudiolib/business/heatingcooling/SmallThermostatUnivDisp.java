/*
 * Renders the compact display tile for a thermostat device. The constructor inflates the layout
 * into this view and binds its child views. refreshUI works from the shared stateHolder: the heat
 * mode decides whether the device counts as on and which setpoint may show, and the thermostat
 * mode picks the icon. It fills a main and an optional sub label from the temperature and the
 * setpoint, or switches to error mode, then calls the base refreshUI. initOneState does nothing,
 * and initStateValue always returns true.
 */
package com.belritix.designstudiolib.business.heatingcooling;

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

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

import model.state.StateDescriptor;

public class SmallThermostatUnivDisp extends SmallWidgetDisp {

	protected ThermostatUnivActionPermHolder actionPermHolder = new ThermostatUnivActionPermHolder();
	protected ThermostatUnivStateHolder stateHolder = new ThermostatUnivStateHolder();
	protected ImageView ivStateIconFlagOver;

	public SmallThermostatUnivDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {
		super(activity, device, widget, isPageStatic);
		// Because attachToRoot is true, the layout's views become children of this widget, so the
		// findViewById calls below resolve against it.
		LayoutInflater.from(this.context).inflate(R.layout.widget_deft_lighting_disp, this, true);

		this.rlStateIconContainer = (ViewGroup) this.findViewById(R.id.rlStateIconContainer);
		this.ivWidgetState = (ImageView) this.findViewById(R.id.ivWidgetState);
		this.ivMask = (ImageView) this.findViewById(R.id.ivMask);
		this.rlStateLabelContainer = (ViewGroup) this.findViewById(R.id.rlStateLabelContainer);
		this.tvWidgetMainStateLabel = (TextView) this.findViewById(R.id.tvWidgetMainStateLabel);
		this.tvWidgetSubStateLabel = (TextView) this.findViewById(R.id.tvWidgetSubStateLabel);
		this.ivStateIconFlagOver = (ImageView) this.findViewById(R.id.ivStateIconFlagOver);

		// This view is created in code rather than inflated from XML, so the framework does not
		// call onFinishInflate on it. It is called here after the child views are bound.
		this.onFinishInflate();
	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return this.actionPermHolder;
	}

	@Override
	protected StateHolder getStateHolder() {
		return this.stateHolder;
	}

	@Override
	protected void refreshUI() {
		// isOn, isHeat and isCool all start true. With a null or unlisted heat mode the tile
		// counts as on and either setpoint can show.
		boolean noError = !this.stateHolder.isError();
		boolean isOn = true;

		// This default icon stays in place when thermostatMode is null or falls to the default
		// branch.
		int drawableResId = DeviceTypeDisplayEnum.THERMOSTAT_D_AMBIANCE.getResIdDeft();
		boolean isHeat = true, isCool = true;

		if (this.stateHolder.thermostatHeatMode != null) {
			switch (this.stateHolder.thermostatHeatMode) {
				case HEAT:
					isCool = false;
					break;
				case COOL:
					isHeat = false;
					break;
				// Both OFF and AUTO clear isOn, so no setpoint label appears and any temperature
				// shows alone.
				case OFF:
				case AUTO:
					isOn = false;
					break;
				default:
					break;
			}
		}

		if (this.stateHolder.thermostatMode != null) {
			switch (this.stateHolder.thermostatMode) {
				case PROGRAM:
					drawableResId = R.drawable.thermo_mode_program_off;
					break;
				// This OFF also clears isOn, even when the heat mode was HEAT or COOL.
				case OFF:
					drawableResId = R.drawable.thermo_dd_power_off;
					isOn = false;
					break;
				case CONFORT:
					drawableResId = R.drawable.thermo_dd_presence_knx_off;
					break;
				case AWAY:
				case REDUCED:
					drawableResId = R.drawable.thermo_dd_absence_knx_off;
					break;
				case ECO:
					drawableResId = R.drawable.thermo_dd_eco_off;
					break;
				case CONFORT_MINUS_1:
					drawableResId = R.drawable.thermo_mode_reduced_1_off;
					break;
				case CONFORT_MINUS_2:
					drawableResId = R.drawable.thermo_mode_reduced_2_off;
					break;
				case FREEZEOUT:
					drawableResId = R.drawable.thermo_dd_hors_gel_off;
					break;
				case MANUAL:
					drawableResId = R.drawable.thermo_mode_manual_off;
					break;
				case PROTECT:
					drawableResId = R.drawable.thermo_mode_protec_off;
					break;
				default:
					break;
			}
		}

		String mainStateLabel = null;
		String subStateLabel = null;

		// With a temperature, it becomes the main label and the setpoint becomes the sub label.
		// Without one, the setpoint itself becomes the main label. A null unit adds an empty
		// suffix.
		if (this.stateHolder.temperature != null) {
			String temp = StringHelper.round(this.stateHolder.temperature.floatValue())
				+ (this.stateHolder.temperatureUnit != null ? this.stateHolder.temperatureUnit : "");
			String setPoint = null;
			// When the heat mode is neither HEAT nor COOL, both flags stay true and heating is
			// tried first; the cooling setpoint is used only if the heating setpoint is null.
			if (isOn && isHeat && this.stateHolder.setPointHeating != null) {
				setPoint = StringHelper.round(this.stateHolder.setPointHeating.floatValue())
					+ (this.stateHolder.setPointHeatingUnit != null ? this.stateHolder.setPointHeatingUnit : "");
			} else if (isOn && isCool && this.stateHolder.setPointCooling != null) {
				setPoint = StringHelper.round(this.stateHolder.setPointCooling.floatValue())
					+ (this.stateHolder.setPointCoolingUnit != null ? this.stateHolder.setPointCoolingUnit : "");
			}

			mainStateLabel = temp;
			subStateLabel = setPoint;
		} else if (isOn && isHeat && this.stateHolder.setPointHeating != null) {
			mainStateLabel = StringHelper.round(this.stateHolder.setPointHeating.floatValue())
				+ (this.stateHolder.setPointHeatingUnit != null ? this.stateHolder.setPointHeatingUnit : "");
		} else if (isOn && isCool && this.stateHolder.setPointCooling != null) {
			mainStateLabel = StringHelper.round(this.stateHolder.setPointCooling.floatValue())
				+ (this.stateHolder.setPointCoolingUnit != null ? this.stateHolder.setPointCoolingUnit : "");
		}

		if (noError) {
			// Any earlier error display is cleared before the normal content is drawn.
			if (this.hasError()) {
				this.setNormalMode();
			}

			// An id that is not positive hides both the icon container and the flag overlay.
			if (drawableResId > 0) {
				this.ivWidgetState.setImageResource(drawableResId);
				this.rlStateIconContainer.setVisibility(View.VISIBLE);
			} else {
				this.rlStateIconContainer.setVisibility(View.GONE);
				this.ivStateIconFlagOver.setVisibility(View.GONE);
			}

			// If only a sub label exists, it moves into the main text view so that a lone value
			// still shows.
			if (mainStateLabel == null && subStateLabel != null) {
				mainStateLabel = subStateLabel;
				subStateLabel = null;
			}

			if (mainStateLabel != null) {
				this.rlStateLabelContainer.setVisibility(View.VISIBLE);
				this.tvWidgetMainStateLabel.setText(mainStateLabel);

				if (subStateLabel != null) {
					this.tvWidgetSubStateLabel.setVisibility(View.VISIBLE);
					this.tvWidgetSubStateLabel.setText(subStateLabel);
				} else {
					this.tvWidgetSubStateLabel.setVisibility(View.GONE);
				}
			} else {
				this.rlStateLabelContainer.setVisibility(View.GONE);
			}
		} else { // error
			// On error both containers are hidden before setErrorMode runs; super.refreshUI below
			// still runs in both branches.
			this.rlStateLabelContainer.setVisibility(View.GONE);
			this.rlStateIconContainer.setVisibility(View.GONE);
			this.setErrorMode();
		}

		super.refreshUI();
	}

	/**
	 * No per-state setup is done for any state descriptor.
	 */
	@Override
	protected void initOneState(StateDescriptor stateDescriptor) {
	}

	/**
	 * Reports success without reading any state value.
	 */
	@Override
	protected boolean initStateValue() {
		return true;
	}
}
