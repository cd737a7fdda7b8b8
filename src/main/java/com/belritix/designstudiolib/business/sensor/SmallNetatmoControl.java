/*
 * Shows the details panel of a Netatmo sensor device as a custom view placed by the base control.
 * The constructor inflates the layout supplied by NetatmoDetailsViewHolderImpl, and the holder's
 * listeners route actions and user interaction back into this control. refreshUI and
 * refreshUIControls pass the current device and the SensorNetatmoStateHolder to the holder.
 * createSubView works out the panel height from the states that holder marks as enabled.
 */
package com.belritix.designstudiolib.business.sensor;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.sensor.SensorNetatmoStateHolder;

import model.device.DeviceTypeEnum;

public class SmallNetatmoControl extends SmallWidgetControl {


    SensorNetatmoStateHolder stateHolder;

    NetatmoDetailsViewHolderImpl viewHolder;

    public SmallNetatmoControl(Project activity, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(activity, scrollView, smallWidget, enableTimer);


        stateHolder = new SensorNetatmoStateHolder();
        viewHolder = new NetatmoDetailsViewHolderImpl();

        // Inflated with no parent, so the holder can bind its views before createSubView places
        // the panel.
        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);


        // Actions are dropped while no device is attached. Property and action are swapped when
        // forwarded, because the outer executeAction takes the action first, and the short display
        // timer is then restarted.
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                if (getDevice() == null)
                    return;
                SmallNetatmoControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });

        // The display timer is paused while the user interacts; when the interaction ends it is
        // re-enabled only if the widget is not showing its lock mode.
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                setEnableTimer(false);
            }

            @Override
            public void stopInteraction() {
                refreshUILater();
                setEnableTimer(!SmallNetatmoControl.this.smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                SmallNetatmoControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long millisec) {
                SmallNetatmoControl.this.refreshUILater(millisec);
            }

            @Override
            public boolean refreshTimer(int modeValue) {
                return SmallNetatmoControl.this.refreshTimer(modeValue);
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
        // y adds 50 for each enabled block plus 11 between blocks, starting from 61 when humidity
        // is on and from 11 otherwise. For example, humidity with CO2 gives 61 + 11 + 50 = 122,
        // and noise alone gives 11 + 50 = 61.
        if (null != customView) {
            int nbView = 0;

            int y = 0;
            if (stateHolder.stateHumidityEnabled) {
                nbView++;
                y = 61;
            } else {
                y = 11;
            }
            if (stateHolder.stateNoiseEnabled) {
                if (nbView > 0) {
                    y += 11;
                }
                nbView++;
                y += 50;
            }
            if (stateHolder.statePressureEnabled) {
                if (nbView > 0) {
                    y += 11;
                }
                nbView++;
                y += 50;
            }
            if (stateHolder.stateCo2Enabled) {
                if (nbView > 0) {
                    y += 11;
                }
                nbView++;
                y += 50;
            }
            // The temperature block counts only for the two Netatmo device classes, so any other
            // device class leaves it out even when it is enabled.
            if (stateHolder.stateTemperatureEnabled &&
                    getDevice() != null &&
                    (getDevice().getDevc_clsid() == DeviceTypeEnum.CENTRALE_NETATMO ||
                            getDevice().getDevc_clsid() == DeviceTypeEnum.MODULE_NETATMO)) {
                if (nbView > 0) {
                    y += 11;
                }
                nbView++;
                y += 50;
            }
            // The health index block also needs a value, and as the last block it does not
            // increase nbView.
            if (stateHolder.stateHealthIndexEnabled && stateHolder.healthIndex != null) {
                if (nbView > 0){
                    y += 11;
                }
                y += 50;
            }

            // The computed y is passed to getPositionCustom, whose point sets the panel's x and y.
            Point p = getPositionCustom(y);

            customView.setX(p.x);
            customView.setY(p.y);

            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        // Without a device there is nothing to render, so both refresh methods return early.
        if (getDevice() == null)
            return;
        viewHolder.refreshView(activity, getDevice(), stateHolder, null);
    }

    @Override
    protected void refreshUIControls() {

        if (getDevice() == null)
            return;

        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, null);

        super.refreshUIControls();
    }


}
