/*
 * Controls a detector widget in the detail view. The constructor inflates the layout named by the
 * view holder, binds it, and wires two listeners. Action requests from the holder become
 * executeAction calls with the device key and shorten the display timer. Interaction start and
 * stop switch the timer off and back on. Both refresh methods pass the device, state holder and
 * permission holder to the view holder, and both skip when there is no device.
 */
package com.belritix.designstudiolib.business.detector;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.detector.DetectorActionPermHolder;
import holders.detector.DetectorStateHolder;

public class SmallDetectorControl extends SmallWidgetControl {
	DetectorDetailsViewHolderImpl viewHolder = new DetectorDetailsViewHolderImpl();
	
	/**
	 * The same two holder instances are returned to the base class by the getters and passed to
	 * the view holder on each refresh.
	 */
	DetectorActionPermHolder actionPermHolder = new DetectorActionPermHolder();
	DetectorStateHolder stateHolder = new DetectorStateHolder();


	/**
	 * Instancie un nouveau SmallDetectorControl pour contrôler le widget en mode vue détaillée
	 *
	 * @param activity         Activity de la vue détaillée
	 * @param detailsView      ScrollView de la vue détaillée
	 * @param smallWidget Reference du panneau appelant
	 */
	public SmallDetectorControl(
			Project activity,final ScrollViewWithOnScroll detailsView, SmallWidgetDisp smallWidget, boolean enableTimer) {

		super(activity, detailsView, smallWidget, enableTimer);
		
		// Must come before initView, which looks up its views inside customView.
		super.customView = LayoutInflater.from(activity).inflate(this.viewHolder.getLayout_resId(), null, false);
		this.viewHolder.initView(activity, super.customView);

		
		this.viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
			
			@Override
			public void executeAction(String property, String action, int channel, final String propertyArgumentsXml) {
				// Without a device there is no key to send, so the request is ignored.
				if (SmallDetectorControl.this.getDevice() == null)
					return;
				
				// Note the argument order: action comes before property here, the reverse of the
				// listener's parameters.
				SmallDetectorControl.this.executeAction( action, property, propertyArgumentsXml, SmallDetectorControl.this.getDevice().getDevice_key(), channel );
				SmallDetectorControl.this.refreshTimer(SHORT_DISPLAY_TIMER);
			
				
			}
		});
		this.viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
			
			@Override
			public void startInteraction() {
				// The timer stays off while the user is interacting with the controls.
				SmallDetectorControl.this.setEnableTimer(false);
			}
			
			@Override
			public void stopInteraction() {
				// This resolves to the listener's own refreshUILater below, which delegates to the
				// control.
				this.refreshUILater();
				// The timer is turned back on only when the widget is not showing its lock mode.
				SmallDetectorControl.this.setEnableTimer(!SmallDetectorControl.this.smallWidget.lockModeDisplayed());
			}
			
			@Override
			public boolean refreshTimer(int duration) {
				return SmallDetectorControl.this.refreshTimer(duration);
			}
			
			@Override
			public void refreshUILater() {
				SmallDetectorControl.this.refreshUILater();
			}
			
			@Override
			public void refreshUILater(long timerDuration) {
				SmallDetectorControl.this.refreshUILater(timerDuration);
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
		if (this.customView == null)
			return;
		
		// The custom view is placed at the point returned by the base class for this value.
		Point p = this.getPositionCustom(88);
		this.customView.setX(p.x);
		this.customView.setY(p.y);

		this.customView.setTag("action");
	}

	@Override
	protected void refreshUI() {

		if (getDevice() == null)
			return;

		this.viewHolder.refreshView(this.activity, getDevice(), this.stateHolder, this.actionPermHolder);
	}

	@Override
	protected void refreshUIControls() {
		if (getDevice() == null)
			return;

		// Actions are refreshed on the holder before the base class refreshes its own controls.
		this.viewHolder.refreshViewAction(this.activity, getDevice(), this.stateHolder, this.actionPermHolder);

		super.refreshUIControls();
	}

}
