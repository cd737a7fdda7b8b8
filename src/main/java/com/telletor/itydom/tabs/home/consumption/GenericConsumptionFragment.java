/*
 * Base for consumption dialogs, holding the selected energy type, period, title and unit, with
 * abstract hooks for data updates, the init button's clicks and command failures.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.view.View;
import android.widget.Button;

import com.telletor.itydom.tabs.generic.TelletorFragmentDialog;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public abstract class GenericConsumptionFragment extends TelletorFragmentDialog {
    protected RtDataTypeEnum energy;
    protected boolean isData;
    protected boolean animationInProcess;
    protected Button initButton;
    protected ChartTypeLabelEnum date;
    protected String title, unity;

    protected abstract View.OnClickListener getOnInitClickListener();

    public abstract void onDataUpdated();

    /**
     * Selecting an energy resets the unit, period, animation flag and data flag, but keeps title
     * and initButton.
     */
    public void initValues(RtDataTypeEnum energy) {
        this.unity = null;
        this.energy = energy;
        this.date = null;
        this.animationInProcess = false;
        this.isData = false;
    }

    public abstract void commandFailure();
}
