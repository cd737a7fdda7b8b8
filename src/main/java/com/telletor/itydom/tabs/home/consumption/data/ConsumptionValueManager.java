/*
 * Turns numeric readings into display strings: the number is grouped in threes with a plain space,
 * has a fixed count of fraction digits, and gets the unit appended when one is set. getCounterText
 * and getDistributionText only choose the fraction digit count and hand over to getValueText,
 * which adds the unit and relies on setTextOfTheValue for the number itself. The unit can be
 * replaced later through setUnity, while the energy type is fixed at construction.
 */
package com.telletor.itydom.tabs.home.consumption.data;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import model.consumption.rt.RtDataTypeEnum;

public class ConsumptionValueManager {

    private RtDataTypeEnum energy;
    private String unity;

    public ConsumptionValueManager(String unity, RtDataTypeEnum energy) {
        this.unity = unity;
        this.energy = energy;
    }

    /**
     * A value equal to zero, including -0.0, skips formatting and yields "0" or "-". Otherwise the
     * minimum and maximum fraction digits are both set to the same count, so with 2 digits
     * 1234.567 becomes "1 234.57" and 5 becomes "5.00", using the default locale's decimal
     * separator.
     */
    public String setTextOfTheValue(double value, int valueNumberOfRoundingAfterComma, boolean withZero) {
        String valueText;

        if (value == 0) {
            valueText = withZero? "0" : "-";
        } else {
            DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
            symbols.setGroupingSeparator(' ');

            DecimalFormat decimalFormat = new DecimalFormat();
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setGroupingSize(3);
            decimalFormat.setMaximumFractionDigits(valueNumberOfRoundingAfterComma);
            decimalFormat.setMinimumFractionDigits(valueNumberOfRoundingAfterComma);
            decimalFormat.setDecimalFormatSymbols(symbols);
            valueText = decimalFormat.format(value);
        }
        return valueText;
    }

    /**
     * Any non-NaN input needs a non-null energy. Temperatures keep one digit. Other types drop
     * decimals above 100, so 150.4 gives "150" plus the unit, and keep two digits otherwise, so
     * 42.5 gives "42.50".
     */
    public String getCounterText(float counterValue) {
        String value = "-";

        if (Float.isNaN(counterValue)) {
            value = "-";
        } else if (energy.equals(RtDataTypeEnum.TEMP)) {
            value = this.getValueText(counterValue, 1, true, true);
        } else {
            if (counterValue > 100.0f) {
                value = this.getValueText(counterValue, 0, true, true);
            } else if(counterValue < 1) {
                value = this.getValueText(counterValue, 2, true, true);
            } else {
                value = this.getValueText(counterValue, 2, true, true);
            }
        }

        return value;
    }

    /**
     * The digit count follows the total, not the value. A total of 50 gives 2 digits, and a total
     * of 5000 gives 1, so 1234.56 shows as "1 234.6". A total of 10000 or more gives 0.
     */
    public String getDistributionText(float valueDist, float totale) {
        if (totale < 100)
            return this.getValueText(valueDist, 2, true, true);
        else if (totale < 10000)
            return this.getValueText(valueDist, 1, true, true);
        else
            return this.getValueText(valueDist, 0, true, true);
    }

    public float getCostForEnergy(String energy) {
        return 1f;
    }

    public String getValueText(float counterValue, int decimalNumber, boolean hasUnity, boolean useZero) {
        String value;
        String symbol;
        try {
            symbol = Currency.getInstance(Locale.getDefault()).getSymbol();
        } catch (IllegalArgumentException e) {
            symbol = "";
        }

        if (hasUnity) {
            if (unity == null || unity.equals("")) {
                value = this.setTextOfTheValue((double) counterValue, decimalNumber, useZero);
            } else {
                value = this.setTextOfTheValue((double) counterValue, decimalNumber, useZero) + " " + unity;
            }
        } else {
            value = this.setTextOfTheValue((double) counterValue, decimalNumber, useZero);
        }
        return value;
    }

    public void setUnity(String unity) {
        this.unity = unity;
    }
}
