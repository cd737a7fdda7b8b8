/*
 * Builds the dashboard tile for protection devices, inflating one of three layouts from the device
 * class: Tyxal, MyHome with eight zone indicators, or the lighting layout for all others.
 * refreshUI reads ProtectionStateHolder to show the warning and alarm icons and choose the main
 * icon. That icon comes from the operating mode for Tyxal, the message for EIS devices, or the mix
 * of true and false values in the state map otherwise. MyHome devices instead light zones 1 to 8
 * from that map. The tile exposes no action holder, and its state initialisation hooks do nothing.
 */
package com.belritix.designstudiolib.business.protection;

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

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.protection.ProtectionStateHolder;

import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

public class SmallProtectionDisp extends SmallWidgetDisp {

    /**
     * State holder
     */
    protected ProtectionStateHolder stateHolder = new ProtectionStateHolder();

    /**
     * Set once in the constructor from the device class; it selects both the layout and the
     * zone-lighting branch of refreshUI.
     */
    private boolean isMyHome;

    private boolean isTyxal;

    /**
     * Warning and alarm indicators
     */
    protected ImageView ivAlarmStatus1;
    protected ImageView ivAlarmStatus2;

    /**
     * Zone indicators (MyHome alarm)
     */
    protected View vAlarmStatus1;
    /**
     * Each zone view is lit from the state map key of the same number, 1 to 8.
     */
    protected View vAlarmStatus2;
    protected View vAlarmStatus3;
    protected View vAlarmStatus4;
    protected View vAlarmStatus5;
    protected View vAlarmStatus6;
    protected View vAlarmStatus7;
    protected View vAlarmStatus8;


    /**
     * Constructor
     *
     * @param context    Context
     * @param device     Device descriptor
     * @param widgetDesc Widget descriptor
     */
    public SmallProtectionDisp(Project context, DeviceDescriptor device,
                               WidgetDescriptor widgetDesc, boolean isPageStatic) {
        super(context, device, widgetDesc, isPageStatic);
        isMyHome = device.getDevc_clsid() == DeviceTypeEnum.CENTRALE_ALARM_MYHOME;
        isTyxal = device.getDevc_clsid() == DeviceTypeEnum.ALARME_TYXAL_PLUS;

        // Tyxal is checked first, and any class that is neither Tyxal nor MyHome falls back to the
        // lighting layout.
        if (isTyxal) {
            LayoutInflater.from(context).inflate(R.layout.widget_deft_tyxal_disp, this, true);
        } else if (isMyHome) {
            LayoutInflater.from(context).inflate(R.layout.widget_deft_alarm_myhome_disp, this, true);
        } else {
            LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);
        }

        // The lookups run against whichever layout was inflated; an id missing from that layout
        // leaves its field null.
        rlStateIconContainer = (ViewGroup) this.findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) this.findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) this.findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) this.findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) this.findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) this.findViewById(R.id.tvWidgetSubStateLabel);
        ivAlarmStatus1 = (ImageView) this.findViewById(R.id.ivAlarmStatus1);
        ivAlarmStatus2 = (ImageView) this.findViewById(R.id.ivAlarmStatus2);

        vAlarmStatus1 = this.findViewById(R.id.vAlarmStatus1);
        vAlarmStatus2 = this.findViewById(R.id.vAlarmStatus2);
        vAlarmStatus3 = this.findViewById(R.id.vAlarmStatus3);
        vAlarmStatus4 = this.findViewById(R.id.vAlarmStatus4);
        vAlarmStatus5 = this.findViewById(R.id.vAlarmStatus5);
        vAlarmStatus6 = this.findViewById(R.id.vAlarmStatus6);
        vAlarmStatus7 = this.findViewById(R.id.vAlarmStatus7);
        vAlarmStatus8 = this.findViewById(R.id.vAlarmStatus8);

        this.onFinishInflate();
    }

    @Override
    protected void refreshUI() {
        // An error display is reset before the state is redrawn.
        if (hasError()) setNormalMode();

        // Default icon, kept for Tyxal when the operating mode is null or matches no case below.
        int resImageId = DeviceTypeDisplayEnum.ALARME_TYXAL_PLUS.getResIdDeft();
        String mainLabel = null;

        // Null-guarded because findViewById returns null when the inflated layout lacks these
        // views.
        if (ivAlarmStatus1 != null) ivAlarmStatus1.setVisibility(this.stateHolder.isWarn ? View.VISIBLE : View.GONE);
        if (ivAlarmStatus2 != null) ivAlarmStatus2.setVisibility(this.stateHolder.isAlarm ? View.VISIBLE : View.GONE);

        if (isTyxal) {
            if (stateHolder.operatingMode != null) {
                switch (stateHolder.operatingMode) {
                    case FULL_ARMING:
                        resImageId = R.drawable.protection_locked_large_on;
                        break;
                    case MAINTENANCE:
                        resImageId = R.drawable.protection_maintenance_large_on;
                        break;
                    case PARTIAL_ARMING:
                        resImageId = R.drawable.protection_partiel_large;
                        break;
                    case STOP:
                        resImageId = R.drawable.protection_unlocked_large_on;
                        break;
                    default:
                        break;
                }
            }
        } else if (device.getDevc_clsid() == DeviceTypeEnum.EIS) {
            mainLabel = stateHolder.message;
            if (mainLabel == null) resImageId = DeviceTypeDisplayEnum.EIS.getResIdDeft();
            else resImageId = 0;
        } else if (stateHolder.map.containsValue(true) && stateHolder.map.containsValue(false)) {
            resImageId = R.drawable.protection_partiel_large;
        } else if (stateHolder.map.containsValue(true)) {
            resImageId = R.drawable.protection_locked_large_on;
        } else {
            resImageId = R.drawable.protection_unlocked_large_on;
        }

        if (hasError()) setNormalMode();

        // MyHome shows both containers but ignores the icon and label chosen above; only the zone
        // indicators change.
        if(isMyHome) {

            rlStateLabelContainer.setVisibility(View.VISIBLE);
            rlStateIconContainer.setVisibility(View.VISIBLE);

            // A zone is lit only when its key is present and maps to a non-null true; a missing or
            // null entry shows it off.
            if (this.stateHolder.map.containsKey(1)
                    && this.stateHolder.map.get(1) != null
                    && this.stateHolder.map.get(1)) {
                vAlarmStatus1.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus1.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(2)
                    && this.stateHolder.map.get(2) != null
                    && this.stateHolder.map.get(2)) {
                vAlarmStatus2.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus2.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(3)
                    && this.stateHolder.map.get(3) != null
                    && this.stateHolder.map.get(3)) {
                vAlarmStatus3.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus3.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(4)
                    && this.stateHolder.map.get(4) != null
                    && this.stateHolder.map.get(4)) {
                vAlarmStatus4.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus4.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(5)
                    && this.stateHolder.map.get(5) != null
                    && this.stateHolder.map.get(5)) {
                vAlarmStatus5.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus5.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(6)
                    && this.stateHolder.map.get(6) != null
                    && this.stateHolder.map.get(6)) {
                vAlarmStatus6.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus6.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(7)
                    && this.stateHolder.map.get(7) != null
                    && this.stateHolder.map.get(7)) {
                vAlarmStatus7.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus7.setBackgroundResource(R.drawable.alarmzoneoff);
            }

            if (this.stateHolder.map.containsKey(8)
                    && this.stateHolder.map.get(8) != null
                    && this.stateHolder.map.get(8)) {
                vAlarmStatus8.setBackgroundResource(R.drawable.alarmzoneon);
            } else {
                vAlarmStatus8.setBackgroundResource(R.drawable.alarmzoneoff);
            }

        }else {

            // A positive resource id shows the icon, and 0 (EIS with a message) hides the icon
            // container.
            if (resImageId > 0) {
                ivWidgetState.setImageResource(resImageId);
                rlStateIconContainer.setVisibility(View.VISIBLE);
            }else {
                rlStateIconContainer.setVisibility(View.GONE);
            }

            // mainLabel is non-null only in the EIS branch, so every other device hides the label
            // container.
            if (rlStateLabelContainer != null) {
                if (mainLabel != null) {
                    rlStateLabelContainer.setVisibility(View.VISIBLE);
                    tvWidgetMainStateLabel.setText(mainLabel);
                    tvWidgetSubStateLabel.setVisibility(View.GONE);
                } else rlStateLabelContainer.setVisibility(View.GONE);
            }
        }

        // Base-class refresh runs after this tile's own views are updated.
        super.refreshUI();
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Returns null because the tile offers no actions of its own.
        return null;
    }

    @Override
    protected StateHolder getStateHolder() {
        return this.stateHolder;
    }

    @Override
    protected void initOneState(StateDescriptor sdesc) {
    }

    /**
     * Reports success without reading any value here.
     */
    @Override
    protected boolean initStateValue() {
        return true;
    }

}
