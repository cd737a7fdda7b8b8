/*
 * Drives the interactive panel for a small thermostat widget. Its state holder is built for heat
 * mode, temperature and comfort temperature only. The constructor inflates the view holder's
 * layout into a detached customView. It sends holder actions to the inherited executeAction with
 * the bound device's key and pauses the display timer during user interaction. createSubView
 * counts up to five enabled heat-mode actions and the general const action to reach a total. It
 * passes that total to getPositionCustom and places customView at the returned point. refreshUI
 * and refreshUIControls hand the shared holders to the view holder and return early while no
 * device is bound.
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
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import model.state.DeviceStateEnum;

public class SmallThermostatNetatmoControl extends SmallWidgetControl {

	protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
	/**
	 * The holder receives an explicit list of three device states instead of the no-argument
	 * constructor used elsewhere.
	 */
	protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(new DeviceStateEnum[] { DeviceStateEnum.HEATMODE, DeviceStateEnum.TEMPERATURE,
		DeviceStateEnum.COMFORT_TEMPERATURE });
	protected ThermostatNetatmoDetailsViewHolderImpl viewHolder = new ThermostatNetatmoDetailsViewHolderImpl();

	public SmallThermostatNetatmoControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
		super(activity, scrollView, smallWidget, enableTimer);
		// A null parent with attachToRoot false leaves the view unattached; createSubView later
		// sets only its position and tag.
		this.customView = LayoutInflater.from(this.activity).inflate(this.viewHolder.getLayout_resId(), null, false);

		this.viewHolder.initView(activity, this.customView);

		this.viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
				// With no bound device there is no device key, so the action is silently dropped.
				if (SmallThermostatNetatmoControl.this.getDevice() == null) {
					return;
				}

				// action is passed before property, the reverse of the listener's parameter order.
				SmallThermostatNetatmoControl.this.executeAction(action, property, propertyArgumentsXml, SmallThermostatNetatmoControl.this.getDevice().getDevice_key(),
					channel);
				// Every sent action shortens the display timer to SHORT_DISPLAY_TIMER.
				SmallThermostatNetatmoControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		this.viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// The timer stays disabled until stopInteraction runs.
				SmallThermostatNetatmoControl.this.setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				this.refreshUILater();
				// After a UI refresh is queued, the timer comes back on unless lock mode is
				// displayed.
				SmallThermostatNetatmoControl.this.setEnableTimer(!SmallThermostatNetatmoControl.this.smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatNetatmoControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delay) {
				SmallThermostatNetatmoControl.this.refreshUILater(delay);
			}

			@Override
			public boolean refreshTimer(int delay) {
				return SmallThermostatNetatmoControl.this.refreshTimer(delay);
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

		// rowCount1 ranges from 0 to 5, one for each enabled heat-mode action; rowCount2 is the
		// total handed to getPositionCustom.
		int rowCount1 = 0;
		int rowCount2 = 0;

		if (this.actionPermHolder.actionNetatmoHeatModeAwayEnabled) {
			rowCount1++;
		}
		if (this.actionPermHolder.actionNetatmoHeatModeProgramEnabled) {
			rowCount1++;
		}
		if (this.actionPermHolder.actionNetatmoHeatModeOffEnabled) {
			rowCount1++;
		}
		if (this.actionPermHolder.actionNetatmoHeatModeManualEnabled) {
			rowCount1++;
		}
		if (this.actionPermHolder.actionNetatmoHeatModeFrostEnabled) {
			rowCount1++;
		}
		// Any enabled heat-mode action adds 61; none adds only 11.
		if (rowCount1 > 0) {
			rowCount2 += 61;
		} else {
			rowCount2 += 11;
		}
		// Since there are five flags, this extra 50 applies only when all five are enabled.
		if (rowCount1 > 4) {
			rowCount2 += 50;
		}
		// The 11 separator is added only when heat-mode actions come first. Example: all five
		// modes plus this action give 61 + 50 + 11 + 50 = 172. No modes plus this action give 11 +
		// 50 = 61.
		if (this.actionPermHolder.actionGeneralConstEnabled) {
			if (rowCount1 > 0) {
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

		// The view holder's controls are refreshed before the base class refreshUIControls.
		super.refreshUIControls();
	}
}
