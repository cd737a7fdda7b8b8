/*
 * Builds the interactive control panel for a water-treatment widget. The constructor inflates the
 * layout named by a WaterTreatDetailsViewHolderImpl and binds it. It then wires the holder's
 * listeners so that button presses become device actions and user interaction pauses the display
 * timer. The control keeps its own action-permission and state holders and gives them to the base
 * class through the two getters. refreshUI and refreshUIControls pass those same holders, with the
 * current device, to the view holder. Both refresh methods and the action listener return without
 * doing anything while getDevice() returns null.
 */
package com.belritix.designstudiolib.business.watertreatment;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.watertreatment.WaterTreatActionPermHolder;
import holders.watertreatment.WaterTreatStateHolder;

public class SmallWaterTreatControl extends SmallWidgetControl {

    /**
     * The base-class getters and both refresh methods read these same objects, so the holders the
     * base class fills are the ones the view holder draws from.
     */
    WaterTreatActionPermHolder actionPermHolder = new WaterTreatActionPermHolder();
    WaterTreatStateHolder stateHolder = new WaterTreatStateHolder();
    WaterTreatDetailsViewHolderImpl viewHolder = new WaterTreatDetailsViewHolderImpl();

    public SmallWaterTreatControl(Project activity, ScrollViewWithOnScroll parentScrollViewWithOnScroll, SmallWidgetDisp widget, boolean enableTimer) {
        super(activity, parentScrollViewWithOnScroll, widget, enableTimer);

        // Inflate the control view
        this.customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(), null, false);

        // initView looks up its child views inside customView, so it must run after the inflate
        // above.
        viewHolder.initView(activity, customView);


        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                if (getDevice() == null)
                    return;

                // The listener passes property then action, but this call takes action first; keep
                // the swap if either signature changes.
                SmallWaterTreatControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // Each action that is sent restarts the base-class timer with SHORT_DISPLAY_TIMER.
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });

        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // The timer stays off for the whole interaction, until stopInteraction turns it
                // back on.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                // A UI refresh is queued first, then the timer is re-enabled only if the widget is
                // not showing its lock mode.
                refreshUILater();
                setEnableTimer(!smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallWaterTreatControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long millis) {
                SmallWaterTreatControl.this.refreshUILater(millis);
            }

            @Override
            public boolean refreshTimer(int seconds) {
                return SmallWaterTreatControl.this.refreshTimer(seconds);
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
        // With no inflated view there is nothing to position.
        if (customView == null)
            return;

        // Positioning customView
        Point p = getPositionCustom(61);
        customView.setX(p.x);
        customView.setY(p.y);

        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        if (getDevice() == null)
            return;

        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        if (getDevice() == null)
            return;

        // The holder's action views are refreshed before the base class runs its own control
        // refresh.
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

        super.refreshUIControls();
    }
}
