/*
 * Shows up to two sensor readings from a DetectorStateHolder as text or, for a TYWATT device, as
 * separate heater and cumulus blocks in a dedicated layout. The constructor picks the layout from
 * the device class and fills the inherited view fields. refreshUI formats each value with its
 * unit, chooses which blocks are visible and switches the base widget between error and normal
 * mode before the base refresh.
 */
package com.belritix.designstudiolib.business.sensor;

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

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.detector.DetectorStateHolder;

import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SmallSensorDisp extends SmallWidgetDisp {


    protected ViewGroup vgCumulusContainer;
    protected ViewGroup vgHeaterContainer;

    DetectorStateHolder stateHolder = new DetectorStateHolder();
    /**
     * Fixed in the constructor from the device class; it decides both the layout and the refreshUI
     * branch.
     */
    private boolean isTywat = false;

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void initOneState(StateDescriptor state) {
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return null;
    }

    @Override
    protected void refreshUI() {
        if (hasError()) {
            setNormalMode();
        }

        // Data counts as missing only once the holder is initialised with both values null, so a
        // holder that is not yet initialised is still drawn in normal mode.
        boolean withData = !(stateHolder.inited && stateHolder.value1 == null && stateHolder.value2 == null);

        // A unit longer than two characters is separated by a space: value "21" with "°C" gives
        // "21°C", and with "kWh" gives "21 kWh". A null unit gives the bare value, and a null
        // value gives a null label.
        final String label1 = (stateHolder.value1 != null) ? stateHolder.value1 + ((stateHolder.unit1 != null) ? ((stateHolder.unit1.length() > 2) ? " " : "") + stateHolder.unit1 : "") : null;
        final String label2 = (stateHolder.value2 != null) ? stateHolder.value2 + ((stateHolder.unit2 != null) ? ((stateHolder.unit2.length() > 2) ? " " : "") + stateHolder.unit2 : "") : null;

        if (!withData) {
            // The heater and cumulus containers are looked up only for the TYWATT layout, so each
            // branch touches only the containers its layout provides.
            if(isTywat){
                vgHeaterContainer.setVisibility(View.GONE);
                vgCumulusContainer.setVisibility(View.GONE);
            }else{
                rlStateLabelContainer.setVisibility(View.GONE);
                rlStateIconContainer.setVisibility(View.GONE);
            }
            setErrorMode();
        } else {
            if (hasError()) {
                setNormalMode();
            }
            if(isTywat){
                // The heater block shows value1 only when the first state is the heating energy
                // state.
                if ((stateHolder.value1 != null)&&(stateHolder.deviceState1 == DeviceStateEnum.TYWATT_HEATINGENERGY)) {
                    vgHeaterContainer.setVisibility(View.VISIBLE);
                    tvWidgetMainStateLabel.setText(label1);
                }else{
                    vgHeaterContainer.setVisibility(View.GONE);
                }
                // The cumulus block prefers value1 when the first state is water energy, and falls
                // back to value2 when the second state is.
                if ((stateHolder.value1 != null)&&(stateHolder.deviceState1 == DeviceStateEnum.TYWATT_WATERENERGY)) {
                    vgCumulusContainer.setVisibility(View.VISIBLE);
                    tvWidgetSubStateLabel.setText(label1);
                }else if ((stateHolder.value2 != null)&&(stateHolder.deviceState2 == DeviceStateEnum.TYWATT_WATERENERGY)) {
                    vgCumulusContainer.setVisibility(View.VISIBLE);
                    tvWidgetSubStateLabel.setText(label2);
                }else{
                    vgCumulusContainer.setVisibility(View.GONE);
                }
            }else {
                // When label1 is null, label2 moves up to the main label, so a single reading
                // always appears as the main text.
                rlStateIconContainer.setVisibility(View.GONE);

                String labelMain = label1;
                String labelSub = label2;
                if (labelMain == null) {
                    labelMain = labelSub;
                    labelSub = null;
                }

                if (labelMain != null) {
                    rlStateLabelContainer.setVisibility(View.VISIBLE);
                    tvWidgetMainStateLabel.setText(labelMain);
                    if (labelSub != null) {
                        tvWidgetSubStateLabel.setVisibility(View.VISIBLE);
                        tvWidgetSubStateLabel.setText(labelSub);
                    }else{
                        tvWidgetSubStateLabel.setVisibility(View.GONE);
                    }
                }else {
                    rlStateLabelContainer.setVisibility(View.GONE);
                }
            }
        }

        super.refreshUI();
    }

    public SmallSensorDisp(Project context, DeviceDescriptor item, WidgetDescriptor widgetDescriptor, boolean isPageStatic) {
        super(context, item, widgetDescriptor, isPageStatic);

        // item must be non-null here, since its device class is read directly.
        isTywat = (item.getDevc_clsid() == DeviceTypeEnum.TYWATT);

        if(isTywat){
            LayoutInflater.from(context).inflate(R.layout.widget_deft_tywat_disp, this, true);
            vgHeaterContainer = (ViewGroup) findViewById(R.id.vgHeaterContainer);
            vgCumulusContainer = (ViewGroup) findViewById(R.id.vgCumulusContainer);
        }else{
            LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        }

        // These ids are looked up after either layout; findViewById returns null for any id the
        // inflated layout lacks.
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);

        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        // onFinishInflate is called by hand once every field is set, because this view is built in
        // code rather than inflated.
        onFinishInflate();
    }
}
