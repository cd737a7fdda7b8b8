/*
 * Builds the detail panel for a meter device on top of a small widget, with its layout and rows
 * coming from ConsumptionDetailsViewHolderImpl and its values from a ConsumptionStateHolder.
 * Actions raised in the panel are sent with the device key and reset the display timer, and user
 * interaction turns the timer off until it ends. createSubView sizes and positions the panel from
 * whichever holder values are present, while refreshUI and refreshUIControls hand the same holder
 * to the view holder.
 */
package com.belritix.designstudiolib.business.consumption;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.consumption.ConsumptionStateHolder;

public class SmallMeterControl extends SmallWidgetControl {

    /**
     * A single holder, read by createSubView, refreshUI and refreshUIControls and passed to the
     * view holder.
     */
    ConsumptionStateHolder stateHolder = new ConsumptionStateHolder();
    ConsumptionDetailsViewHolderImpl viewHolder = new ConsumptionDetailsViewHolderImpl();

    /**
     * Constructor
     * @param activity The current instance of project inherits
     * @param mRoomScrollView The scroll view used to scroll the widgets (control)
     * @param smallWidget
     * @param enableTimer
     */
    public SmallMeterControl(Project activity, ScrollViewWithOnScroll mRoomScrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(activity, mRoomScrollView, smallWidget, enableTimer);

        // init subView
        customView = LayoutInflater.from(this.activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Actions are ignored when no device is bound, since the call needs the device
                // key.
                if (getDevice() == null) {
                    return;
                }

                SmallMeterControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // reset timer
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // The timer is off while the user interacts, so it cannot fire mid-interaction.
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                // When interaction ends the timer is turned back on, unless the widget is showing
                // its lock mode.
                setEnableTimer(!SmallMeterControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallMeterControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long delay) {
                SmallMeterControl.this.refreshUILater(delay);
            }

            @Override
            public boolean refreshTimer(int nbSeconds) {
                return SmallMeterControl.this.refreshTimer(nbSeconds);
            }
        });
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected void createSubView() {
        if (customView == null) {
            return;
        }

        // Accumulates the height passed to getPositionCustom: 78 for the main row, 67 for each
        // other row and 11 for each separator; for example, a main value plus periodeTarifaire
        // alone gives 78 + 11 + 67 = 156.
        int nbRows = 0;

        // mainValue
        if (stateHolder.mainValue != null) {
            // add 1 row
            nbRows += 78;

            // add separator if necessary
            if (stateHolder.intensiteSouscrite != null || stateHolder.optionTarifaire != null || stateHolder.periodeTarifaire != null) {
                // A separator after a row is counted and shown only when a later row exists, so no
                // trailing separator appears.
                nbRows += 11;

                if (viewHolder.vSeparator0 != null) {
                    viewHolder.vSeparator0.setVisibility(View.VISIBLE);
                }
            }
        }
        else {
            // With no main value, a single 11 is still added.
            nbRows += 11;
        }

        // intensiteSouscrite
        if (stateHolder.intensiteSouscrite != null) {
            nbRows += 67;

            if (stateHolder.optionTarifaire != null || stateHolder.periodeTarifaire != null) {
                nbRows += 11;

                if (viewHolder.vSeparator1 != null) {
                    viewHolder.vSeparator1.setVisibility(View.VISIBLE);
                }
            }
        }

        // optionTarifaire
        if (stateHolder.optionTarifaire != null) {
            nbRows += 67;

            if (stateHolder.periodeTarifaire != null) {
                nbRows += 11;

                if (viewHolder.vSeparator2 != null) {
                    viewHolder.vSeparator2.setVisibility(View.VISIBLE);
                }
            }
        }

        // periodeTarifaire
        if (stateHolder.periodeTarifaire != null) {
            nbRows += 67;
        }

        // The panel is placed at the point getPositionCustom returns for that height and tagged
        // "action".
        Point nextPos = getPositionCustom(nbRows);

        // set subView position
        this.customView.setX(nextPos.x);
        this.customView.setY(nextPos.y);

        // set view tag
        this.customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        // Nothing is drawn without a device; otherwise the view holder renders from stateHolder.
        if (getDevice() == null) {
            return;
        }

        viewHolder.refreshView(activity, getDevice(), stateHolder, null);
    }

    @Override
    protected void refreshUIControls() {
        if (getDevice() == null) {
            return;
        }

        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, null);
        // The base controls refresh runs only when a device is bound, after the holder's action
        // views.
        super.refreshUIControls();
    }

}
