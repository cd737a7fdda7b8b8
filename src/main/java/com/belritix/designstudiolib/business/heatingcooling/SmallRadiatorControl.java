/*
 * Builds the pop-up control panel for a radiator device shown from a small widget, wired the same
 * way as the other small controls: the details view is inflated from the view holder, and its
 * action and interaction callbacks go back into SmallWidgetControl. createSubView reads the
 * radiator permission flags to decide which control rows are available and sums their heights. It
 * counts the rows already placed so that an 11-pixel gap is added only between rows. Both refresh
 * methods do nothing while no device is bound.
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
import holders.heatingcooling.RadiatorActionPermHolder;

public class SmallRadiatorControl extends SmallWidgetControl {

    // Viewholder
    RadiatorActionPermHolder actionPermHolder = new RadiatorActionPermHolder();
    /**
     * Constructed with no state list, unlike the climatisation control. It is shared with the view
     * holder on every refresh.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
    RadiatorDetailsViewHolderImpl viewHolder = new RadiatorDetailsViewHolderImpl();

    public SmallRadiatorControl(Project project, ScrollViewWithOnScroll parentView, SmallWidgetDisp smallRow, boolean enableTimer) {
        super(project, parentView, smallRow, enableTimer);

        // Inflated with no parent; the position is set later in createSubView.
        customView = LayoutInflater.from(activity).inflate(viewHolder.getLayout_resId(), null, false);
        viewHolder.initView(project, customView);

        // Définition des évènements pour la vue personnalisée
        viewHolder.setListener(new DetailsViewHolder.OnExecuteActionListener() {
            @Override
            public void executeAction(String property, String action, int channel, String propertyArgumentsXml) {

                // With no device bound the action is dropped and the timer is not refreshed.
                if (getDevice() == null) return;

                // Arguments are passed as action, property, propertyArgumentsXml, device key,
                // channel. This differs from the callback's parameter order.
                SmallRadiatorControl.this.executeAction(action, property, propertyArgumentsXml, getDevice().getDevice_key(), channel);

                // Rafraîchissement du timer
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
                // Restores the display timer after an interaction, unless lock mode is shown.
                setEnableTimer(!smallWidget.lockModeDisplayed());
            }

            @Override
            public void refreshUILater() {
                // Must be qualified, or it would call this same anonymous method.
                SmallRadiatorControl.this.refreshUILater();
            }

            @Override
            public void refreshUILater(long time) {
                SmallRadiatorControl.this.refreshUILater(time);
            }

            @Override
            public boolean refreshTimer(int value) {
                return SmallRadiatorControl.this.refreshTimer(value);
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

        // Reads as (Off and On) or Toggle or (LockOff and LockOn).
        boolean canDisplay_onOffControl = actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled || actionPermHolder.actionToggleEnabled || actionPermHolder.actionLockOffEnabled && actionPermHolder.actionLockOnEnabled;
        boolean canDisplay_vaModeControl = actionPermHolder.actionVAModeWarmEnabled || actionPermHolder.actionVAModeCoolEnabled;
        boolean canDisplay_heatModeControl = actionPermHolder.actionHeatModeComfortEnabled || actionPermHolder.actionHeatModeEcoEnabled || actionPermHolder.actionHeatModeFrostEnabled || actionPermHolder.actionHeatModeReducedEnabled || actionPermHolder.actionHeatModeReduced2Enabled || actionPermHolder.actionHeatModeOffEnabled;
        // True only when all six heat modes are allowed, which also makes
        // canDisplay_heatModeControl true.
        boolean canDisplay_allHeatModeControl = actionPermHolder.actionHeatModeComfortEnabled && actionPermHolder.actionHeatModeEcoEnabled && actionPermHolder.actionHeatModeFrostEnabled && actionPermHolder.actionHeatModeReducedEnabled && actionPermHolder.actionHeatModeReduced2Enabled && actionPermHolder.actionHeatModeOffEnabled;
        boolean canDisplay_constTemperaturControl = actionPermHolder.actionConstEnabled || actionPermHolder.actionHAVCConstEnabled;

        // nbLine counts the rows added so far, so each later row adds an 11 gap only when
        // something sits above it.
        int nbLine = 0;
        int heightWidget = 11;

        if (canDisplay_onOffControl) {
            heightWidget += 50;
            ++nbLine;
        }
        if (canDisplay_vaModeControl) {
            if (nbLine > 0) {
                heightWidget += 11;
            }
            heightWidget += 39 + 11;
            ++nbLine;
        }
        if (canDisplay_heatModeControl) {
            if (nbLine > 0) {
                heightWidget += 11;
            }
            heightWidget += 31 + 11;
            ++nbLine;
        }
        // No leading gap: this row only appears after the heat-mode row.
        if (canDisplay_allHeatModeControl) {
            heightWidget += 31 + 11;
            ++nbLine;
        }
        // Constant temperature is the last row, so nbLine is not incremented after it. Example
        // with on/off, heat mode and const: 11 +50 = 61, +11 +42 = 114, +11 +50 = 175.
        if (canDisplay_constTemperaturControl) {
            if (nbLine > 0) {
                heightWidget += 11;
            }
            heightWidget += 39 + 11;
        }

        // getPositionCustom places the panel from the computed height.
        Point position = getPositionCustom(heightWidget);
        customView.setX(position.x);
        customView.setY(position.y);
        customView.setTag("action");
    }

    @Override
    protected void refreshUI() {
        if (getDevice() == null) return;
        viewHolder.refreshView(activity, getDevice(), stateHolder, actionPermHolder);
    }

    @Override
    protected void refreshUIControls() {
        // The view holder's controls are refreshed first, then the base class ones.
        if (getDevice() == null) return;

        // Rafraîchissement de la vue
        viewHolder.refreshViewAction(activity, getDevice(), stateHolder, actionPermHolder);

        // Rafraichissement des autres vues
        super.refreshUIControls();
    }
}
