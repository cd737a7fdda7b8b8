/*
 * Shows one energy's cost entry: its name, its unit, the local currency symbol, and the cost split
 * across two edit fields for the whole and fractional digits. The view inflates its own children
 * and stays hidden until initWithArgs fills every field and makes it visible. getCosts later joins
 * the two fields back into one number. The overridden setVisibility keeps a flag that isVisible
 * reports.
 */
package com.telletor.itydom.tabs.home.consumption.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

import java.util.Currency;
import java.util.Locale;

public class ConsumptionEnergyLayout extends LinearLayout {
    private TextView symbolTextView;
    private TextView nameTextView;
    private TextView unitTextView;
    private EditText costTextArea;
    private EditText decimalCostTextArea;
    /**
     * True only when the last visibility set was VISIBLE. INVISIBLE and GONE both make it false.
     */
    private boolean isVisible;

    public ConsumptionEnergyLayout(Context context) {
        super(context);
        initView(context);
    }

    public ConsumptionEnergyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Passing this as the inflate root attaches the children directly to this layout, which is why
     * findViewById works right after. The setVisibility(GONE) call also resets isVisible to false,
     * overriding the assignment just before it.
     */
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.consumption_energy_container, this);
        nameTextView = (TextView) findViewById(R.id.consumption_energy_name);
        unitTextView = (TextView) findViewById(R.id.consumption_energy_unit);
        costTextArea = (EditText) findViewById(R.id.consumption_energy_text_area);
        decimalCostTextArea = (EditText) findViewById(R.id.consumption_energy_decimal_text_area);
        symbolTextView = (TextView) findViewById(R.id.consumption_money_symbol);
        isVisible = true;
        setVisibility(GONE);
    }

    /**
     * Fields are filled before the view is made visible. Given the parts "0" and "1000", the
     * fields show 0 and 1000, and getCosts reads them back as 0.1.
     */
    public void initWithArgs(String name, String unit, String costWholePart, String costMantissaPart) {
        setName(name);
        setUnitMeter(unit);
        setCosts(costWholePart, costMantissaPart);
        // The symbol follows the default locale. Currency.getInstance throws
        // IllegalArgumentException when that locale's country has no supported currency,
        // and in that case (or when no currency is returned) the symbol is left empty.
        Currency currency = null;
        try {
            currency = Currency.getInstance(Locale.getDefault());
        } catch (IllegalArgumentException ex) {
            currency = null;
        }
        setSymbol(currency != null ? currency.getSymbol() : "");
        setVisibility(VISIBLE);
    }

    private void setName(String name) {
        nameTextView.setText(name);
    }

    private void setUnitMeter(String unit) {
        unitTextView.setText(unit);
    }

    private void setCosts(String costWholePart, String costMantissaPart) {
        costTextArea.setText(costWholePart);
        decimalCostTextArea.setText(costMantissaPart);
    }

    /**
     * Joins the two fields with a dot, which Float.valueOf accepts in any locale. "12" and "5"
     * give 12.5, and an empty whole part with "5" gives 0.5. Two empty fields or any non-numeric
     * text fail to parse and give 0.
     */
    public Float getCosts() {
        Float costs;
        try {
            String wholePart = costTextArea.getText().toString();
            String mantissaPart = decimalCostTextArea.getText().toString();
            costs = Float.valueOf(wholePart + "." + mantissaPart);
        } catch (NumberFormatException ex) {
            Log.v("TYDOM2000-ConsumptionEnergyLayout", ex.getMessage());
            costs = 0.0f;
        }

        return costs;
    }

    private void setSymbol(String symbol) {
        symbolTextView.setText(symbol);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if(visibility == VISIBLE){
            isVisible = true;
        }else{
            isVisible = false;
        }
    }

    public boolean isVisible() {
        return isVisible;
    }
}
