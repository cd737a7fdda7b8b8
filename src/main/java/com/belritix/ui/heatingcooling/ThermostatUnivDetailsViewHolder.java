/*
 * Drives a thermostat detail panel. refreshView copies the device state holder into fields and
 * paints the current temperature, heat mode, thermostat mode and the two setpoints.
 * refreshViewAction reads the permission holder to decide which sections and buttons are visible
 * and to wire their listeners. Mode and heat-mode taps update the state holder, post a repaint to
 * the main looper and send one action at once. Setpoint buttons step the shared setPointCooling or
 * setPointHeating field by 0.5 on press and every 200 ms while held, then schedule one send 1000
 * ms after release on a Timer thread; lastSend and isInteractionStarted hold refreshView off
 * meanwhile.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.belritix.commonresourceslib.R;
import com.belritix.commonresourceslib.R2;
import com.belritix.ui.DetailsViewHolder;

import helpers.StringHelper;

import holders.heatingcooling.ThermostatUnivActionPermHolder;
import holders.heatingcooling.ThermostatUnivStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.ThermostatHeatModeEnum;
import model.heatingcooling.ThermostatModeEnum;

/**
 * Abstract view holder typed to the thermostat state and permission holders; isViewInited,
 * executeAction, startInteraction, stopInteraction and isInteractionStarted are inherited from the
 * DetailsViewHolder hierarchy.
 */
public abstract class ThermostatUnivDetailsViewHolder extends DetailsViewHolder<ThermostatUnivStateHolder, ThermostatUnivActionPermHolder> {

    /**
     * Shows the measured temperature; refreshView hides it whenever the state carries no
     * temperature.
     */
    @BindView(R2.id.tv_temperature)
    TextView tvTemperature;
    /**
     * Marked Nullable so ButterKnife leaves it null when a layout lacks the view, and each use
     * below is null-checked for that reason.
     */
    @Nullable
    @BindView(R2.id.v_container_mode_spacer)
    View vContainerModeSpacer;
    /**
     * Cooling setpoint row of minus button, value text and plus button, enabled, dimmed and hidden
     * as a unit from the cooling permission.
     */
    @BindView(R2.id.ib_minus)
    ImageButton ibMinus;
    @BindView(R2.id.tv_consigne)
    TextView tvConsigne;
    @BindView(R2.id.ib_plus)
    ImageButton ibPlus;
    @BindView(R2.id.ll_container_consigne)
    LinearLayout llContainerConsigne;

    /**
     * Heating setpoint row, built and handled the same way as the cooling row but driven by the
     * heating permission and fields.
     */
    @BindView(R2.id.ib_minus2)
    ImageButton ibMinus2;
    @BindView(R2.id.tv_consigne2)
    TextView tvConsigne2;
    @BindView(R2.id.ib_plus2)
    ImageButton ibPlus2;
    @BindView(R2.id.ll_container_consigne2)
    LinearLayout llContainerConsigne2;

    /**
     * Heat-mode buttons in fixed order HEAT, COOL, AUTO, OFF; refreshView selects the one matching
     * thermostatHeatMode and refreshViewAction attaches listeners only to permitted ones.
     */
    @BindView(R2.id.ib_heat_mode1)
    ImageButton ibHeatMode1;
    @BindView(R2.id.ib_heat_mode2)
    ImageButton ibHeatMode2;
    @BindView(R2.id.ib_heat_mode3)
    ImageButton ibHeatMode3;
    @BindView(R2.id.ib_heat_mode4)
    ImageButton ibHeatMode4;

    /**
     * Section holding the temperature; refreshViewAction makes it visible when the state has a
     * temperature and counts it for the separator logic.
     */
    @BindView(R2.id.ll_containerValues)
    LinearLayout llContainerValues;
    @BindView(R2.id.ll_container_heat_mode)
    LinearLayout llContainerHeatMode;
    /**
     * llContainerMode2 is shown only when five or more modes are enabled, which is exactly when
     * getModeButton starts handing out ibMode5 and above.
     */
    @BindView(R2.id.ll_container_mode1)
    LinearLayout llContainerMode1;
    @BindView(R2.id.ll_container_mode2)
    LinearLayout llContainerMode2;
    /**
     * Mode slots carry no fixed mode: refreshViewAction assigns each enabled mode an icon and
     * listener by position through getModeButton, and manageThermModeDisplay must reach the same
     * slot to select it.
     */
    @BindView(R2.id.ib_mode1)
    ImageButton ibMode1;
    @BindView(R2.id.ib_mode2)
    ImageButton ibMode2;
    @BindView(R2.id.ib_mode3)
    ImageButton ibMode3;
    @BindView(R2.id.ib_mode4)
    ImageButton ibMode4;
    @BindView(R2.id.ib_mode5)
    ImageButton ibMode5;
    @BindView(R2.id.ib_mode6)
    ImageButton ibMode6;
    @BindView(R2.id.ib_mode7)
    ImageButton ibMode7;
    @BindView(R2.id.ib_mode8)
    ImageButton ibMode8;

    /**
     * Optional separators between sections, left null by ButterKnife when the layout has none, so
     * every visibility change checks them first.
     */
    @Nullable
    @BindView(R2.id.v_separator0)
    View vSeparator0;
    @Nullable
    @BindView(R2.id.v_separator1)
    View vSeparator1;
    @Nullable
    @BindView(R2.id.v_separator2)
    View vSeparator2;
    @Nullable
    @BindView(R2.id.v_separator3)
    View vSeparator3;

    /**
     * Time in milliseconds of the latest setpoint release or send; 0 means none yet, which turns
     * off the 2990 ms hold in refreshView.
     */
    protected long lastSend = 0;
    /**
     * Working copies of the state, overwritten by refreshView; the setpoint fields are stepped in
     * place by the touch handlers and read by the delayed send, so a refresh between press and
     * send would replace the edited value.
     */
    public Float temperature = null;
    public Float setPointHeating = null;
    public Float setPointCooling = null;
    /**
     * Units default to a bare degree sign until the first refresh; after that they come from the
     * state and a null unit is shown as nothing.
     */
    public String temperatureUnit = "°";
    public String setPointHeatingUnit = "°";
    public String setPointCoolingUnit = "°";

    public ThermostatHeatModeEnum thermostatHeatMode = null;
    public ThermostatModeEnum thermostatMode = null;

    /**
     * Cooling limits for the plus and minus buttons, 5 to 28 by default; refreshView switches them
     * to 41 to 83 for °F unless custom_minmax_cooling is set, which refreshViewAction does when
     * the permission holder gives both a min and a max.
     */
    public float temp_min_cooling = 5F;
    public float temp_max_cooling = 28F;
    public boolean custom_minmax_cooling = false;

    /**
     * Heating limits, following the same defaults, Fahrenheit switch and custom override rule as
     * the cooling limits above.
     */
    public float temp_min_heating = 5F;
    public float temp_max_heating = 28F;
    public boolean custom_minmax_heating = false;
    /**
     * Set in refreshView from the permission and the device's disabling check; the touch handlers
     * enforce the 0.5 gap between setpoints only when the other row is active, and both start
     * false so no gap applies before the first refresh.
     */
    private boolean isCoolingEnabled = false;
    private boolean isHeatingEnabled = false;
    /**
     * Changes how getModeButton places modes when five or six are enabled; fixed at construction.
     */
    private final boolean isSmartApp;

    /**
     * Runs the press-and-hold repeats; the no-argument Handler constructor binds it to the looper
     * of the thread that builds this holder.
     */
    private Handler incrementationHandler = new Handler();

    /**
     * Only the smart-app flag is taken here; views are bound and filled later through the
     * inherited binding and the two refresh methods.
     */
    public ThermostatUnivDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Paints state into the views. It returns untouched before views are bound, while a setpoint
     * button is held, or within 2990 ms of lastSend, so state arriving during or just after an
     * edit does not replace the value being sent or shown.
     */
    @Override
    public void refreshView(Context context, IDeviceDescriptor device, ThermostatUnivStateHolder stateHolder, ThermostatUnivActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }
        if (isInteractionStarted) {
            return;
        }
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
            //ignore refresh within 2.99s of the last sent action
            return;
        }

        // 41 and 83 are 5 °C and 28 °C in Fahrenheit, 82.4 rounded up; any other non-null unit
        // gives 5 to 28, and a null unit leaves the previous limits in place.
        if (!custom_minmax_cooling && stateHolder.setPointCoolingUnit != null) {
            //convert min-max if fahrenheit

            temp_min_cooling = stateHolder.setPointCoolingUnit.equals("°F") ? 41F : 5F;
            temp_max_cooling = stateHolder.setPointCoolingUnit.equals("°F") ? 83F : 28F;

        }
        if (!custom_minmax_heating && stateHolder.setPointHeatingUnit != null) {
            //convert min-max if fahrenheit

            temp_min_heating = stateHolder.setPointHeatingUnit.equals("°F") ? 41F : 5F;
            temp_max_heating = stateHolder.setPointHeatingUnit.equals("°F") ? 83F : 28F;

        }

        // Copied before painting because the touch handlers and the delayed sends read these
        // fields, not the state holder.
        this.temperature = stateHolder.temperature;
        this.setPointHeating = stateHolder.setPointHeating;
        this.setPointCooling = stateHolder.setPointCooling;
        this.temperatureUnit = stateHolder.temperatureUnit;
        this.setPointHeatingUnit = stateHolder.setPointHeatingUnit;
        this.setPointCoolingUnit = stateHolder.setPointCoolingUnit;
        this.thermostatHeatMode = stateHolder.thermostatHeatMode;
        this.thermostatMode = stateHolder.thermostatMode;

        // At most one of the four is selected; a null or other heat mode selects none.
        ibHeatMode1.setSelected(thermostatHeatMode == ThermostatHeatModeEnum.HEAT);
        ibHeatMode2.setSelected(thermostatHeatMode == ThermostatHeatModeEnum.COOL);
        ibHeatMode3.setSelected(thermostatHeatMode == ThermostatHeatModeEnum.AUTO);
        ibHeatMode4.setSelected(thermostatHeatMode == ThermostatHeatModeEnum.OFF);

        // Mode selection is delegated so it walks the same slot order refreshViewAction used when
        // wiring the buttons.
        manageThermModeDisplay(stateHolder, actionPermHolder);

        tvTemperature.setVisibility(temperature != null ? View.VISIBLE : View.GONE);
        if (temperature != null) {
            // StringHelper.round formats the number and the unit is appended, or nothing when the
            // unit is null.
            tvTemperature.setText(StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
        }

        // A row counts as active only when the permission allows setting a value and the device
        // does not report that setpoint property disabled.
        isCoolingEnabled = actionPermHolder.actionSetpointCoolingValueEnabled && !device.computeDisabling(DevicePropertyEnum.THERMOSTAT_SETPOINT_COOLING, DeviceActionEnum.VALUE);
        isHeatingEnabled = actionPermHolder.actionSetpointHeatingValueEnabled && !device.computeDisabling(DevicePropertyEnum.THERMOSTAT_SETPOINT_HEATING, DeviceActionEnum.VALUE);
        // Both rows active: all four buttons are enabled at full opacity and each value text takes
        // its row's own fixed opaque colour.
        if (actionPermHolder.actionSetpointCoolingValueEnabled && actionPermHolder.actionSetpointHeatingValueEnabled && isCoolingEnabled && isHeatingEnabled) {
            ibMinus.setEnabled(true);
            ibPlus.setEnabled(true);
            ibMinus2.setEnabled(true);
            ibPlus2.setEnabled(true);
            ibMinus.setAlpha(1F);
            ibPlus.setAlpha(1F);
            tvConsigne.setAlpha(1F);
            ibMinus2.setAlpha(1F);
            ibPlus2.setAlpha(1F);
            tvConsigne2.setAlpha(1F);
            tvConsigne.setTextColor(0xFF00deff);
            tvConsigne2.setTextColor(0xFFfc3e39);
        } else {
            // Otherwise each row is decided alone: active at full opacity in its colour, or
            // disabled at half opacity with white text taken from the shared resources.
            if (actionPermHolder.actionSetpointCoolingValueEnabled && isCoolingEnabled) {
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMinus.setAlpha(1F);
                ibPlus.setAlpha(1F);
                tvConsigne.setAlpha(1F);
                tvConsigne.setTextColor(0xFF00deff);
            } else {
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMinus.setAlpha(0.5F);
                ibPlus.setAlpha(0.5F);
                tvConsigne.setAlpha(0.5F);
                tvConsigne.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
            if (actionPermHolder.actionSetpointHeatingValueEnabled && isHeatingEnabled) {
                ibMinus2.setEnabled(true);
                ibPlus2.setEnabled(true);
                ibMinus2.setAlpha(1F);
                ibPlus2.setAlpha(1F);
                tvConsigne2.setAlpha(1F);
                tvConsigne2.setTextColor(0xFFfc3e39);
            } else {
                ibMinus2.setEnabled(false);
                ibPlus2.setEnabled(false);
                ibMinus2.setAlpha(0.5F);
                ibPlus2.setAlpha(0.5F);
                tvConsigne2.setAlpha(0.5F);
                tvConsigne2.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        }

        // The value text shows "--" whenever the row is inactive or the value is null, even if the
        // state has a value.
        if (stateHolder.setPointCooling != null && actionPermHolder.actionSetpointCoolingValueEnabled && isCoolingEnabled) {
            tvConsigne.setText(StringHelper.round(stateHolder.setPointCooling) + (stateHolder.setPointCoolingUnit != null ? stateHolder.setPointCoolingUnit : ""));
        } else {
            tvConsigne.setText("--");
        }
        if (stateHolder.setPointHeating != null && actionPermHolder.actionSetpointHeatingValueEnabled && isHeatingEnabled) {
            tvConsigne2.setText(StringHelper.round(stateHolder.setPointHeating) + (stateHolder.setPointHeatingUnit != null ? stateHolder.setPointHeatingUnit : ""));
        } else {
            tvConsigne2.setText("--");
        }
    }

    /**
     * Selects the mode button matching the current thermostat mode. It must count and walk the
     * enabled modes in the same order as refreshViewAction, or selection would land on a button
     * carrying another mode's icon and listener.
     */
    protected void manageThermModeDisplay(ThermostatUnivStateHolder stateHolder, ThermostatUnivActionPermHolder actionPermHolder) {

        // count is the number of enabled modes, 0 to 11, and decides one-row or two-row placement
        // inside getModeButton.
        int count = (actionPermHolder.actionModeConfortEnabled ? 1 : 0);
        count = actionPermHolder.actionModeConfortMinus1Enabled ? count + 1 : count;
        count = actionPermHolder.actionModeConfortMinus2Enabled ? count + 1 : count;
        count = actionPermHolder.actionModeReducedEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeEcoEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeAwayEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeManualEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeProgramEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeFreezeoutEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeProtectEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeOffEnabled ? count + 1 : count;

        // current is the next free slot; it advances only when a mode is enabled and got a button.
        // Example: with only ECO and OFF enabled, ECO takes slot 0 (ibMode1) and OFF slot 1
        // (ibMode2).
        int current = 0;
        ImageButton btnConfort = getModeButton(current, count);
        if (btnConfort != null && actionPermHolder.actionModeConfortEnabled) {

            btnConfort.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.CONFORT);
            current++;
        }
        ImageButton btnConfortM1 = getModeButton(current, count);
        if (btnConfortM1 != null && actionPermHolder.actionModeConfortMinus1Enabled) {

            btnConfortM1.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.CONFORT_MINUS_1);
            current++;
        }
        ImageButton btnConfortM2 = getModeButton(current, count);
        if (btnConfortM2 != null && actionPermHolder.actionModeConfortMinus2Enabled) {

            btnConfortM2.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.CONFORT_MINUS_2);
            current++;
        }
        ImageButton btnReduced = getModeButton(current, count);
        if (btnReduced != null && actionPermHolder.actionModeReducedEnabled) {

            btnReduced.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.REDUCED);
            current++;
        }
        ImageButton btnEco = getModeButton(current, count);
        if (btnEco != null && actionPermHolder.actionModeEcoEnabled) {

            btnEco.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.ECO);
            current++;
        }
        ImageButton btnAway = getModeButton(current, count);
        if (btnAway != null && actionPermHolder.actionModeAwayEnabled) {

            btnAway.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.AWAY);
            current++;
        }
        ImageButton btnManual = getModeButton(current, count);
        if (btnManual != null && actionPermHolder.actionModeManualEnabled) {

            btnManual.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.MANUAL);
            current++;
        }
        ImageButton btnProgram = getModeButton(current, count);
        if (btnProgram != null && actionPermHolder.actionModeProgramEnabled) {

            btnProgram.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.PROGRAM);
            current++;
        }
        ImageButton btnFreezeout = getModeButton(current, count);
        if (btnFreezeout != null && actionPermHolder.actionModeFreezeoutEnabled) {

            btnFreezeout.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.FREEZEOUT);
            current++;
        }
        ImageButton btnProtect = getModeButton(current, count);
        if (btnProtect != null && actionPermHolder.actionModeProtectEnabled) {

            btnProtect.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.PROTECT);
            current++;
        }
        // OFF is the last mode walked, so current is not advanced after it.
        ImageButton btnOff = getModeButton(current, count);
        if (btnOff != null && actionPermHolder.actionModeOffEnabled) {

            btnOff.setSelected(stateHolder.thermostatMode == ThermostatModeEnum.OFF);
        }
    }

    /**
     * Maps a slot index (the parameter count) to a button, with maxCount the number of enabled
     * modes. Slots 0 to 2 and 6 to 7 are fixed; when not isSmartApp with five or six modes, slots
     * 3 to 5 shift one button on, leaving ibMode4 empty, so five modes land on ibMode1, 2, 3, 5
     * and 6. Slots past 7 return null, and the callers then skip that mode without advancing
     * current.
     */
    private ImageButton getModeButton(int count, int maxCount) {
        switch (count) {
            case 0:
                return ibMode1;
            case 1:
                return ibMode2;
            case 2:
                return ibMode3;
            case 3:
                return isSmartApp ? ibMode4 : (maxCount != 6 && maxCount != 5 ? ibMode4 : ibMode5);
            case 4:
                return isSmartApp ? ibMode5 : (maxCount != 6 && maxCount != 5 ? ibMode5 : ibMode6);
            case 5:
                return isSmartApp ? ibMode6 : (maxCount != 6 && maxCount != 5 ? ibMode6 : ibMode7);
            case 6:
                return ibMode7;
            case 7:
                return ibMode8;
        }
        return null;
    }

    /**
     * Sets limits, listeners and section visibility from the permission holder. The limits come
     * first so refreshView, which each tap posts, knows whether to keep them or apply its unit
     * defaults. All listeners capture the state and permission holders passed to this call.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final ThermostatUnivStateHolder stateHolder, final ThermostatUnivActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }


        // Custom limits need both ends; if either is NaN the flag is cleared and refreshView
        // recomputes the limits from the unit on its next run.
        if (!Float.isNaN(actionPermHolder.min_cooling) && !Float.isNaN(actionPermHolder.max_cooling)) {
            temp_min_cooling = actionPermHolder.min_cooling;
            temp_max_cooling = actionPermHolder.max_cooling;
            custom_minmax_cooling = true;
        } else {
            custom_minmax_cooling = false;
        }

        if (!Float.isNaN(actionPermHolder.min_heating) && !Float.isNaN(actionPermHolder.max_heating)) {
            temp_min_heating = actionPermHolder.min_heating;
            temp_max_heating = actionPermHolder.max_heating;
            custom_minmax_heating = true;
        } else {
            custom_minmax_heating = false;
        }

        // Heat-mode listeners are attached only for permitted modes, and the visibility block
        // further down hides the buttons of modes that are not permitted.
        if (actionPermHolder.actionHeatModeHeatEnabled) {
            ibHeatMode1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The state holder changes only when it already has a heat mode, so a null
                    // stays null and refreshView selects nothing. The repaint is posted to the
                    // main looper to run after this click returns, and the action is sent at once
                    // without stamping lastSend, so only a setpoint send within the last 2990 ms
                    // can hold that repaint off.
                    if (stateHolder.thermostatHeatMode != null) {
                        stateHolder.thermostatHeatMode = ThermostatHeatModeEnum.HEAT;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_HEAT_MODE_HEAT.toString(), DeviceActionEnum.HEATMODE_HEAT.toString(), 0, null);
                }
            });
        }
        if (actionPermHolder.actionHeatModeCoolEnabled) {
            ibHeatMode2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatHeatMode != null) {
                        stateHolder.thermostatHeatMode = ThermostatHeatModeEnum.COOL;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_HEAT_MODE_COOL.toString(), DeviceActionEnum.HEATMODE_COOL.toString(), 0, null);
                }
            });
        }
        if (actionPermHolder.actionHeatModeAutoEnabled) {
            ibHeatMode3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatHeatMode != null) {
                        stateHolder.thermostatHeatMode = ThermostatHeatModeEnum.AUTO;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_HEAT_MODE_AUTO.toString(), DeviceActionEnum.HEATMODE_AUTO.toString(), 0, null);
                }
            });
        }
        if (actionPermHolder.actionHeatModeOffEnabled) {
            ibHeatMode4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatHeatMode != null) {
                        stateHolder.thermostatHeatMode = ThermostatHeatModeEnum.OFF;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_HEAT_MODE_OFF.toString(), DeviceActionEnum.HEATMODE_OFF.toString(), 0, null);
                }
            });
        }

        // Same count and order as manageThermModeDisplay; changing one without the other would
        // attach listeners to buttons that a later refresh does not select.
        int count = (actionPermHolder.actionModeConfortEnabled ? 1 : 0);
        count = actionPermHolder.actionModeConfortMinus1Enabled ? count + 1 : count;
        count = actionPermHolder.actionModeConfortMinus2Enabled ? count + 1 : count;
        count = actionPermHolder.actionModeReducedEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeEcoEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeAwayEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeManualEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeProgramEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeFreezeoutEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeProtectEnabled ? count + 1 : count;
        count = actionPermHolder.actionModeOffEnabled ? count + 1 : count;

        int current = 0;
        // Each enabled mode gets its icon and a listener on the next slot; the listener follows
        // the heat-mode pattern above, updating thermostatMode instead.
        ImageButton btnConfort = getModeButton(current, count);
        if (btnConfort != null && actionPermHolder.actionModeConfortEnabled) {

            btnConfort.setImageResource(R.drawable.thermo_x3d_selector_presence_off);
            btnConfort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT.toString(), DeviceActionEnum.THERMMODE_CONFORT.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnConfortM1 = getModeButton(current, count);
        if (btnConfortM1 != null && actionPermHolder.actionModeConfortMinus1Enabled) {

            btnConfortM1.setImageResource(R.drawable.thermo_x3d_selector_comfort_1_on);
            btnConfortM1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT_MINUS_1;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_1.toString(), DeviceActionEnum.THERMMODE_CONFORT_MINUS_1.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnConfortM2 = getModeButton(current, count);
        if (btnConfortM2 != null && actionPermHolder.actionModeConfortMinus2Enabled) {

            btnConfortM2.setImageResource(R.drawable.thermo_x3d_selector_comfort_2_on);
            btnConfortM2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.CONFORT_MINUS_2;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_CONFORT_MINUS_2.toString(), DeviceActionEnum.THERMMODE_CONFORT_MINUS_2.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnReduced = getModeButton(current, count);
        if (btnReduced != null && actionPermHolder.actionModeReducedEnabled) {

            btnReduced.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
            btnReduced.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.REDUCED;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_REDUCED.toString(), DeviceActionEnum.THERMMODE_REDUCED.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnEco = getModeButton(current, count);
        if (btnEco != null && actionPermHolder.actionModeEcoEnabled) {

            btnEco.setImageResource(R.drawable.thermo_x3d_selector_eco_off);
            btnEco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.ECO;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_ECO.toString(), DeviceActionEnum.THERMMODE_ECO.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnAway = getModeButton(current, count);
        if (btnAway != null && actionPermHolder.actionModeAwayEnabled) {

            btnAway.setImageResource(R.drawable.thermo_x3d_selector_abscence_off);
            btnAway.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.AWAY;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_AWAY.toString(), DeviceActionEnum.THERMMODE_AWAY.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnManual = getModeButton(current, count);
        if (btnManual != null && actionPermHolder.actionModeManualEnabled) {

            btnManual.setImageResource(R.drawable.thermo_mode_selector_manual);
            btnManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.MANUAL;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_MANUAL.toString(), DeviceActionEnum.THERMMODE_MANUAL.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnProgram = getModeButton(current, count);
        if (btnProgram != null && actionPermHolder.actionModeProgramEnabled) {

            btnProgram.setImageResource(R.drawable.thermo_mode_selector_program);
            btnProgram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.PROGRAM;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_PROGRAM.toString(), DeviceActionEnum.THERMMODE_PROGRAM.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnFreezeout = getModeButton(current, count);
        if (btnFreezeout != null && actionPermHolder.actionModeFreezeoutEnabled) {

            btnFreezeout.setImageResource(R.drawable.thermo_x3d_selector_hors_gel_off);
            btnFreezeout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.FREEZEOUT;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_FREEZEOUT.toString(), DeviceActionEnum.THERMMODE_FREEZEOUT.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnProtect = getModeButton(current, count);
        if (btnProtect != null && actionPermHolder.actionModeProtectEnabled) {

            btnProtect.setImageResource(R.drawable.thermo_mode_selector_protec);
            btnProtect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.PROTECT;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_PROTECT.toString(), DeviceActionEnum.THERMMODE_PROTECT.toString(), 0, null);
                }
            });
            current++;
        }
        ImageButton btnOff = getModeButton(current, count);
        if (btnOff != null && actionPermHolder.actionModeOffEnabled) {

            btnOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            btnOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (stateHolder.thermostatMode != null) {
                        stateHolder.thermostatMode = ThermostatModeEnum.OFF;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.THERMOSTAT_MODE_OFF.toString(), DeviceActionEnum.THERMMODE_OFF.toString(), 0, null);
                }
            });
        }

        // Setpoint buttons use touch listeners rather than clicks so a held press keeps stepping.
        // Any click listener is cleared, and onTouch returns false so the button still handles the
        // events itself, for instance its pressed look.
        if (actionPermHolder.actionSetpointCoolingValueEnabled) {
            ibPlus.setVisibility(View.VISIBLE);
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // startInteraction is called before any field changes, and the
                            // matching stopInteraction runs on release inside onStopTrackingTouch.
                            startInteraction();
                            // With no known setpoint, plus starts from the minimum and minus from
                            // the maximum before stepping once; with a null value and a 5 to 28
                            // range, plus gives 5.5.
                            if (setPointCooling == null) {
                                setPointCooling = temp_min_cooling;
                            }
                            // A 0.5 step capped at the maximum: 27.8 becomes 28.0, and at 28
                            // nothing changes and no repeat is scheduled.
                            if (setPointCooling < temp_max_cooling) {

                                setPointCooling = Math.min(temp_max_cooling, setPointCooling + 0.5F);
                                tvConsigne.setText(StringHelper.round(setPointCooling) + (setPointCoolingUnit != null ? setPointCoolingUnit : ""));
                                touched = true;

                                // touched is set before the repeat runs 200 ms later, because each
                                // repeat stops as soon as it reads false.
                                incrementationHandler.postDelayed(updateIncrement, 200);
                            }

                            break;
                        // Release or cancel clears touched, drops pending repeats and schedules
                        // the send; it runs even if the press changed nothing, so a tap at the
                        // limit still sends the current value.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;
                    }
                    return false;
                }
            });

            ibMinus.setVisibility(View.VISIBLE);
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            startInteraction();
                            if (setPointCooling == null) {
                                setPointCooling = temp_max_cooling;
                            }
                            // Lowering cooling also keeps it more than 0.5 above an active heating
                            // setpoint. Example: heating 20, cooling 21 steps to 20.5, then 20.5 >
                            // 20.5 fails and it stops there.
                            if (setPointCooling > temp_min_cooling && (!isHeatingEnabled || setPointHeating == null || (setPointCooling > (setPointHeating + 0.5F)))) {

                                setPointCooling = Math.max(temp_min_cooling, setPointCooling - 0.5F);
                                tvConsigne.setText(StringHelper.round(setPointCooling) + (setPointCoolingUnit != null ? setPointCoolingUnit : ""));
                                touched = true;

                                incrementationHandler.postDelayed(updateDecrement, 200);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            onStopTrackingTouch(stateHolder, actionPermHolder);


                            break;
                    }
                    return false;
                }
            });
        } else {
            ibPlus.setVisibility(View.GONE);
            ibMinus.setVisibility(View.GONE);
        }
        if (actionPermHolder.actionSetpointHeatingValueEnabled) {
            ibPlus2.setVisibility(View.VISIBLE);
            ibPlus2.setOnClickListener(null);
            ibPlus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:


                            startInteraction();
                            if (setPointHeating == null) {
                                setPointHeating = temp_min_heating;
                            }

                            // Mirror of the cooling minus rule: heating rises only while it stays
                            // more than 0.5 below an active cooling setpoint, so with cooling at
                            // 24 heating climbs to 23.5 and no further.
                            if (setPointHeating < temp_max_heating && (!isCoolingEnabled || setPointCooling == null || (setPointHeating < (setPointCooling - 0.5F)))) {

                                setPointHeating = Math.min(temp_max_heating, setPointHeating + 0.5F);
                                tvConsigne2.setText(StringHelper.round(setPointHeating) + (setPointHeatingUnit != null ? setPointHeatingUnit : ""));
                                touched = true;

                                incrementationHandler.postDelayed(updateIncrement_heating, 200);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            // The heating release goes through onStopTrackingTouchLow so it uses
                            // the heating timer pair and sends the heating property.
                            onStopTrackingTouchLow(stateHolder, actionPermHolder);


                            break;
                    }
                    return false;
                }
            });

            ibMinus2.setVisibility(View.VISIBLE);
            ibMinus2.setOnClickListener(null);
            ibMinus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:


                            startInteraction();
                            if (setPointHeating == null) {
                                setPointHeating = temp_max_heating;
                            }
                            // Lowering heating moves away from cooling, so only the minimum limits
                            // this step, as only the maximum limits cooling plus.
                            if (setPointHeating > temp_min_heating) {

                                setPointHeating = Math.max(temp_min_heating, setPointHeating - 0.5F);
                                tvConsigne2.setText(StringHelper.round(setPointHeating) + (setPointHeatingUnit != null ? setPointHeatingUnit : ""));
                                touched = true;

                                incrementationHandler.postDelayed(updateDecrement_heating, 200);
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:

                            onStopTrackingTouchLow(stateHolder, actionPermHolder);


                            break;
                    }
                    return false;
                }
            });
        } else {
            ibPlus2.setVisibility(View.GONE);
            ibMinus2.setVisibility(View.GONE);
        }

        // sepCount tracks how many sections are shown above; the separators before the temperature
        // and setpoint sections appear only when it is above zero. Heat modes add 1, one mode row
        // adds 1 and two mode rows add 2.
        int sepCount = 0;
        // No heat mode permitted hides the whole section; otherwise each of the four buttons
        // follows its own permission.
        if (!actionPermHolder.actionHeatModeOffEnabled && !actionPermHolder.actionHeatModeCoolEnabled && !actionPermHolder.actionHeatModeHeatEnabled && !actionPermHolder.actionHeatModeAutoEnabled) {
            //hide all
            llContainerHeatMode.setVisibility(View.GONE);
        } else {
            llContainerHeatMode.setVisibility(View.VISIBLE);
            ibHeatMode1.setVisibility(actionPermHolder.actionHeatModeHeatEnabled ? View.VISIBLE : View.GONE);
            ibHeatMode2.setVisibility(actionPermHolder.actionHeatModeCoolEnabled ? View.VISIBLE : View.GONE);
            ibHeatMode3.setVisibility(actionPermHolder.actionHeatModeAutoEnabled ? View.VISIBLE : View.GONE);
            ibHeatMode4.setVisibility(actionPermHolder.actionHeatModeOffEnabled ? View.VISIBLE : View.GONE);
            sepCount++;
        }

        // No enabled modes hides both mode rows, the spacer and vSeparator0.
        if (count == 0) {
            llContainerMode1.setVisibility(View.GONE);
            llContainerMode2.setVisibility(View.GONE);
            if (vContainerModeSpacer != null) {
                vContainerModeSpacer.setVisibility(View.GONE);
            }
            if (vSeparator0 != null) {
                vSeparator0.setVisibility(View.GONE);
            }
        } else if (count < 5) {
            sepCount++;
            llContainerMode1.setVisibility(View.VISIBLE);
            llContainerMode2.setVisibility(View.GONE);
            if (vContainerModeSpacer != null) {
                vContainerModeSpacer.setVisibility(View.VISIBLE);
            }
            if (sepCount > 0 && vSeparator0 != null) {
                vSeparator0.setVisibility(View.VISIBLE);
            }
            ibMode2.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
            ibMode3.setVisibility(count > 2 ? View.VISIBLE : View.GONE);
            ibMode4.setVisibility(count > 3 ? View.VISIBLE : View.GONE);
        } else {
            // Two rows: ibMode2, 3, 5 and 6 are always shown, while 5 modes show neither ibMode4
            // nor ibMode7, 6 adds ibMode7, 7 adds ibMode4 and 8 adds ibMode8, matching
            // getModeButton's non-smart placement.
            sepCount += 2;
            llContainerMode1.setVisibility(View.VISIBLE);
            llContainerMode2.setVisibility(View.VISIBLE);
            if (vContainerModeSpacer != null) {
                vContainerModeSpacer.setVisibility(View.GONE);
            }
            if (sepCount > 0 && vSeparator0 != null) {
                vSeparator0.setVisibility(View.VISIBLE);
            }
            ibMode2.setVisibility(View.VISIBLE);
            ibMode3.setVisibility(View.VISIBLE);
            ibMode4.setVisibility(count > 6 ? View.VISIBLE : View.GONE);

            ibMode5.setVisibility(View.VISIBLE);
            ibMode6.setVisibility(View.VISIBLE);
            ibMode7.setVisibility(count > 5 ? View.VISIBLE : View.GONE);
            ibMode8.setVisibility(count > 7 ? View.VISIBLE : View.GONE);
        }


        // The temperature section gets a leading separator only when some section is shown above
        // it, then counts itself for the setpoint separators below.
        if (stateHolder.temperature != null) {
            llContainerValues.setVisibility(View.VISIBLE);
            if (sepCount > 0 && vSeparator1 != null) {
                vSeparator1.setVisibility(View.VISIBLE);
            }
            sepCount++;
        }

        // Neither setpoint permitted: both setpoint rows and both of their separators are hidden.
        if (!actionPermHolder.actionSetpointCoolingValueEnabled && !actionPermHolder.actionSetpointHeatingValueEnabled) {
            //hide all
            llContainerConsigne.setVisibility(View.GONE);
            if (vSeparator2 != null) {
                vSeparator2.setVisibility(View.GONE);
            }
            llContainerConsigne2.setVisibility(View.GONE);
            if (vSeparator3 != null) {
                vSeparator3.setVisibility(View.GONE);
            }
        } else {
            // vSeparator2 leads the setpoint area when something is above it; vSeparator3 sits
            // between the cooling and heating rows and shows only when both are permitted.
            llContainerConsigne.setVisibility(actionPermHolder.actionSetpointCoolingValueEnabled ? View.VISIBLE : View.GONE);
            if (sepCount > 0 && vSeparator2 != null) {
                vSeparator2.setVisibility(View.VISIBLE);
            }
            llContainerConsigne2.setVisibility(actionPermHolder.actionSetpointHeatingValueEnabled ? View.VISIBLE : View.GONE);
            if (vSeparator3 != null) {
                vSeparator3.setVisibility(actionPermHolder.actionSetpointCoolingValueEnabled && actionPermHolder.actionSetpointHeatingValueEnabled ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * True while a setpoint button is held; one flag shared by both rows and all four repeat
     * runnables, each of which stops once a release clears it.
     */
    private boolean touched = false;

    /**
     * Repeat step for cooling plus, run on incrementationHandler every 200 ms while held. Each run
     * first cancels a cooling send still pending from an earlier release, then steps and reposts
     * itself until touched is cleared or the maximum is reached.
     */
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // setPointCooling is non-null here because ACTION_DOWN filled it before posting.
            // Example from 27.0: the press gives 27.5, the first repeat 28.0, and the next run
            // finds the maximum reached and does not repost.
            if (touched && setPointCooling < temp_max_cooling) {
                setPointCooling = Math.min(temp_max_cooling, setPointCooling + 0.5F);
                if (tvConsigne != null) {
                    tvConsigne.setText(StringHelper.round(setPointCooling) + (setPointCoolingUnit != null ? setPointCoolingUnit : ""));
                }
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Repeat step for cooling minus; it checks the same gap rule as its ACTION_DOWN on every run,
     * so the loop ends at the minimum or 0.5 above an active heating setpoint.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (touched && setPointCooling > temp_min_cooling && (!isHeatingEnabled || setPointHeating == null || (setPointCooling > (setPointHeating + 0.5F)))) {
                setPointCooling = Math.max(temp_min_cooling, setPointCooling - 0.5F);
                if (tvConsigne != null) {
                    tvConsigne.setText(StringHelper.round(setPointCooling) + (setPointCoolingUnit != null ? setPointCoolingUnit : ""));
                }
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };


    /**
     * Repeat step for heating plus; it cancels a pending heating send, not a cooling one, and
     * rechecks the gap below an active cooling setpoint on each run.
     */
    private Runnable updateIncrement_heating = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerHeating != null) {
                incrementationTimerHeating.cancel();
            }
            if (incrementationTimerTaskHeating != null) {
                incrementationTimerTaskHeating.cancel();
            }
            if (touched && setPointHeating < temp_max_heating && (!isCoolingEnabled || setPointCooling == null || (setPointHeating < (setPointCooling - 0.5F)))) {
                setPointHeating = Math.min(temp_max_heating, setPointHeating + 0.5F);
                if (tvConsigne2 != null) {
                    tvConsigne2.setText(StringHelper.round(setPointHeating) + (setPointHeatingUnit != null ? setPointHeatingUnit : ""));
                }
                incrementationHandler.postDelayed(updateIncrement_heating, 200);
            }
        }
    };

    /**
     * Repeat step for heating minus, bounded only by the heating minimum, reposting every 200 ms
     * while touched stays true.
     */
    private Runnable updateDecrement_heating = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerHeating != null) {
                incrementationTimerHeating.cancel();
            }
            if (incrementationTimerTaskHeating != null) {
                incrementationTimerTaskHeating.cancel();
            }
            if (touched && setPointHeating > temp_min_heating) {
                setPointHeating = Math.max(temp_min_heating, setPointHeating - 0.5F);
                if (tvConsigne2 != null) {
                    tvConsigne2.setText(StringHelper.round(setPointHeating) + (setPointHeatingUnit != null ? setPointHeatingUnit : ""));
                }
                incrementationHandler.postDelayed(updateDecrement_heating, 200);
            }
        }
    };

    /**
     * Ends a cooling press: clears touched, removes both cooling repeats, cancels an earlier
     * pending cooling send and schedules one send of setPointCooling 1000 ms later. A release
     * within that second replaces the pending send, so a run of quick taps sends only the final
     * value.
     */
    private synchronized void onStopTrackingTouch(final ThermostatUnivStateHolder stateHolder, final ThermostatUnivActionPermHolder actionPermHolder) {

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }
        // lastSend is stamped here and again when the send runs, so refreshView stays quiet from
        // release until 2990 ms after the send, about 3990 ms in all.
        lastSend = System.currentTimeMillis();
        stopInteraction();
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread and reads the field at send time; a value of 21.5
                // goes into the value element as 21.5, in Float's string form.
                lastSend = System.currentTimeMillis();
                executeAction(DevicePropertyEnum.THERMOSTAT_SETPOINT_COOLING.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + setPointCooling + "</value></Arg></Args>");
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Heating counterpart of onStopTrackingTouch. It sends setPointHeating as
     * THERMOSTAT_SETPOINT_HEATING after the same 1000 ms delay, and it uses the heating timer
     * fields.
     */
    private synchronized void onStopTrackingTouchLow(final ThermostatUnivStateHolder stateHolder, final ThermostatUnivActionPermHolder actionPermHolder) {

        // touched is shared, so a heating release also ends any cooling repeat still running.
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement_heating);
            incrementationHandler.removeCallbacks(updateDecrement_heating);
        }
        if (incrementationTimerHeating != null) {
            incrementationTimerHeating.cancel();
        }
        if (incrementationTimerTaskHeating != null) {
            incrementationTimerTaskHeating.cancel();
        }

        // Same double stamping as the cooling path: at release and again when the send runs.
        lastSend = System.currentTimeMillis();
        stopInteraction();
        incrementationTimerHeating = new Timer();
        incrementationTimerTaskHeating = new TimerTask() {
            @Override
            public void run() {
                // Runs on the heating Timer thread and sends setPointHeating as read at that
                // moment, wrapped in the same XML argument form as the cooling send.
                lastSend = System.currentTimeMillis();
                executeAction(DevicePropertyEnum.THERMOSTAT_SETPOINT_HEATING.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + setPointHeating + "</value></Arg></Args>");
            }
        };
        incrementationTimerHeating.schedule(incrementationTimerTaskHeating, 1000);

    }

    /**
     * Used by the cooling row. The heating row has its own pair, so a release on one row does not
     * cancel a send still pending from the other.
     */
    private TimerTask incrementationTimerTask;
    private Timer incrementationTimer;
    /**
     * Heating pair, replaced on each heating release after the old pair is cancelled, so at most
     * one heating send is pending at a time.
     */
    private TimerTask incrementationTimerTaskHeating;
    private Timer incrementationTimerHeating;
}
