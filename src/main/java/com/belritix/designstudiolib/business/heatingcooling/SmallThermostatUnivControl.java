/*
 * Runs the interactive panel for a small thermostat widget that has separate heating and cooling
 * setpoints. The constructor inflates a detached customView, sends holder actions to executeAction
 * with the device key and stops the display timer while the user interacts. createSubView adds up
 * to four blocks in order: heat-mode actions, mode actions (one or two rows), temperature and
 * setpoints. An 11 is placed before each block that follows an earlier one. The total goes to
 * getPositionCustom, and customView is placed at the returned point. The refresh overrides pass
 * the same holders to the view holder and skip all work while getDevice() is null.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

public class SmallThermostatUnivControl extends SmallWidgetControl {

	/**
	 * These fields are package-private, unlike the protected ones in the sibling controls, so
	 * subclasses in other packages reach them only through the getters.
	 */
	ThermostatUnivActionPermHolder actionPermHolder = new ThermostatUnivActionPermHolder();
	ThermostatUnivStateHolder stateHolder = new ThermostatUnivStateHolder();
	ThermostatUnivDetailsViewHolderImpl viewHolder = new ThermostatUnivDetailsViewHolderImpl();

	public SmallThermostatUnivControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
		super(activity, scrollView, smallWidget, enableTimer);
		// The view is inflated without a parent; createSubView later gives it a position and the
		// "action" tag.
		this.customView = LayoutInflater.from(this.activity).inflate(this.viewHolder.getLayout_resId(), null, false);

		this.viewHolder.initView(activity, this.customView);

		this.viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
				// Without a bound device the action cannot be addressed, so it is ignored.
				if (SmallThermostatUnivControl.this.getDevice() == null) {
					return;
				}

				SmallThermostatUnivControl.this.executeAction(action, property, propertyArgumentsXml, SmallThermostatUnivControl.this.getDevice().getDevice_key(),
					channel);
				// A sent action restarts the display timer at SHORT_DISPLAY_TIMER.
				SmallThermostatUnivControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		this.viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// stopInteraction is the only place that turns the timer back on.
				SmallThermostatUnivControl.this.setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				this.refreshUILater();
				// The timer is turned back on unless the widget currently shows lock mode.
				SmallThermostatUnivControl.this.setEnableTimer(!SmallThermostatUnivControl.this.smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatUnivControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delay) {
				SmallThermostatUnivControl.this.refreshUILater(delay);
			}

			@Override
			public boolean refreshTimer(int delay) {
				return SmallThermostatUnivControl.this.refreshTimer(delay);
			}
		});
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
	protected void createSubView() {
		if (this.customView == null) {
			return;
		}

		// rowCount is only checked for being above zero to decide on the 11 separator. modeCount
		// runs from 0 to 11, one for each mode flag. rowCount2 is the total for getPositionCustom.
		int rowCount = 0;
		int modeCount = 0;
		int rowCount2 = 0;

		// Any of the four heat-mode actions opens the first block (61) and sets rowCount; with
		// none, the base is 11 and rowCount stays 0.
		if (this.actionPermHolder.actionHeatModeOffEnabled || this.actionPermHolder.actionHeatModeCoolEnabled || this.actionPermHolder.actionHeatModeHeatEnabled
			|| this.actionPermHolder.actionHeatModeAutoEnabled) {
			rowCount += 1;
			rowCount2 += 61;
		} else {
			rowCount2 += 11;
		}

		if (this.actionPermHolder.actionModeConfortEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeConfortMinus1Enabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeConfortMinus2Enabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeReducedEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeEcoEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeFreezeoutEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeProtectEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeManualEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeProgramEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeAwayEnabled) {
			modeCount += 1;
		}
		if (this.actionPermHolder.actionModeOffEnabled) {
			modeCount += 1;
		}
		if (modeCount > 0) {
			if (rowCount > 0) {
				rowCount2 += 11;
			}
			rowCount += 1;
			rowCount2 += 50;
			// Five or more mode actions add a second block of 50.
			if (modeCount > 4) {
				rowCount += 1;
				rowCount2 += 50;
			}
		}

		// This block depends on a state value, not a permission, so the total changes once
		// stateHolder.temperature becomes non-null.
		if (this.stateHolder.temperature != null) {
			if (rowCount > 0) {
				rowCount2 += 11;
			}
			rowCount2 += 50;
			rowCount += 1;
		}

		// Both setpoints together add 111 as a single block, and either one alone adds 50.
		// Example: one heat-mode action, six modes, a temperature and both setpoints give 61 + 11
		// + 50 + 50 + 11 + 50 + 11 + 111 = 355.
		if (this.actionPermHolder.actionSetpointCoolingValueEnabled && this.actionPermHolder.actionSetpointHeatingValueEnabled) {
			if (rowCount > 0) {
				rowCount2 += 11;
			}
			rowCount2 += 111;
		} else if (this.actionPermHolder.actionSetpointCoolingValueEnabled || this.actionPermHolder.actionSetpointHeatingValueEnabled) {
			if (rowCount > 0) {
				rowCount2 += 11;
			}
			rowCount2 += 50;
		}

		Point pos = this.getPositionCustom(rowCount2);
		this.customView.setX(pos.x);
		this.customView.setY(pos.y);

		this.customView.setTag("action");
	}

	@Override
	protected void refreshUI() {
		if (this.getDevice() == null) {
			return;
		}

		this.viewHolder.refreshView(this.activity, this.getDevice(), this.stateHolder, this.actionPermHolder);
	}

	@Override
	protected void refreshUIControls() {
		if (this.getDevice() == null) {
			return;
		}

		this.viewHolder.refreshViewAction(this.activity, this.getDevice(), this.stateHolder, this.actionPermHolder);

		// The holder's action controls are updated first, then the base class refreshUIControls
		// runs.
		super.refreshUIControls();
	}
}
