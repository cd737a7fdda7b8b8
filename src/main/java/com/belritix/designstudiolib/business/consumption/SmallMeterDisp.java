/*
 * Draws the small tile for a meter device from a ConsumptionStateHolder: a main value, a sub label
 * naming the tariff period, and an icon for energy-manager or page-bearing devices. refreshUI
 * chooses between error mode and normal display, picks the sub label and its color from the tariff
 * period, then lets the base class finish. The tile has no action permissions and initOneState
 * does nothing, so every value shown is read from the holder.
 */
package com.belritix.designstudiolib.business.consumption;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.consumption.ConsumptionStateHolder;

import model.consumption.teleinfo.PeriodeTarifaireEnum;
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

public class SmallMeterDisp extends SmallWidgetDisp {

    /**
     * Holder returned by getStateHolder and read by refreshUI.
     */
    ConsumptionStateHolder stateHolder = new ConsumptionStateHolder();

    public SmallMeterDisp(Project activity, DeviceDescriptor deviceDescriptor, WidgetDescriptor wdesc, boolean isPageStatic) {
        super(activity, deviceDescriptor, wdesc, isPageStatic);

        // inflate view
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        // Called by hand because the layout is inflated in code; the views above must be bound
        // first.
        onFinishInflate();
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor stateDescriptor) {
        // never refresh ui here !!!
        // it will override the work of stateManagement and will break the widget behavior
        // if values (main and sub) has to be set, they should be set through stateHolder directly
        // if the state should activate some behavior, it should use custom observerManagement and update method
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    /**
     * Needs a bound device, since getDevice() is dereferenced without a check. Error means the
     * holder is initialised yet has neither value and the device has no page CLSID, so before
     * initialisation the tile is never in error.
     */
    @Override
    protected void refreshUI() {
        // state values
        boolean isError = stateHolder.inited &&
                stateHolder.mainValue == null &&
                stateHolder.subValue == null &&
                getDevice().getPageCLSID() == null;

        String mainLabel = stateHolder.mainValue;
        String subLabel = stateHolder.subValue;

        // state icon
        int stateIcon = 0;

        // Définition de l'état des gestionnaire d'énergie
        if (getDevice().getDevc_clsid().equals(DeviceTypeEnum.GESTIONNAIRE_ENERGIE)) {
            // An energy manager is never shown in error and gets its own icon, even with no
            // values.
            isError = false;
            stateIcon = DeviceTypeDisplayEnum.GESTIONNAIRE_ENERGIE.getResIdDeft();
        }

        // Définition de l'icone des écrans.
        if (getDevice().getPageCLSID() != null) {
            // A page CLSID replaces the icon with the audio/video one, even for an energy manager.
            stateIcon = DeviceTypeDisplayEnum.AUDIOVIDEO_UNIVERSEL.getResIdDeft();
        }

        // Définition de la couleur de la période tarifaire
        int periodColor = R.color.material_blue_500;
        // Maps the tariff period to a sub label and its color: blue, white and red days keep their
        // color on the off-peak or peak label, the other named periods use green, and
        // TOUTES_HEURES clears the sub label so only the main value shows. With no period, or an
        // unlisted one, the color is green and the holder's subValue is kept.
        if (stateHolder.periodeTarifaire != null) {
            switch (stateHolder.periodeTarifaire) {
                case TOUTES_HEURES:
                    subLabel = null;
                    periodColor = R.color.dd_2017_theme_green;
                    break;
                case HEURES_CREUSES:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", context);
                    periodColor = R.color.dd_2017_theme_green;
                    break;
                case HEURES_PLEINES:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", context);
                    periodColor = R.color.dd_2017_theme_green;
                    break;
                case HEURES_NORMALES:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-NORMALES}", context);
                    periodColor = R.color.dd_2017_theme_green;
                    break;
                case POINTE_MOBILE:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-POINTE-MOBILE}", context);
                    periodColor = R.color.dd_2017_theme_green;
                    break;
                case HEURES_CREUSES_JOURS_BLEUS:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", context);
                    periodColor = R.color.material_blue_500;
                    break;
                case HEURES_PLEINES_JOURS_BLEUS:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", context);
                    periodColor = R.color.material_blue_500;
                    break;
                case HEURES_CREUSES_JOURS_BLANCS:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", context);
                    periodColor = R.color.white;
                    break;
                case HEURES_PLEINES_JOURS_BLANCS:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", context);
                    periodColor = R.color.white;
                    break;
                case HEURES_CREUSES_JOURS_ROUGES:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", context);
                    periodColor = R.color.material_red_500;
                    break;
                case HEURES_PLEINES_JOURS_ROUGES:
                    subLabel = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", context);
                    periodColor = R.color.material_red_500;
                    break;
                default:
                    periodColor = R.color.dd_2017_theme_green;
                    break;
            }
        }
        else {
            periodColor = R.color.dd_2017_theme_green;
        }

        // activation du bouton
        if (isError) {
            rlStateLabelContainer.setVisibility(View.GONE);
            rlStateIconContainer.setVisibility(View.GONE);
            setErrorMode();
        }
        else {
            if (hasError()) {
                setNormalMode();
            }

            // Update icone
            if (stateIcon > 0) {
                ivWidgetState.setImageResource(stateIcon);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            }
            else {
                rlStateIconContainer.setVisibility(View.GONE);
            }

            // Mise a jour des labels
            if (mainLabel == null && subLabel != null) {
                mainLabel = subLabel;
                subLabel = null;
            }

            if (mainLabel != null) {
                rlStateLabelContainer.setVisibility(View.VISIBLE);
                tvWidgetMainStateLabel.setText(mainLabel);
                if (subLabel != null) {
                    tvWidgetSubStateLabel.setVisibility(View.VISIBLE);
                    tvWidgetSubStateLabel.setText(subLabel);
                    // Resolves the color resource chosen in the tariff switch above.
                    tvWidgetSubStateLabel.setTextColor(context.getResources().getColor(periodColor));
                }
                else {
                    tvWidgetSubStateLabel.setVisibility(View.GONE);
                }
            }
            else {
                rlStateLabelContainer.setVisibility(View.GONE);
            }
        }

        // end
        super.refreshUI();
    }

}
