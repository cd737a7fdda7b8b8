/*
 * Shows a lighting device's detail controls in a small widget panel. Binding and rendering are
 * delegated to LightingDetailsViewHolderImpl, which is given this control's own state and
 * permission holders. Actions from the holder go to the inherited executeAction and restart the
 * display timer, and the timer stays off while the user interacts. createSubView positions the
 * panel using a height derived from the permitted actions.
 */
package com.belritix.designstudiolib.business.lighting;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.lighting.LightingActionPermHolder;
import holders.lighting.LightingStateHolder;

public class SmallLightingControl extends SmallWidgetControl {

	LightingActionPermHolder actionPermHolder = new LightingActionPermHolder();
	LightingStateHolder stateHolder = new LightingStateHolder();
	LightingDetailsViewHolderImpl viewHolder = new LightingDetailsViewHolderImpl();

	public SmallLightingControl(final Project activity,
			ScrollViewWithOnScroll mainScroll, SmallWidgetDisp smallWidget,
			boolean enableTimer) {
		super(activity, mainScroll, smallWidget, enableTimer);

		customView = LayoutInflater.from(activity).inflate(
				viewHolder.getLayout_resId(), null, false);

		viewHolder.initView(activity, customView);

		viewHolder
				.setListener(new DetailsViewHolder.OnExecuteActionListener() {
					@Override
					public void executeAction(String property, String action,
							int channel, String propertyArgumentsXml) {

						if (getDevice() == null)
							return;

						// The argument order here is action before property, the reverse of the
						// listener's signature.
						SmallLightingControl.this.executeAction(action, property,
								propertyArgumentsXml, getDevice().getDevice_key(), channel);
						refreshTimer(SHORT_DISPLAY_TIMER);
					}
				});

		viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			@Override
			public void startInteraction() {
				setEnableTimer(false);
			}

			@Override
			public void stopInteraction() {
				refreshUILater();
				// The timer resumes only if the widget is not showing its lock mode.
				setEnableTimer(!SmallLightingControl.this.smallWidget.lockModeDisplayed());
			}

			@Override
			public void refreshUILater() {
				SmallLightingControl.this.refreshUILater();
			}

			@Override
			public void refreshUILater(long delay) {
				SmallLightingControl.this.refreshUILater(delay);
			}

			@Override
			public boolean refreshTimer(int timerInSec) {
				return SmallLightingControl.this.refreshTimer(timerInSec);
			}
		});

	}

	@Override
	protected ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	@Override
	protected StateHolder getStateHolder() {
		return stateHolder;
	}

	@Override
	protected void createSubView() {
		if (customView == null)
			return;

		// The base is 11. An on/off pair or a toggle adds 50, a value row adds 75 plus 11, and a
		// further 11 is added when both are present. Example: a toggle and a value both permitted
		// give 11+50=61, then 72, then 158; a value alone gives 97.
		int value = 11;

		if ((actionPermHolder.actionTOROffEnabled && actionPermHolder.actionTOROnEnabled)
				|| actionPermHolder.actionTORToggleEnabled
				|| (actionPermHolder.actionDIMOffEnabled && actionPermHolder.actionDIMOnEnabled)
				|| actionPermHolder.actionDIMToggleEnabled) {
			value = 50 + 11;
		}

		if (actionPermHolder.actionValueEnabled) {
			if (value > 11)
				value += 11;
			value += 75 + 11;
		}

		Point pos = getPositionCustom(value);

		customView.setX(pos.x);
		customView.setY(pos.y);

		customView.setTag("action");
	}

	@Override
	protected void refreshUI() {

		if (getDevice() == null)
			return;

		// refreshView receives the full state and permission holders. refreshUIControls below
		// calls refreshViewAction instead, then runs the base class's refresh.
		viewHolder.refreshView(activity, getDevice(), stateHolder,
				actionPermHolder);
	}

	@Override
	protected void refreshUIControls() {
		if (getDevice() == null)
			return;

		viewHolder.refreshViewAction(activity, getDevice(), stateHolder,
				actionPermHolder);

		super.refreshUIControls();
	}

}
