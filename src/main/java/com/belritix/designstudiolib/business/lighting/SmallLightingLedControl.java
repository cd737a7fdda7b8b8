/*
 * Detail control for LED lights, opened from a small tile: the constructor inflates the shared
 * details view holder and wires its callbacks, so user actions go to executeAction with their
 * channel and shorten the display timer, and the timer pauses while the user is interacting.
 * refreshUI and refreshUIControls hand the device, a state holder covering RGB, white, dimming and
 * brightness values, and the LED permissions to that view holder. On non-phone devices
 * createSubView places the panel from a width built from the enabled control groups. Unlike the
 * Hue control it keeps no Hue data to reset on teardown.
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
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.state.DeviceStateEnum;

public class SmallLightingLedControl extends SmallWidgetControl {

    LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();

    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[]{
            DeviceStateEnum.LIGHT,
            DeviceStateEnum.SOCKET,
            DeviceStateEnum.LED,
            DeviceStateEnum.POSITION_PERCENTAGE,
            DeviceStateEnum.VALUE_LED_RED,
            DeviceStateEnum.VALUE_LED_GREEN,
            DeviceStateEnum.VALUE_LED_BLUE,
            DeviceStateEnum.VALUE_LED_RGB,
            DeviceStateEnum.VALUE_LED_COLD_WHITE,
            DeviceStateEnum.VALUE_LED_WARM_WHITE,
            DeviceStateEnum.DIMMING_LED_RED,
            DeviceStateEnum.DIMMING_LED_GREEN,
            DeviceStateEnum.DIMMING_LED_BLUE,
            DeviceStateEnum.COLOR_RGB,
            DeviceStateEnum.BRIGHTNESS
    });

    /**
     * Shared with the Hue control, so both panels use one layout and refresh logic.
     */
    LightingLedDetailsViewHolderImpl viewHolder = new LightingLedDetailsViewHolderImpl();

    public SmallLightingLedControl(Project activity, ScrollViewWithOnScroll scrollParent, SmallWidgetDisp smallWidgetDisp, boolean enableTimer) {
        super(activity, scrollParent, smallWidgetDisp, enableTimer);

        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Actions are dropped while no device is bound, since the device key is needed to
                // send them.
                if (getDevice() == null) return;
                SmallLightingLedControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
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
                // The timer is turned back on only when the tile is not showing lock mode.
                setEnableTimer(!smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater(){
                SmallLightingLedControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long interval){
                SmallLightingLedControl.this.refreshUILater(interval);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return SmallLightingLedControl.this.refreshTimer(delay);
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
        if (customView == null) return;
        // Phones skip positioning.
        if (!activity.isPhoneDevice()){
            // Starts at 61 with an on/off switch, else 11; each later group adds 11 only when
            // something precedes it. Example: switch, RGB and dimmer without white give 61 → 72 →
            // 152 → 163 → 204 → 249; RGB alone gives 11 → 91.
            int leftPos = (actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionHueOnEnabled && actionPermHolder.actionHueOffEnabled) ? 61 : 11;

            if(actionPermHolder.actionValueRGBEnabled || (actionPermHolder.actionValueREnabled && actionPermHolder.actionValueGEnabled && actionPermHolder.actionValueBEnabled)){
                leftPos = leftPos > 11 ? leftPos + 11 : leftPos;
                leftPos += 20 + 60;
            }

            if(actionPermHolder.actionDimmerEnabled) {
                leftPos = leftPos > 11 ? leftPos + 11 : leftPos;
                leftPos += 41;
                // The dimmer takes 22 instead of 45 when a white control follows it.
                leftPos += ((actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled) ? 22 : 45);
            }

            if(actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled){
                leftPos = leftPos > 11 ? leftPos + 11 : leftPos;
                // Both whites add 22+82; one adds 22+41. Example: cold and warm white alone give
                // 11+104 = 115.
                leftPos += 22 + (actionPermHolder.actionValueCWEnabled && actionPermHolder.actionValueWWEnabled ? 41 + 41 : 41);
            }

            Point newPos = getPositionCustom(leftPos);
            customView.setX(newPos.x);
            customView.setY(newPos.y);

            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        // Without a bound device there is nothing to show.
        if (getDevice() == null) return;
        viewHolder.refreshView(activity,getDevice(),stateHolder,actionPermHolder);
    }

    @Override
    protected  void refreshUIControls(){
        if (getDevice() == null) return;
        viewHolder.refreshViewAction(activity,getDevice(),stateHolder,actionPermHolder);
        // Runs after the view holder has updated its action controls.
        super.refreshUIControls();
    }

}
