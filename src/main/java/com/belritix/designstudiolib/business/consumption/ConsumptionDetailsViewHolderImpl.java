/*
 * Looks up the consumption detail views from a root view and assigns them to the fields of the
 * ConsumptionDetailsViewHolder base. There are four groups, for consumption, subscribed intensity,
 * tariff option and tariff period, each with a title, a container and a value view, plus a
 * separator after each of the first three.
 */
package com.belritix.designstudiolib.business.consumption;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.consumption.ConsumptionDetailsViewHolder;

public class ConsumptionDetailsViewHolderImpl extends ConsumptionDetailsViewHolder {

    /**
     * getLayout_resId returns this public field, so assigning it changes the reported layout.
     */
    public int layout_resId = R.layout.dimmer_consumption;

    /**
     * Package-private, so it can only be created from within this package.
     */
    ConsumptionDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    /**
     * The root must contain these ids; findViewById returns null for any id that is not found.
     */
    public void initView(Activity activity, View rootView) {
        tvTitleConso = rootView.findViewById(R.id.tvTitleConso);
        vgContainerConso = rootView.findViewById(R.id.vgContainerConso);
        tvConso = rootView.findViewById(R.id.tvConso);
        vSeparator0 = rootView.findViewById(R.id.vSeparator0);

        tvTitleIntensiteSouscrite = rootView.findViewById(R.id.tvTitleIntensiteSouscrite);
        vgContainerIntensiteSouscrite = rootView.findViewById(R.id.vgContainerIntensiteSouscrite);
        tvIntensiteSouscrite = rootView.findViewById(R.id.tvIntensiteSouscrite);
        vSeparator1 = rootView.findViewById(R.id.vSeparator1);

        tvTitleOptionTarifaire = rootView.findViewById(R.id.tvTitleOptionTarifaire);
        vgContainerOptionTarifaire = rootView.findViewById(R.id.vgContainerOptionTarifaire);
        tvOptionTarifaire = rootView.findViewById(R.id.tvOptionTarifaire);
        vSeparator2 = rootView.findViewById(R.id.vSeparator2);

        tvTitlePeriodeTarifaire = rootView.findViewById(R.id.tvTitlePeriodeTarifaire);
        vgContainerPeriodeTarifaire = rootView.findViewById(R.id.vgContainerPeriodeTarifaire);
        tvPeriodeTarifaire = rootView.findViewById(R.id.tvPeriodeTarifaire);

        // Called only after every field has been assigned.
        setViewInited();
    }

}
