/*
 * Draws the small tile for a radiator by reusing the thermostat tile and overriding its permission
 * holder and its state drawing. refreshUI decides from state and permission flags whether the
 * device can be shown at all. If not, it hides the icon and label and switches to error mode.
 * Otherwise it picks an on, off or default radiator icon and shows the comfort temperature as the
 * main label. It then defers to the parent's refreshUI.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.view.View;

import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.heatingcooling.RadiatorActionPermHolder;

public class SmallRadiatorDisp extends SmallThermostatDisp {

    /**
     * This radiator-specific holder is the one getActionPermHolder returns and the one refreshUI
     * reads.
     */
    protected RadiatorActionPermHolder actionPermHolder = new RadiatorActionPermHolder();

    public SmallRadiatorDisp(Project project, DeviceDescriptor device, WidgetDescriptor widgetDescriptor, boolean isPageStatic) {
        super(project, device, widgetDescriptor, isPageStatic);
    }

    /*************************************************************************************************/
    /** Gestion de l'UI **/
    /*************************************************************************************************/
    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void refreshUI() {
        // Récupération d'informations
        int resId = 0;
        String mainLabel = null;
        // True before the state holder is inited, or when any listed state or radiator action is
        // available. Only an inited holder with none of them leads to error mode.
        boolean processState = !stateHolder.inited || stateHolder.isOn != null || stateHolder.stateConfConsTempEnabled || stateHolder.stateHeatModeEnabled || actionPermHolder != null && (actionPermHolder.actionToggleEnabled || actionPermHolder.actionOnEnabled || actionPermHolder.actionOffEnabled || actionPermHolder.actionLockOnEnabled || actionPermHolder.actionLockOffEnabled || actionPermHolder.actionConstEnabled || actionPermHolder.actionHeatModeComfortEnabled || actionPermHolder.actionHeatModeEcoEnabled || actionPermHolder.actionHeatModeFrostEnabled || actionPermHolder.actionHeatModeReducedEnabled || actionPermHolder.actionHeatModeReduced2Enabled || actionPermHolder.actionHeatModeOffEnabled);

        // Rafraichissement de l'état
        if (stateHolder.isOn != null) {
            // A known state picks the on or off icon; an unknown (null) state falls back to the
            // default radiator icon.
            if (stateHolder.isOn) {
                resId = DeviceTypeDisplayEnum.RADIATEUR.getResIdOnOpened();
            } else {
                resId = DeviceTypeDisplayEnum.RADIATEUR.getResIdOffClosed();
            }
        } else {
            resId = DeviceTypeDisplayEnum.RADIATEUR.getResIdDeft();
        }

        // Rafraichissement des labels
        if (stateHolder.confortTemperature != null) {
            // The rounded comfort temperature followed by its unit, or with no suffix when the
            // unit is null. The label stays null when no comfort temperature is known.
            mainLabel = StringHelper.round(stateHolder.confortTemperature.floatValue()) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "");
        }

        // Mise à jour de l'affichage pour l'erreur
        if (!processState) {
            // Masque le conteneur pour l'affichage de l'état
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);

            // Affichage de l'information d'erreur
            setErrorMode();

        } else {
            // Normal mode is restored only when coming out of error.
            if (hasError()) setNormalMode();

            // Rafraichissement de l'état
            if (resId > 0) {
                // Mise à jour de l'image d'état
                ivWidgetState.setImageResource(resId);

                // Shown only for a non-zero resource id.
                rlStateIconContainer.setVisibility(View.VISIBLE);
            } else {
                // Masque le conteneur pour l'affichage de l'état
                rlStateIconContainer.setVisibility(View.GONE);
            }

            // Rafraichissement des labels
            if (mainLabel != null) {
                // Mise à jour de la description d'état
                rlStateLabelContainer.setVisibility(View.VISIBLE);
                tvWidgetMainStateLabel.setText(mainLabel);
                // Only the main label is used for radiators.
                tvWidgetSubStateLabel.setVisibility(View.GONE);
            } else {
                // Masque le conteneur pour l'affichage du label
                rlStateLabelContainer.setVisibility(View.GONE);
            }
        }
        // Called last, in both the error and the normal branch, after the local widgets are set.
        super.refreshUI();
    }
}
