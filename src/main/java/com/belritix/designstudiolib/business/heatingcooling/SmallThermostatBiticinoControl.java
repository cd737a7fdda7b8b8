/*
 * Builds the pop-up control panel for a Biticino thermostat shown from a small widget. Its
 * construction and callback wiring are the same as in the other small controls. createSubView
 * sizes the panel from two permission-based groups and one state-based group, then adds the gaps
 * between them. Refreshes go through the view holder with the shared state and permission holders,
 * and only while a device is bound.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.view.LayoutInflater;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;
import com.belritix.ui.DetailsViewHolder;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

public class SmallThermostatBiticinoControl extends SmallWidgetControl {

    // Viewholder
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Constructed with no arguments. createSubView reads its heat-mode and function flags
     * directly, so the panel height depends on what it holds when that method runs.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
    ThermostatBiticinoDetailsViewHolderImpl viewHolder = new ThermostatBiticinoDetailsViewHolderImpl();

    public SmallThermostatBiticinoControl(Project project, ScrollViewWithOnScroll parentView, SmallWidgetDisp smallRow, boolean enableTimer) {
        super(project, parentView, smallRow, enableTimer);

        // Inflated with no parent; its position is applied in createSubView.
        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(project, customView);

        // Définition des évènements pour la vue personnalisée
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

                // Actions are dropped while no device is bound. Arguments are then passed as
                // action, property, propertyArgumentsXml, device key, channel.
                if (getDevice() == null) return;

                SmallThermostatBiticinoControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // Rafraîchissement du timer
                refreshTimer(SHORT_DISPLAY_TIMER);
            }
        });
        viewHolder.setUserInteractionListener(new DetailsViewHolder.OnUserInteractionListener() {
            @Override
            public void startInteraction() {
                // Disables the display timer while the user interacts with the panel.
                setEnableTimer(false);
            }
            @Override
            public void stopInteraction() {
                refreshUILater();
                // Re-enables the timer only when the widget is not showing lock mode.
                setEnableTimer(!smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                // Qualified so it calls the outer method rather than recursing into this one.
                SmallThermostatBiticinoControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long time) {
                SmallThermostatBiticinoControl.this.refreshUILater(time);
            }

            @Override
            public boolean refreshTimer(int value) {
                return SmallThermostatBiticinoControl.this.refreshTimer(value);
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

        // Both cool and warm must be allowed; either one alone does not show the group.
        boolean canDisplay_coolWarmModeControl = actionPermHolder.actionCoolModeEnabled && actionPermHolder.actionWarmModeEnabled;
        // The only group chosen by device state rather than by permission.
        boolean canDisplay_heatState = stateHolder.stateHeatModeEnabled || stateHolder.stateFunctionEnabled;
        // Any of the three setpoint-related actions is enough.
        boolean canDisplay_constTemperaturControl = actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled;

        // Example with all three groups: 11 +50 +50 +64+11 = 186, +11 between cool/warm and heat
        // state = 197, +11 before the setpoint = 208.
        int heightWidget = 11;

        if (canDisplay_coolWarmModeControl) {
            heightWidget += 50;
        }
        if (canDisplay_heatState) {
            heightWidget += 50;
        }
        if (canDisplay_constTemperaturControl) {
            heightWidget += 64 + 11;
        }
        // Gaps are added after the groups are counted; no separator views are toggled here, only
        // the height changes.
        if (canDisplay_coolWarmModeControl && canDisplay_heatState) {
            heightWidget += 11;
        }
        if (canDisplay_constTemperaturControl && (canDisplay_coolWarmModeControl || canDisplay_heatState)) {
            heightWidget += 11;
        }

        // getPositionCustom turns the total height into the panel's position.
        Point position = getPositionCustom(heightWidget);
        customView.setX(position.x);
        customView.setY(position.y);
        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        // No redraw without a bound device.
        if (getDevice() == null) return;
        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        // Returns before the base refresh too, so nothing updates without a device.
        if (getDevice() == null) return;

        // Rafraîchissement de la vue
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

        // Rafraichissement des autres vues
        super.refreshUIControls();
    }
}
