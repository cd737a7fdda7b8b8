/*
 * Small pop-up control for a VMC device, opened from its small widget. The constructor inflates
 * the view holder's layout and wires action and interaction listeners as in the other
 * air-treatment controls. createSubView sums the heights of the sections the permission holder
 * enables to find how far below the title the panel goes, and the refresh methods pass the device
 * and shared holders to the view holder.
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
import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

public class SmallVMCControl extends SmallWidgetControl {

    public SmallVMCControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer){
        super(activity, scrollView, smallWidget, enableTimer);

        // viewHolder is initialised once super() returns, so it is usable here; the inflated view
        // has no parent until createSubView places it.
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(),null,false);
        viewHolder.initView(activity, customView);

        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Without a device the action is dropped; otherwise it is forwarded with action
                // before property, and the timer is restarted with the short delay.
                if(getDevice() == null)
                    return;

                // Action
                SmallVMCControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // refresh timer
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
                // Queues a refresh, then restarts the timer unless the small widget shows its lock
                // mode.
                refreshUILater();
                setEnableTimer(!SmallVMCControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallVMCControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long timeStart) {
                SmallVMCControl.this.refreshUILater(timeStart);
            }

            @Override
            public boolean refreshTimer(int actionTimeGuaranteeIn) {
                return SmallVMCControl.this.refreshTimer(actionTimeGuaranteeIn);
            }
        });
    }

    VMCActionPermHolder actionPermHolder = new VMCActionPermHolder();
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    VMCStateHolder stateHolder = new VMCStateHolder();
    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    VMCDetailsViewHolderImpl viewHolder = new VMCDetailsViewHolderImpl();

    @Override
    protected void createSubView() {
        // nbSection counts sections already placed, so an 11dp gap is added only before the second
        // and later ones.
        int nbSection = 0;
        int yOffsetDp = 0;

        // Actions : on/off
        if(actionPermHolder.actionStartEnabled && actionPermHolder.actionStopEnabled){
            nbSection++;
            yOffsetDp += 61;
        }
        else {
            // Without both start and stop only an 11dp margin is added and nbSection stays 0, so
            // the next section gets no gap.
            yOffsetDp += 11;
        }

        // Actions vitesse : basse/haute ou custom
        if(actionPermHolder.actionSetSpeedEnabled) {
            if (nbSection>0)
                yOffsetDp += 11;
            nbSection++;
            yOffsetDp += 50;
        }
        else if(actionPermHolder.actionLowSpeedEnabled && actionPermHolder.actionHighSpeedEnabled){
            if (nbSection>0)
                yOffsetDp += 11;
            nbSection++;
            yOffsetDp += 42;
        }

        // Actions mode (auto, man, ...)
        if(actionPermHolder.actionModeAutoEnabled || actionPermHolder.actionModeManualEnabled || actionPermHolder.actionModeScheduleEnabled
                || actionPermHolder.actionModeOffEnabled || actionPermHolder.actionModeEcoEnabled) {
            if (nbSection>0)
                yOffsetDp += 11;
            nbSection++;
            yOffsetDp += 50;
        }

        // Indicateur de débit et slider débit
        if(actionPermHolder.actionVentilationRateEnabled){
            if (nbSection>0)
                yOffsetDp += 11;
            // The flow-rate section adds 86dp and does not increment nbSection, since no section
            // follows it. Example with every section enabled: 61, then 11+50, 11+50 and 11+86, for
            // 280dp.
            yOffsetDp += 51 + 35;
        }

        // The summed offset becomes the panel position below the title.
        Point onOffPos = getPositionCustom(yOffsetDp);
        customView.setX(onOffPos.x);
        customView.setY(onOffPos.y);
        customView.setTag("action");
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

        // Controls are refreshed in the view holder before the base class refresh.
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);
        super.refreshUIControls();
    }
}
