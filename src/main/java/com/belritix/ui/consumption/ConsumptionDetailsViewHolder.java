/*
 * Fills the detail rows of a power-consumption device: current value, subscribed intensity, tariff
 * option and current tariff period. refreshViewAction sets the four row titles and shows or hides
 * each row depending on whether the matching field of the state holder is null. refreshView writes
 * the values themselves and gives the tariff period a text colour. Both return early until
 * isViewInited is true, and refreshView also does nothing while isInteractionStarted is set.
 */
package com.belritix.ui.consumption;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.consumption.ConsumptionStateHolder;

import model.device.IDeviceDescriptor;

/**
 * Base ViewHolder pour les vues détails des consommations.
 */
public abstract class ConsumptionDetailsViewHolder extends DetailsViewHolder<ConsumptionStateHolder, ActionPermHolder> {

    private final boolean isSmartApp;
    public TextView tvTitleConso;
    public TextView tvConso;
    public TextView tvTitleIntensiteSouscrite;
    public TextView tvIntensiteSouscrite;
    public TextView tvTitleOptionTarifaire;
    public TextView tvOptionTarifaire;
    public TextView tvTitlePeriodeTarifaire;
    public TextView tvPeriodeTarifaire;
    public View vgContainerConso;
    public View vgContainerIntensiteSouscrite;
    public View vgContainerOptionTarifaire;
    public View vgContainerPeriodeTarifaire;
    public View vSeparator0;
    public View vSeparator1;
    public View vSeparator2;

    public ConsumptionDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Writes values only; titles and visibility are left to refreshViewAction. A null option or
     * period leaves the matching text view unchanged, so it keeps whatever it showed before.
     */
    @Override
    public void refreshView(Context ctx, IDeviceDescriptor deviceDescriptor, ConsumptionStateHolder deviceStateHolder, ActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        // While isInteractionStarted is true no value is written, so displayed values are not
        // replaced during an interaction.
        if (isInteractionStarted) {
            return;
        }

        tvConso.setText(deviceStateHolder.mainValue);
        // The unit is appended with no space only when set, e.g. intensity 30 with unit "A" gives
        // "30A". A null intensity becomes the text "null" through String.valueOf, but
        // refreshViewAction hides that row in that case.
        tvIntensiteSouscrite.setText(String.valueOf(deviceStateHolder.intensiteSouscrite) + (deviceStateHolder.intensiteSouscriteUnit != null ? deviceStateHolder.intensiteSouscriteUnit : ""));

        // BASE, EJP and TEMPO are shown as fixed text; only HEURES_CREUSES uses a localized label,
        // the same one used below for the off-peak periods. A value outside these cases leaves the
        // text as it was.
        if (deviceStateHolder.optionTarifaire != null) {
            switch (deviceStateHolder.optionTarifaire) {
                case BASE:
                    tvOptionTarifaire.setText("BASE");
                    break;
                case HEURES_CREUSES:
                    tvOptionTarifaire.setText(LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", ctx));
                    break;
                case EJP:
                    tvOptionTarifaire.setText("EJP");
                    break;
                case TEMPO:
                    tvOptionTarifaire.setText("TEMPO");
                    break;
            }
        }

        if (deviceStateHolder.periodeTarifaire != null) {
            String periodeTarifaireText = null;
            // White is the default; only the blue-day and red-day periods change it, and the
            // white-day cases set white again explicitly, so they look the same as the periods
            // without a day colour.
            int color = R.color.white;
            switch (deviceStateHolder.periodeTarifaire) {
                case TOUTES_HEURES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-TOUTES-HEURES}", ctx);
                    break;
                case HEURES_CREUSES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", ctx);
                    break;
                case HEURES_PLEINES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", ctx);
                    break;
                case HEURES_NORMALES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-NORMALES}", ctx);
                    break;
                case POINTE_MOBILE:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-POINTE-MOBILE}", ctx);
                    break;

                // The day-coloured periods reuse the plain off-peak and peak labels, so the day
                // type is shown by the text colour alone, e.g. HEURES_PLEINES_JOURS_ROUGES shows
                // the peak label in material_red_500.
                case HEURES_CREUSES_JOURS_BLEUS:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", ctx);
                    color = R.color.material_blue_500;
                    break;
                case HEURES_PLEINES_JOURS_BLEUS:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", ctx);
                    color = R.color.material_blue_500;
                    break;
                case HEURES_CREUSES_JOURS_BLANCS:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", ctx);
                    color = R.color.white;
                    break;
                case HEURES_PLEINES_JOURS_BLANCS:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", ctx);
                    color = R.color.white;
                    break;
                case HEURES_CREUSES_JOURS_ROUGES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-CREUSES}", ctx);
                    color = R.color.material_red_500;
                    break;
                case HEURES_PLEINES_JOURS_ROUGES:
                    periodeTarifaireText = LocaleManager.getLocalizedString("{CLSID-LBL-PERIODE-TARIFAIRE-HEURES-PLEINES}", ctx);
                    color = R.color.material_red_500;
                    break;
            }

            // If the period matched no case, the text is set to null and the colour stays white.
            tvPeriodeTarifaire.setText(periodeTarifaireText);
            // color holds a colour resource id, so ContextCompat.getColor resolves it to the
            // actual colour value before it is applied.
            tvPeriodeTarifaire.setTextColor(ContextCompat.getColor(ctx, color));
        }
    }

    /**
     * Sets titles and visibility but writes no values and does not check isInteractionStarted.
     * GONE rather than INVISIBLE removes a hidden row from the layout, so the remaining rows close
     * up.
     */
    @Override
    public void refreshViewAction(Context ctx, IDeviceDescriptor deviceDescriptor, ConsumptionStateHolder deviceStateHolder, ActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        // Labels
        tvTitleConso.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ACTIVE}", ctx));
        tvTitleIntensiteSouscrite.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SUBSCRIBED-INTENSITY}", ctx));
        tvTitleOptionTarifaire.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OPTION-TARIF}", ctx));
        tvTitlePeriodeTarifaire.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CURRENT-TARIF-PERIOD}", ctx));

        // Visibilité
        if (deviceStateHolder.mainValue != null) {
            tvTitleConso.setVisibility(View.VISIBLE);
            vgContainerConso.setVisibility(View.VISIBLE);
        } else {
            tvTitleConso.setVisibility(View.GONE);
            vgContainerConso.setVisibility(View.GONE);
        }

        // The null check on each field is the only rule for its row: a row appears as soon as its
        // field is set, even if refreshView has not written its value yet.
        if (deviceStateHolder.intensiteSouscrite != null) {
            tvTitleIntensiteSouscrite.setVisibility(View.VISIBLE);
            vgContainerIntensiteSouscrite.setVisibility(View.VISIBLE);
        } else {
            tvTitleIntensiteSouscrite.setVisibility(View.GONE);
            vgContainerIntensiteSouscrite.setVisibility(View.GONE);
        }

        if (deviceStateHolder.optionTarifaire != null) {
            tvTitleOptionTarifaire.setVisibility(View.VISIBLE);
            vgContainerOptionTarifaire.setVisibility(View.VISIBLE);
        } else {
            tvTitleOptionTarifaire.setVisibility(View.GONE);
            vgContainerOptionTarifaire.setVisibility(View.GONE);
        }

        if (deviceStateHolder.periodeTarifaire != null) {
            tvTitlePeriodeTarifaire.setVisibility(View.VISIBLE);
            vgContainerPeriodeTarifaire.setVisibility(View.VISIBLE);
        } else {
            tvTitlePeriodeTarifaire.setVisibility(View.GONE);
            vgContainerPeriodeTarifaire.setVisibility(View.GONE);
        }
    }
}
