/*
 * Builds a cost settings screen: it inflates its layout, fills the main and warning labels from
 * string resources and keeps references to the electricity, gas, water and undefined cost
 * containers. Those containers start hidden and only show once initWithArgs is called on them.
 * getCostLabel splits a cost into a whole part and a four-digit fractional part, the form those
 * containers take as input.
 */
package com.telletor.itydom.tabs.home.consumption.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.helpers.DimensionHelper;

import java.text.DecimalFormat;

import model.consumption.rt.RtDataTypeEnum;

public class ConsumptionCurrencyFragment extends Fragment {
    private ConsumptionEnergyLayout electricityContainer;
    private ConsumptionEnergyLayout gasContainer;
    private ConsumptionEnergyLayout waterContainer;
    private ConsumptionEnergyLayout undefinedContainer;

    public ConsumptionCurrencyFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consumption_currency_layout, container, false);
        TextView consumptionLabel = (TextView) view.findViewById(R.id.consumption_main_label);
        TextView warningLabel = (TextView) view.findViewById(R.id.consumption_warning_label);

        consumptionLabel.setText(getResources().getString(R.string.consumption_currency_main_text));
        warningLabel.setText(getResources().getString(R.string.consumption_currency_warning_text));

        electricityContainer = (ConsumptionEnergyLayout) view.findViewById(R.id.consumption_electricity_container);
        gasContainer = (ConsumptionEnergyLayout) view.findViewById(R.id.consumption_gas_container);
        waterContainer = (ConsumptionEnergyLayout) view.findViewById(R.id.consumption_water_container);
        undefinedContainer = (ConsumptionEnergyLayout) view.findViewById(R.id.consumption_undefined_container);

        // The view handed back to the framework is whatever
        // DimensionHelper.getSettingsDisplayLayout returns for the inflated view and activity. The
        // container fields point into the inflated tree.
        return DimensionHelper.getSettingsDisplayLayout(view, getActivity());
    }

    private View.OnClickListener getOnConfirmButtonClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    public void setCostForEnergy(RtDataTypeEnum energy, float cost) {
    }

    /**
     * With the cost of 0.1, the whole part is "0". The fraction 0.1 formatted as "0.0000" gives
     * "0.1000", and dropping its first two characters gives "1000", so the result is {"0",
     * "1000"}.
     */
    public String[] getCostLabel(RtDataTypeEnum energy) {
        float cost = 0.1f;
        String leftPart = Integer.valueOf(new Float(cost).intValue()).toString();
        String rightPart = new DecimalFormat("0.0000").format(cost - new Float(cost).intValue());
        if (rightPart.length() > 2) {
            rightPart = rightPart.substring(2);
        } else {
            rightPart = "";
        }

        return new String[] {leftPart, rightPart};
    }
}
