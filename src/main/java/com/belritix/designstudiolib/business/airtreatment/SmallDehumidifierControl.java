/*
 * Small pop-up control that lets the user act on a dehumidifier from a small widget. The
 * constructor inflates the details view holder's layout and wires two listeners: one turns button
 * presses into device actions, the other pauses and resumes the display timer around user
 * interaction. createSubView places the panel below the widget title, and the two refresh methods
 * hand the device plus the shared state and permission holders to the view holder.
 */
package com.belritix.designstudiolib.business.airtreatment;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.airtreatment.DehumidifierStateHolder;
import holders.lighting.TORActionPermHolder;

public class SmallDehumidifierControl extends SmallWidgetControl {

    public SmallDehumidifierControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer){
        super(activity, scrollView, smallWidget, enableTimer);

        // Field initialisers run once super() has returned, so viewHolder already exists here; the
        // layout is inflated without a parent and placed later by createSubView.
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(),null,false);
        viewHolder.initView(activity, customView);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Actions arriving while no device is set are dropped. Otherwise the arguments are
                // passed on with action before property, plus the device key, and the timer is
                // restarted with the short delay.
                if(getDevice() == null)
                    return;

                // Action
                SmallDehumidifierControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // refresh timer
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // Stops the timer while the user is touching the controls.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // A refresh is queued first, then the timer is turned back on only when the small
                // widget is not showing its lock mode.
                setEnableTimer(!SmallDehumidifierControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallDehumidifierControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long timeStart) {
                SmallDehumidifierControl.this.refreshUILater(timeStart);
            }

            @Override
            public boolean refreshTimer(int actionTimeGuaranteeIn) {
                return SmallDehumidifierControl.this.refreshTimer(actionTimeGuaranteeIn);
            }
        });
    }

    TORActionPermHolder actionPermHolder = new TORActionPermHolder();
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    DehumidifierStateHolder stateHolder = new DehumidifierStateHolder();
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    DehumidifierDetailsViewHolderImpl viewHolder = new DehumidifierDetailsViewHolderImpl();


    @Override
    protected void createSubView() {
        // les boutons sont placés à 50dp + 11dp au dessous du titre OnOff ou de la mise à jour OnOff
        int yOffsetDp = 11 + 50;

        if(customView != null) {
            // getPositionCustom turns the 61dp offset into an absolute point; the tag marks the
            // panel as the action view.
            Point onOffPos = getPositionCustom(yOffsetDp);
            customView.setX(onOffPos.x);
            customView.setY(onOffPos.y);
            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        if(getDevice() == null)
            return;

        // Without a device nothing is drawn; otherwise the view holder paints from stateHolder and
        // actionPermHolder, the same objects the getters above return.
        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }
    @Override
    protected void refreshUIControls() {
        if(getDevice() == null)
            return;

        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);
        // The view holder's controls are refreshed before the base class runs its own control
        // refresh.
        super.refreshUIControls();
    }
}
