/*
 * Detail control for a Hue light, opened from a small tile: the constructor inflates the view
 * holder's layout and wires its callbacks, so user actions go to executeAction with their channel
 * and shorten the display timer, and the timer pauses while the user is interacting. refreshUI and
 * refreshUIControls pass the device, stateHolder and actionPermHolder to the same view holder. On
 * non-phone devices createSubView places the panel from a width summed over the enabled controls.
 * destroyView clears the Hue data and loader before the base teardown.
 */
package com.belritix.designstudiolib.business.lighting;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import data.lighting.philipshue.PhilipsHueData;
import data.lighting.philipshue.PhilipsHueDataLoader;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.state.DeviceStateEnum;

public class SmallLightingHueControl extends SmallWidgetControl {

    LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();

    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[]{
            DeviceStateEnum.LIGHT,
            DeviceStateEnum.COLOR_RGB,
            DeviceStateEnum.BRIGHTNESS
    });

    /**
     * The same details view holder class is used by the LED control, so Hue and LED panels share
     * one layout and refresh logic.
     */
    LightingLedDetailsViewHolderImpl viewHolder = new LightingLedDetailsViewHolderImpl();

    public SmallLightingHueControl(Project activity, ScrollViewWithOnScroll scrollParent, SmallWidgetDisp smallWidgetDisp, boolean enableTimer) {
        super(activity, scrollParent, smallWidgetDisp, enableTimer);

        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(activity, customView);
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {
                // Actions are dropped while no device is bound, since the device key is needed to
                // send them.
                if (getDevice() == null) return;
                SmallLightingHueControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);
                // Shortens the time the panel stays shown after an action.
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
                SmallLightingHueControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long interval){
                SmallLightingHueControl.this.refreshUILater(interval);
            }

            @Override
            public boolean refreshTimer(int delay) {
                return SmallLightingHueControl.this.refreshTimer(delay);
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
        // Phones skip positioning. The value passed to getPositionCustom grows with each enabled
        // control group: for example on/off, RGB and brightness give 61+61+21+70+97 = 310.
        if (!activity.isPhoneDevice()){
            int left = 61;
            if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionHueOnEnabled && actionPermHolder.actionHueOffEnabled)) {
                left += 61;
            }
            if(actionPermHolder.actionHueCTEnabled || actionPermHolder.actionHueRGBEnabled){
                left += 21;
            }

            if(actionPermHolder.actionHueCTEnabled){
                left += 40;
            }
            if(actionPermHolder.actionHueRGBEnabled){
                left += 50 + 20;
            }
            if(actionPermHolder.actionHueBrightnessEnabled){
                left += 11 + 41 + 45;
            }

            Point newPos = getPositionCustom(left);
            customView.setX(newPos.x);
            customView.setY(newPos.y);

            customView.setTag("action");
        }
    }

    @Override
    public void destroyView() {
        // Both resets are static calls, so cached Hue data does not outlive this panel.
        PhilipsHueData.reset();
        PhilipsHueDataLoader.reset();
        super.destroyView();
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
