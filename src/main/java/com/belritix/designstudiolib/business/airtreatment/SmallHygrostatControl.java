/*
 * Small pop-up control for a hygrostat, opened from its small widget. The constructor inflates the
 * details view holder's layout, binds its views and attaches listeners that send actions to the
 * device and pause the display timer while the user interacts. createSubView places the panel
 * lower when setpoint editing is permitted, and the refresh methods pass the device and shared
 * holders to the view holder.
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
import holders.airtreatment.HygrostatActionPermHolder;
import holders.airtreatment.HygrostatStateHolder;

public class SmallHygrostatControl extends SmallWidgetControl {

    public SmallHygrostatControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer){
        super(activity, scrollView, smallWidget, enableTimer);

        // viewHolder is a field initialised after super() returns, so it is ready here; the view
        // is inflated with no parent and positioned in createSubView.
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(),null,false);
        viewHolder.initView(activity, customView);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Dropped when no device is set; otherwise forwarded with action before property
                // and the device key, then the timer restarts with the short delay.
                if(getDevice() == null)
                    return;

                // Action
                SmallHygrostatControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // refresh timer
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // Keeps the timer off for as long as the user is using the controls.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // The timer comes back only if the small widget is not in lock mode; a refresh is
                // queued first.
                setEnableTimer(!SmallHygrostatControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallHygrostatControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long timeStart) {
                SmallHygrostatControl.this.refreshUILater(timeStart);
            }

            @Override
            public boolean refreshTimer(int actionTimeGuaranteeIn) {
                return SmallHygrostatControl.this.refreshTimer(actionTimeGuaranteeIn);
            }
        });
    }

    HygrostatActionPermHolder actionPermHolder = new HygrostatActionPermHolder();
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    HygrostatStateHolder stateHolder = new HygrostatStateHolder();
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    HygrostatDetailsViewHolderImpl viewHolder = new HygrostatDetailsViewHolderImpl();

    @Override
    protected void createSubView() {
        // les boutons sont placés à 50dp + 11dp au dessous du titre OnOff ou de la mise à jour OnOff
        // + 97dp si la curseur de consigne existe
        int yOffsetDp = (actionPermHolder.actionValueEnabled ? 158 : 50 + 11);

        // Skipped when inflation left no custom view.
        if(customView != null) {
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

        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }
    @Override
    protected void refreshUIControls() {
        if(getDevice() == null)
            return;

        // The view holder updates its controls before the base class refresh.
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);
        super.refreshUIControls();
    }
}
