/*
 * Builds the pop-up control panel for a climatisation device shown from a small widget. The
 * constructor inflates the details layout named by the view holder and routes the view's action
 * and interaction callbacks back into the SmallWidgetControl base. createSubView derives which
 * control groups are available from the action permission flags, shows the separators between them
 * and sums a pixel height that decides where the panel is placed. Refreshes hand the same state
 * and permission holders to the view holder, and only while a device is bound.
 */
package com.belritix.designstudiolib.business.heatingcooling;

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
import holders.heatingcooling.ClimatisationActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import model.state.DeviceStateEnum;

public class SmallClimatisationControl extends SmallWidgetControl {

    // Viewholder
    ClimatisationActionPermHolder actionPermHolder = new ClimatisationActionPermHolder();
    /**
     * Constructed with the device states this control reads. The same instance is passed, together
     * with actionPermHolder, to the view holder on every refresh.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder(DeviceStateEnum.STARTED, DeviceStateEnum.CLIM_MODE, DeviceStateEnum.TEMPERATURE, DeviceStateEnum.COMFORT_CONS_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.CURRENT_SPEED, DeviceStateEnum.CURRENT_SPEED_2, DeviceStateEnum.FAN_SPEED, DeviceStateEnum.LOUVER_POSITION, DeviceStateEnum.BATTERY);
    /**
     * Supplies the layout resource id, builds the view's contents and receives both listeners set
     * in the constructor.
     */
    ClimatisationDetailsViewHolderImpl viewHolder = new ClimatisationDetailsViewHolderImpl();

    public SmallClimatisationControl(Project project, ScrollViewWithOnScroll parentView, SmallWidgetDisp smallRow, boolean enableTimer) {
        super(project, parentView, smallRow, enableTimer);

        // Inflated with no parent and attachToRoot false, so the view gets no parent layout params
        // here; createSubView places it with setX and setY.
        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(project, customView);

        // Définition des évènements pour la vue personnalisée
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

                // The device key is read from the bound device, so with no device the action is
                // dropped and the display timer is left unchanged.
                if (getDevice() == null) return;

                // Arguments are passed as action, property, propertyArgumentsXml, device key,
                // channel. This is not the callback's own parameter order, so keep the two in step
                // when editing either side.
                SmallClimatisationControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // Rafraîchissement du timer
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // Suspends the base display timer for the whole user interaction.
                setEnableTimer(false);
            }
            @Override
            public void stopInteraction() {
                refreshUILater();
                // Schedules a refresh, then turns the timer back on unless the widget is showing
                // its lock mode.
                setEnableTimer(!smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                // The qualified call is required: unqualified, the name would resolve to this
                // anonymous method and recurse without end.
                SmallClimatisationControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long time) {
                SmallClimatisationControl.this.refreshUILater(time);
            }

            @Override
            public boolean refreshTimer(int value) {
                return SmallClimatisationControl.this.refreshTimer(value);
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

        // && binds tighter than ||, so on/off shows when both Off and On are allowed, when Toggle
        // alone is, or when the ZWave off mode is, a flag that also counts toward the mode group.
        boolean canDisplay_onOffControl = actionPermHolder.actionOffEnable && actionPermHolder.actionOnEnable || actionPermHolder.actionToggleEnable || actionPermHolder.actionCMZWaveOffEnable;
        boolean canDisplay_fanSpeedControl = actionPermHolder.actionFS3Speed0Enabled || actionPermHolder.actionFS3Speed1Enabled || actionPermHolder.actionFS3Speed2Enabled || actionPermHolder.actionFS3SpeedLowEnabled || actionPermHolder.actionFS3SpeedMediumEnabled || actionPermHolder.actionFS3SpeedHighEnabled
                || actionPermHolder.actionFS2Speed0Enabled || actionPermHolder.actionFS2Speed2Enabled || actionPermHolder.actionFS2SpeedLowEnabled || actionPermHolder.actionFS2SpeedHighEnabled
                || actionPermHolder.actionFS4SpeedAutoEnabled || actionPermHolder.actionFS4SpeedLowEnabled || actionPermHolder.actionFS4SpeedMediumEnabled || actionPermHolder.actionFS4SpeedHighEnabled;
        boolean canDisplay_louverControl = actionPermHolder.actionLouverPositionHorizontalEnabled || actionPermHolder.actionLouverPositionVerticalEnabled || actionPermHolder.actionLouverPositionAutoEnabled
                || actionPermHolder.actionLouverPosition30Enabled || actionPermHolder.actionLouverPosition45Enabled || actionPermHolder.actionLouverPosition60Enabled;
        boolean canDisplay_climModeControl = actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMHeatEnable || actionPermHolder.actionCMCoolEnable || actionPermHolder.actionCMFanEnable || actionPermHolder.actionCMDryEnable
                || actionPermHolder.actionCMZWaveOffEnable || actionPermHolder.actionCMZWaveCoolEnable || actionPermHolder.actionCMZWaveAutoEnable || actionPermHolder.actionCMZWaveHeatEnable || actionPermHolder.actionCMZWaveDryEnable || actionPermHolder.actionCMZWaveFanEnable || actionPermHolder.actionCSMCoolEnable || actionPermHolder.actionCSMHeatEnabled;
        // Const low and high must both be allowed, or the single constant value.
        boolean canDisplay_constTemperautreControl = (actionPermHolder.actionClimConstLowEnabled && actionPermHolder.actionClimConstHighEnabled) || actionPermHolder.actionConstValueEnable;
        // Whenever this is true the constant-temperature group is true as well, because it needs
        // the same low and high flags.
        boolean canDisplay_heatAutoConstControl = actionPermHolder.actionClimConstLowEnabled && actionPermHolder.actionClimConstHighEnabled && (actionPermHolder.actionCMAutoEnable || actionPermHolder.actionCMZWaveAutoEnable);

        // Base padding. Example with only on/off and fan speed: 11, +50 for on/off = 61, +11 for
        // separator 0 = 72, +31+11 for fan = 114, and fan adds no separator since no group follows
        // it.
        int heightWidget = 11;

        if (canDisplay_onOffControl) {
            heightWidget += 50;
            if (canDisplay_fanSpeedControl || canDisplay_louverControl || canDisplay_climModeControl || canDisplay_constTemperautreControl) {
                // A separator appears only when a later group is shown. This method only ever
                // makes separators visible and never hides them.
                if (viewHolder.vSeparator0 != null) {
                    viewHolder.vSeparator0.setVisibility(View.VISIBLE);
                }
                // The 11 is counted even when the separator view is missing from the layout, so
                // the height does not depend on the layout.
                heightWidget += 11;
            }
        }
        if (canDisplay_fanSpeedControl) {
            heightWidget += 31 + 11;
            if (canDisplay_louverControl || canDisplay_climModeControl || canDisplay_constTemperautreControl) {
                if (viewHolder.vSeparator1 != null) {
                    viewHolder.vSeparator1.setVisibility(View.VISIBLE);
                }
                heightWidget += 11;
            }
        }
        if (canDisplay_louverControl) {
            heightWidget += 39 + 11;
            if (canDisplay_climModeControl || canDisplay_constTemperautreControl) {
                if (viewHolder.vSeparator2 != null) {
                    viewHolder.vSeparator2.setVisibility(View.VISIBLE);
                }
                heightWidget += 11;
            }
        }
        if (canDisplay_climModeControl) {
            heightWidget += 31 + 11;
            if (canDisplay_constTemperautreControl) {
                if (viewHolder.vSeparator3 != null) {
                    viewHolder.vSeparator3.setVisibility(View.VISIBLE);
                }
                heightWidget += 11;
            }
        }
        if (canDisplay_constTemperautreControl) {
            heightWidget += 39 + 11;
        }
        if (canDisplay_heatAutoConstControl) {
            // Added with no separator of its own.
            heightWidget += 50;
        }

        // The summed height goes to getPositionCustom, and the returned point becomes the view's
        // absolute position.
        Point position = getPositionCustom(heightWidget);
        customView.setX(position.x);
        customView.setY(position.y);
        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        if (getDevice() == null) return;
        // Redraws the view from the current state and permission holders.
        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        // Nothing is refreshed, including the base controls, while no device is bound.
        if (getDevice() == null) return;

        // Rafraîchissement de la vue
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

        // Rafraichissement des autres vues
        super.refreshUIControls();
    }
}
