/*
 * Builds the interactive panel for a small thermostat widget. The constructor inflates the view
 * holder's layout into customView. It routes the holder's action callbacks to the inherited
 * executeAction and its interaction callbacks to the display timer. On each refresh the overrides
 * hand the same actionPermHolder and stateHolder to the holder. createSubView adds up a total from
 * permission and state flags and places customView at the point getPositionCustom returns for it.
 * Both refresh methods do nothing while getDevice() returns null.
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

public class SmallThermostatKnxControl extends SmallWidgetControl {

	/**
	 * The getters below return these same instances, and both refresh methods pass them to the
	 * view holder.
	 */
	protected ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
	protected HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
	protected ThermostatKnxDetailsViewHolderImpl viewHolder = new ThermostatKnxDetailsViewHolderImpl();

	public SmallThermostatKnxControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
		super(activity, scrollView, smallWidget, enableTimer);
		// Inflated with a null parent and attachToRoot false, so the view is detached here;
		// createSubView only sets its position and tag.
		this.customView = LayoutInflater.from(this.activity).inflate(this.viewHolder.getLayout_resId(), null, false);

		this.viewHolder.initView(activity, this.customView);

		this.viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			@Override
			public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
				// An action that arrives before a device is bound is dropped, because the device
				// key is read from getDevice().
				if (SmallThermostatKnxControl.this.getDevice() == null) {
					return;
				}

				// The arguments go out in a different order from the listener's: action first,
				// then property.
				SmallThermostatKnxControl.this.executeAction(action, property, propertyArgumentsXml, SmallThermostatKnxControl.this.getDevice().getDevice_key(),
					channel);
				// Each sent action resets the display timer to SHORT_DISPLAY_TIMER; the boolean
				// result is ignored.
				SmallThermostatKnxControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
			}
		});

		this.viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				// The timer stays off for the whole interaction, and only stopInteraction turns it
				// back on.
				SmallThermostatKnxControl.this.setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				this.refreshUILater();
				// The timer is re-enabled only when the widget is not showing lock mode; otherwise
				// it stays off.
				SmallThermostatKnxControl.this.setEnableTimer(!SmallThermostatKnxControl.this.smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallThermostatKnxControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delay) {
				SmallThermostatKnxControl.this.refreshUILater(delay);
			}

			@Override
			public boolean refreshTimer(int delay) {
				return SmallThermostatKnxControl.this.refreshTimer(delay);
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

		// Counts only when both cool and warm actions are allowed; with just one of them the base
		// is 11 and later separators treat it as absent.
		boolean coolHeat = this.actionPermHolder.actionCoolModeEnabled && this.actionPermHolder.actionWarmModeEnabled;
		boolean rowLCD = this.stateHolder.stateHeatModeEnabled || this.stateHolder.stateFunctionEnabled;

		boolean mColumn = this.actionPermHolder.actionConfortConstEnabled || this.actionPermHolder.actionGeneralConstEnabled
			|| this.actionPermHolder.actionHMManualEnabled;
		int rowCount2 = 0;

		if (coolHeat) {
			rowCount2 += 61;
		} else {
			rowCount2 += 11;
		}
		if (rowLCD) {
			rowCount2 += 50;
		}
		if (mColumn) {
			rowCount2 += 50;
		}
		// Example: coolHeat and rowLCD true with mColumn false gives 61 + 50 + 11 = 122; all three
		// true gives 61 + 50 + 50 + 11 + 11 = 183; all false leaves 11.
		if (coolHeat && rowLCD) {
			rowCount2 += 11;
		}
		// This 11 is added only when some other block comes before the mColumn block.
		if (mColumn && (coolHeat || rowLCD)) {
			rowCount2 += 11;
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

		// The holder's controls are updated first, then the base class runs its own
		// refreshUIControls.
		super.refreshUIControls();
	}
}
