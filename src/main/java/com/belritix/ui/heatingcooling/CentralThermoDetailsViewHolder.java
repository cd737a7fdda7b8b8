/*
 * Drives a thermostat details screen whose data flows both ways. refreshView copies the device
 * state into the widgets: mode buttons, program or setpoint row, and ambiance label.
 * refreshViewAction hides the rows the permissions rule out and wires listeners. Each listener
 * first edits stateHolder locally, then posts a refreshView to the main looper, then calls
 * executeAction. Holding plus or minus steps a local setpoint every 200 ms, and the value is sent
 * 1 s after release. lastSend then blocks refreshView for about 3 s so older device state cannot
 * overwrite the new value. The heat/cool selector panel collapses by itself through a
 * ticket-guarded timer.
 */
package com.belritix.ui.heatingcooling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import helpers.StringHelper;

import holders.heatingcooling.CentraleThermoActionPermHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.Ambiance;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;

/**
 * Subclasses must bind the widget fields before the refresh methods do anything, since both return
 * early until isViewInited holds. refreshViewAction must run to attach listeners. refreshView must
 * run to fill the ambiance list that the dialog reads.
 */
public abstract class CentralThermoDetailsViewHolder extends DetailsViewHolder<HeatingCoolingStateHolder, CentraleThermoActionPermHolder> {

    private final boolean isSmartApp;

    public ImageButton ibModeMan;
    public ImageButton ibModeAuto;
    public ImageButton ibModeOff;
    public ImageButton ibModeProg1;
    public ImageButton ibModeProg2;
    public ImageButton ibModeProg3;
    public ImageButton ibModeProtec;
    public TextView tvConsigne;
    public ImageButton ibPlus;
    public ImageButton ibMinus;
    public ImageView ivParams;
    public ImageView ivThermModeChaud;
    public ImageView ivThermModeFroid;
    public ViewGroup llCcontainerProg;
    public ViewGroup llContainerConsigne;

    public ViewGroup llContainerThermMode;
    public ViewGroup llContainerMode;
    public ViewGroup llContainerProgNConsigne;
    public ViewGroup vgContainerAmbiance;
    public Button bAmbiance;
    public View vSeparator0;
    public View vSeparator1;
    public View vSeparator2;

    /**
     * Time in milliseconds of the last setpoint release or send; 0 means none yet. refreshView
     * ignores updates for 2990 ms after it.
     */
    protected long lastSend = 0;
    /**
     * Toggled by ivParams. Cleared by the collapse timer when it expires.
     */
    public boolean isThermModeExpanded = false;
    /**
     * Setpoint bounds used by the plus and minus steps. They default to the Celsius range;
     * refreshView sets 41..83 when the unit is °F, otherwise 5..28.
     */
    public float temp_min = 5;
    public float temp_max = 28;

    public Timer thermodeTimer;
    public TimerTask thermodeTimerTask;

    /**
     * Local setpoint edited by plus and minus and sent on release. refreshView copies it only in
     * manual mode, so it keeps the last manual value while the device is in another function. It
     * stays null until a manual state or a press sets it.
     */
    public Float confortTemperature = null;
    public String confortTemperatureUnit = "°";//°C / °F
    /**
     * UI-only state that shows the program row without sending any command. Every function button
     * clears it.
     */
    public boolean forceAutoMode = false;
    /**
     * Ambiances for the current heat/cool mode, rebuilt on each refreshView. It stays null until
     * the device reports ambiances.
     */
    private List<Ambiance> ambiances;
    /**
     * Taken from stateHolder.confortTemperature, which this code also reads as the ambiance
     * number.
     */
    private int currentAmbiancePropNumr;
    private int currentAmbiancePosition = -1;
    /**
     * Runs the repeat runnables for held plus or minus. It is bound to the looper of the thread
     * that builds the holder.
     */
    public Handler incrementationHandler = new Handler();

    /**
     * One-shot timer that sends the setpoint 1 s after release. Each new release or repeat step
     * cancels it.
     */
    public Timer incrementationTimer;
    public TimerTask incrementationTimerTask;

    /**
     * True while plus or minus is held. The repeat runnables stop re-posting once it turns false.
     */
    public boolean touched = false;
    /**
     * Incremented by each collapse timer that is scheduled. A task whose captured ticket no longer
     * matches exits without collapsing.
     */
    public int currentThermModeTicket = 0;

    public CentralThermoDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    @Override
    public void refreshView(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, CentraleThermoActionPermHolder actionPermHolder) {

        // Widgets are not bound yet, so nothing can be updated.
        if (!this.isViewInited()) return;

        // Pas de MAJ pendant une interaction par le user
        if (isInteractionStarted) {
            return;
        }

        // Pas de MAJ si on vient d'interragir
        if (lastSend>0 && (System.currentTimeMillis() - lastSend < 2990)) {
            return;
        }

        // Writes the default unit into the shared stateHolder, so later code and listeners see °C
        // instead of null.
        if (stateHolder.confortTemperatureUnit==null) stateHolder.confortTemperatureUnit="°C";

        if (stateHolder.confortTemperatureUnit!=null) {
            // Any unit other than exactly "°F" gets the Celsius bounds.
            temp_min = stateHolder.confortTemperatureUnit.equals("°F")?41:5;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F")?83:28;
        }

        // Only a manual state replaces the cached setpoint. In auto or ambiance mode the same
        // field holds a program or ambiance number, which must not become the setpoint.
        if (stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) confortTemperature = stateHolder.confortTemperature;
        confortTemperatureUnit =  stateHolder.confortTemperatureUnit;

        ivThermModeChaud.setSelected(stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM);
        ivThermModeFroid.setSelected(stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL);

        // Affichage des params
        manageThermModeDisplay(stateHolder);

        // Icon "Hors-Gel"
        ibModeProtec.setImageResource(stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL?R.drawable.thermo_mode_selector_protec : R.drawable.thermo_x3d_selector_hors_gel_off);

        // selection ibModeAuto, ibModeMan, ibModeProtec et ibModeOff
        ibModeAuto.setSelected(forceAutoMode || stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO);
        ibModeMan.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_MANUAL);
        ibModeProtec.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_ANTIFREEZE || stateHolder.function==ThermFunctionEnum.TERMFUNC_THERMPROTECT);
        ibModeOff.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_OFF);

        // afficher le container de bouton ibModeProg1, 2 et 3 si on est en mode Auto
        if (forceAutoMode || stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO) {
            llCcontainerProg.setVisibility(View.VISIBLE);
            llContainerConsigne.setVisibility(View.GONE);

            // selection ibModeProg1, 2 ou 3
            ibModeProg1.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO && stateHolder.confortTemperature==1);
            ibModeProg2.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO && stateHolder.confortTemperature==2);
            ibModeProg3.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_AUTO && stateHolder.confortTemperature==3);
        } else {
            // afficher le container de bouton ibPlus, tvConsigne et ibMinus sinon
            llCcontainerProg.setVisibility(View.GONE);
            llContainerConsigne.setVisibility(View.VISIBLE);
        }

        // Plus and minus only act in manual mode. Their touch listeners check the same condition.
        if (stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
            ibPlus.setEnabled(true);
            ibMinus.setEnabled(true);

            if (stateHolder.confortTemperature!=null) {
                // The displayed unit comes from the state, while the stepping code uses the cached
                // confortTemperatureUnit from the same refresh.
                tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null?stateHolder.confortTemperatureUnit:""));
            } else {
                tvConsigne.setText("--");
            }
        } else {
            ibPlus.setEnabled(false);
            ibMinus.setEnabled(false);
            tvConsigne.setText("--");
        }

        bAmbiance.setSelected(stateHolder.function==ThermFunctionEnum.TERMFUNC_AMBIANCE);

        // The list is rebuilt from scratch on every refresh. It keeps only entries whose propClsid
        // names the current mode, warm or cool, so a null or other thermMode yields an empty list.
        if (device.getAmbiances()!=null) {
            ambiances = new ArrayList<>();

            currentAmbiancePropNumr = stateHolder.confortTemperature==null?0:stateHolder.confortTemperature.intValue();

            // If reading an entry throws, the stack trace is printed and the entries added so far
            // are kept.
            try {
                for (int i=0;i<device.getAmbiances().size();i++) {
                    if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL && device.getAmbiances().get(i).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-COOL")) {
                        ambiances.add(device.getAmbiances().get(i));
                    } else if (stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM && device.getAmbiances().get(i).getPropClsid().equals("CLSID-DEVC-PROP-TEMPCTRLUNIT-VA-AMBIANCE-LBL-WARM")) {
                        ambiances.add(device.getAmbiances().get(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The first ambiance whose propNumr equals the current number becomes the position
            // that labels the button.
            for (int i=0;i<ambiances.size();i++) {
                if (ambiances.get(i).getPropNumr() == currentAmbiancePropNumr) {
                    currentAmbiancePosition = i;
                    break;
                }
            }
        }

        // A valid position shows that ambiance's localized label. Otherwise the button shows the
        // generic ambiances title.
        if (ambiances != null && currentAmbiancePosition>=0 && currentAmbiancePosition<ambiances.size()) {
            bAmbiance.setText(LocaleManager.getLocalizedString(ambiances.get(currentAmbiancePosition).getLabel(), context));
        } else {
            bAmbiance.setText(LocaleManager.getLocalizedString("{CLSID-LBL-AMBIANCES}", context));
        }
    }

    /**
     * Runs from refreshView, from the ivParams click, and from the collapse task. Expanding starts
     * a 3600 ms collapse timer, collapsing cancels it, and refreshTimer gets 8000 instead of 3600
     * while expanded.
     */
    protected void manageThermModeDisplay(HeatingCoolingStateHolder stateHolder) {
        ivParams.setSelected(isThermModeExpanded);

        refreshTimer(isThermModeExpanded ? 8000 : 3600);
        if (isThermModeExpanded) {
            refreshThermModeTimer(3600, stateHolder);
        } else {
            stopThermModeTimer();
        }

        if (isThermModeExpanded) {
            ivThermModeChaud.setVisibility(View.VISIBLE);
            ivThermModeFroid.setVisibility(View.VISIBLE);
        } else {
            ivThermModeChaud.setVisibility(View.GONE);
            ivThermModeFroid.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final HeatingCoolingStateHolder stateHolder, final CentraleThermoActionPermHolder actionPermHolder) {
        if (!this.isViewInited()) return;

        // The heat/cool row needs both permissions. With only one of them the whole row is hidden.
        final boolean actionThermModeEnabled = actionPermHolder.actionCoolModeEnabled && actionPermHolder.actionWarmModeEnabled;
        // The mode row appears if any function (manual, frost, protect, off or any program) is
        // allowed.
        final boolean actionModeEnabled = actionPermHolder.actionHMManualEnabled
                || actionPermHolder.actionHMFrostEnabled || actionPermHolder.actionHMProtectEnabled || actionPermHolder.actionHMOffEnabled
                || actionPermHolder.actionHMWarm1Enabled || actionPermHolder.actionHMWarm2Enabled|| actionPermHolder.actionHMWarm3Enabled
                || actionPermHolder.actionHMCool1Enabled || actionPermHolder.actionHMCool2Enabled || actionPermHolder.actionHMCool3Enabled;
        // The program/setpoint row needs manual or at least one warm or cool program.
        final boolean actionProgNConsigne = actionPermHolder.actionHMManualEnabled
                || actionPermHolder.actionHMWarm1Enabled || actionPermHolder.actionHMWarm2Enabled|| actionPermHolder.actionHMWarm3Enabled
                || actionPermHolder.actionHMCool1Enabled || actionPermHolder.actionHMCool2Enabled || actionPermHolder.actionHMCool3Enabled;

        final boolean actionAmbianceEnabled = actionPermHolder.actionAmbianceEnabled;

        // Si aucun action n'est dispo, on cache son emplacement dans l'UI
        if (!actionThermModeEnabled) {
            llContainerThermMode.setVisibility(View.GONE);
        }
        if (!actionModeEnabled) {
            llContainerMode.setVisibility(View.GONE);
        }
        if (!actionProgNConsigne) {
            llContainerProgNConsigne.setVisibility(View.GONE);
        }
        if (!actionAmbianceEnabled) {
            vgContainerAmbiance.setVisibility(View.GONE);
        }

        if (vSeparator0 != null && (!actionThermModeEnabled || !actionModeEnabled)) {
            vSeparator0.setVisibility(View.GONE);
        }
        // vSeparator1 goes if the program row is missing or both rows above it are. With only the
        // mode row and program row present, vSeparator0 is hidden but vSeparator1 stays.
        if (vSeparator1 != null && (!actionProgNConsigne || (!actionThermModeEnabled && !actionModeEnabled))) {
            vSeparator1.setVisibility(View.GONE);
        }
        // vSeparator2 goes if the ambiance row is missing or all three rows above it are.
        if (vSeparator2 != null && (!actionAmbianceEnabled || (!actionThermModeEnabled && !actionModeEnabled && !actionProgNConsigne))) {
            vSeparator2.setVisibility(View.GONE);
        }

        if (actionPermHolder.actionWarmModeEnabled) {
            ivThermModeChaud.setEnabled(true);
            ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mode is only overwritten when the state already has one. The posted
                    // refresh still respects the interaction and lastSend guards.
                    if (stateHolder.thermMode!=null) stateHolder.thermMode=ThermModeEnum.TERMMODE_WARM;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_MODE.toString(), DeviceActionEnum.WARMMODE.toString(), 0, null);
                }
            });
        } else {
            ivThermModeChaud.setEnabled(false);
            ivThermModeChaud.setOnClickListener(null);
        }

        if (actionPermHolder.actionCoolModeEnabled) {
            ivThermModeFroid.setEnabled(true);
            ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.thermMode!=null) stateHolder.thermMode=ThermModeEnum.TERMMODE_COOL;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_MODE.toString(), DeviceActionEnum.COOLMODE.toString(), 0, null);
                }
            });
        } else {
            ivThermModeFroid.setEnabled(false);
            ivThermModeFroid.setOnClickListener(null);
        }

        // Always clickable whatever the permissions. Toggling reruns manageThermModeDisplay, which
        // starts or cancels the collapse timer.
        ivParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isThermModeExpanded=!isThermModeExpanded;
                manageThermModeDisplay(stateHolder);
            }
        });

        // Auto sends no command. It only toggles forceAutoMode so the user can then pick program
        // 1, 2 or 3.
        if (actionPermHolder.actionHMWarm1Enabled || actionPermHolder.actionHMWarm2Enabled|| actionPermHolder.actionHMWarm3Enabled
                || actionPermHolder.actionHMCool1Enabled || actionPermHolder.actionHMCool2Enabled || actionPermHolder.actionHMCool3Enabled) {
            ibModeAuto.setEnabled(true);
            ibModeAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forceAutoMode = !forceAutoMode;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                }
            });
        } else  {
            ibModeAuto.setEnabled(false);
            ibModeAuto.setOnClickListener(null);
        }

        // Enabled if either mode allows program 1. The click checks the pair matching the current
        // thermMode, so a warm device with only cool 1 allowed ignores the tap.
        if (actionPermHolder.actionHMWarm1Enabled || actionPermHolder.actionHMCool1Enabled) {
            ibModeProg1.setEnabled(true);
            ibModeProg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionHMWarm1Enabled)
                            || (stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionHMCool1Enabled)) {
                        forceAutoMode = false;
                        if (stateHolder.function!=null) {
                            stateHolder.function=ThermFunctionEnum.TERMFUNC_AUTO;
                            // Matches what refreshView reads in auto mode: function AUTO plus the
                            // program number in confortTemperature.
                            stateHolder.confortTemperature=1f;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(context, device, stateHolder, actionPermHolder);
                            }
                        });
                        // The command follows thermMode: warm sends WARM1, anything else sends
                        // COOL1.
                        executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION.toString(), (stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM?DeviceActionEnum.HEATMODE_WARM1:DeviceActionEnum.HEATMODE_COOL1).toString(), 0, null);
                    }
                }
            });
        } else {
            ibModeProg1.setEnabled(false);
            ibModeProg1.setOnClickListener(null);
        }

        if (actionPermHolder.actionHMWarm2Enabled || actionPermHolder.actionHMCool2Enabled) {
            ibModeProg2.setEnabled(true);
            ibModeProg2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionHMWarm2Enabled)
                            || (stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionHMCool2Enabled)) {
                        forceAutoMode = false;
                        if (stateHolder.function != null) {
                            stateHolder.function = ThermFunctionEnum.TERMFUNC_AUTO;
                            stateHolder.confortTemperature = 2f;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(context, device, stateHolder, actionPermHolder);
                            }
                        });
                        executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION.toString(), (stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM?DeviceActionEnum.HEATMODE_WARM2:DeviceActionEnum.HEATMODE_COOL2).toString(), 0, null);
                    }
                }
            });
        } else {
            ibModeProg2.setEnabled(false);
            ibModeProg2.setOnClickListener(null);
        }

        if (actionPermHolder.actionHMWarm3Enabled || actionPermHolder.actionHMCool3Enabled) {
            ibModeProg3.setEnabled(true);
            ibModeProg3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionHMWarm3Enabled)
                            || (stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionHMCool3Enabled)) {
                        forceAutoMode = false;
                        if (stateHolder.function!=null) {
                            stateHolder.function=ThermFunctionEnum.TERMFUNC_AUTO;
                            stateHolder.confortTemperature=3f;
                        }
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(context, device, stateHolder, actionPermHolder);
                            }
                        });
                        executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION.toString(), (stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM?DeviceActionEnum.HEATMODE_WARM3:DeviceActionEnum.HEATMODE_COOL3).toString(), 0, null);
                    }
                }
            });
        } else {
            ibModeProg3.setEnabled(false);
            ibModeProg3.setOnClickListener(null);
        }

        if (actionPermHolder.actionHMManualEnabled) {
            ibModeMan.setEnabled(true);
            ibModeMan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.function!=null) {
                        stateHolder.function=ThermFunctionEnum.TERMFUNC_MANUAL;
                        // Restores the last cached manual setpoint, which may be null and then
                        // shows "--". The command carries no arguments.
                        stateHolder.confortTemperature=confortTemperature;
                    }
                    forceAutoMode = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, null);
                }
            });
        } else {
            ibModeMan.setEnabled(false);
            ibModeMan.setOnClickListener(null);
        }

        // The protection button means frost protection when warm and thermal protection when cool.
        // The function and command both follow that choice.
        if (actionPermHolder.actionHMFrostEnabled || actionPermHolder.actionHMProtectEnabled) {
            ibModeProtec.setEnabled(true);
            ibModeProtec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((stateHolder.thermMode==ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionHMFrostEnabled)
                            || (stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionHMProtectEnabled)) {
                        if (stateHolder.function!=null) {
                            stateHolder.function=(stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL?ThermFunctionEnum.TERMFUNC_THERMPROTECT:ThermFunctionEnum.TERMFUNC_ANTIFREEZE);
                        }
                        forceAutoMode = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                refreshView(context, device, stateHolder, actionPermHolder);
                            }
                        });
                        executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION.toString(), (stateHolder.thermMode==ThermModeEnum.TERMMODE_COOL?DeviceActionEnum.HEATMODE_PROTECT:DeviceActionEnum.HEATMODE_FROST).toString(), 0, null);
                    }
                }
            });
        } else {
            ibModeProtec.setEnabled(false);
            ibModeProtec.setOnClickListener(null);
        }

        if (actionPermHolder.actionHMOffEnabled) {
            ibModeOff.setEnabled(true);
            ibModeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Off is applied even when the current mode is unknown.
                    if (stateHolder.function!=null) stateHolder.function=ThermFunctionEnum.TERMFUNC_OFF;
                    forceAutoMode = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_FUNCTION.toString(), DeviceActionEnum.OFF.toString(), 0, null);
                }
            });
        } else {
            ibModeOff.setEnabled(false);
            ibModeOff.setOnClickListener(null);
        }

        // + et -
        if (actionPermHolder.actionHMManualEnabled) {
            // Raw touch replaces clicks so press and hold can be tracked. Returning false leaves
            // the view's own pressed-state handling in place.
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startInteraction();

                                // With no cached setpoint, stepping up starts from the minimum.
                                // From 27.8 a press gives min(28, 28.3) = 28, and at 28 it does
                                // nothing.
                                if (confortTemperature==null) confortTemperature=temp_min;

                                if (confortTemperature < temp_max) {
                                    confortTemperature = Math.min(temp_max, confortTemperature+0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit: ""));

                                    touched = true;
                                    // Starts auto-repeat only if a step was made, so a press
                                    // already at the maximum sends nothing until release.
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // Release and cancel both go through the same path, which
                                // schedules the send.
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                        }
                    }
                    return false;
                }
            });
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startInteraction();

                                // Minus starts from the maximum when no setpoint is cached. It
                                // mirrors plus, so 5.2 °C steps to max(5, 4.7) = 5.
                                if (confortTemperature==null) confortTemperature=temp_max;

                                if (confortTemperature > temp_min) {
                                    confortTemperature = Math.max(temp_min, confortTemperature-0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit: ""));

                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                        }
                    }
                    return false;
                }
            });
        }

        // Select ambiance BUTTON
        if (actionPermHolder.actionAmbianceEnabled) {
            bAmbiance.setEnabled(true);
            bAmbiance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the ambiances list from the last refreshView. The dialog does nothing
                    // if that list is null or empty.
                    showDialogAmbiances(context);
                }
            });
        } else {
            bAmbiance.setEnabled(false);
            bAmbiance.setOnClickListener(null);
        }
    }

    private void showDialogAmbiances(Context context) {
        if (context == null || ambiances==null || ambiances.size()==0) return;


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Belritix_Dialog);

        // Names are built in list order, so the tapped index maps straight back to the same entry
        // in selectAmbiance.
        String[] ambianceNames = new String[ambiances.size()];
        for (int i=0;i<ambiances.size();i++) {
            ambianceNames[i] = LocaleManager.getLocalizedString(ambiances.get(i).getLabel(), context);
        }

        builder.setTitle(LocaleManager.getLocalizedString("{CLSID-LBL-AMBIANCES}", context))
            .setItems(ambianceNames, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    selectAmbiance(which);
                }
            });
        // Create the AlertDialog object and show it
        builder.create().show();
    }

    private void selectAmbiance(final int position) {
        // Rejects an index outside the current list, since the list may have been rebuilt by a
        // refresh while the dialog was open.
        if (ambiances == null || position<0 || position>=ambiances.size()) return;

        Ambiance ambiance = ambiances.get(position);
        if (ambiance == null) return;

        // Sends the ambiance's propNumr as an argument; propNumr 2 gives a value element of 2. No
        // local state is changed, so the button updates when the device reports back.
        executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_AMBIANCE.toString(), DeviceActionEnum.AMBIANCE.toString(), 0, "<Args><Arg><name>"+PropertyValueEnum.AMBIANCE.toString()+"</name><value>"+ambiance.getPropNumr()+"</value></Arg></Args>");
    }

    /**
     * Repeat step for held plus, run every 200 ms on incrementationHandler. Starting at 20,
     * holding for 1 s gives 20.5 on press, then 21, 21.5, 22, 22.5 and 23. Each step cancels any
     * pending send.
     */
    private Runnable updateIncrement = new Runnable(){
        @Override
        public void run() {
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();

            if (touched && confortTemperature < temp_max) {
                confortTemperature = Math.min(temp_max, confortTemperature+0.5f);
                tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit: ""));

                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Repeat step for held minus. It mirrors updateIncrement, lowering the value by 0.5 per 200 ms
     * down to temp_min.
     */
    private Runnable updateDecrement = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();

            if (touched && confortTemperature > temp_min) {
                confortTemperature = Math.max(temp_min, confortTemperature-0.5f);
                tvConsigne.setText(StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit: ""));

                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    /**
     * Clearing touched first stops a runnable that is already queued from posting again, and
     * removing callbacks drops the pending one. Cancelling the old timer means a series of quick
     * taps ends in one send, 1 s after the last release.
     */
    private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder stateHolder, final CentraleThermoActionPermHolder actionPermHolder) {
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null) incrementationTimer.cancel();
        if (incrementationTimerTask != null) incrementationTimerTask.cancel();

        // Starts the refresh blackout at release, so the device's view cannot overwrite the edited
        // value during the one-second wait.
        lastSend = System.currentTimeMillis();

        stopInteraction();
        incrementationTimer=new Timer();

        // Envoi de la consigne une seconde apres le relachement
        incrementationTimerTask=new TimerTask() {
            @Override
            public void run() {
                // Stamped again when the send happens, so the 2990 ms window counts from the real
                // send.
                lastSend = System.currentTimeMillis();

                if (actionPermHolder.actionHMManualEnabled) {
                    // Runs on the Timer thread and reads confortTemperature when it fires, so the
                    // value sent is the latest one, such as 21.5.
                    executeAction(DevicePropertyEnum.TEMPCTRLUNIT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, "<Args><Arg><name>"+ PropertyValueEnum.TEMPERATURE.toString()+"</name><value>"+confortTemperature+"</value></Arg></Args>");
                }
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Each call takes a new ticket and starts a new Timer. The task collapses the panel only if no
     * later call has taken a newer ticket, and it posts that work to the main looper because views
     * must change there.
     */
    protected void setThermModeTimer(final int delay, final HeatingCoolingStateHolder stateHolder) {
        final int ticket = ++currentThermModeTicket;
        thermodeTimer=new Timer();
        thermodeTimerTask=new TimerTask() {
            @Override
            public void run() {
                // Covers a task that has already started when it is cancelled by a newer schedule.
                if (ticket != currentThermModeTicket) return;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isThermModeExpanded) {
                            isThermModeExpanded=false;
                            manageThermModeDisplay(stateHolder);
                        }
                    }
                });
            }
        };
        thermodeTimer.schedule(thermodeTimerTask, delay);
    }

    /**
     * Cancels the pending collapse before scheduling a new one, so only one countdown is live.
     */
    protected void refreshThermModeTimer(int delay, HeatingCoolingStateHolder stateHolder) {
        stopThermModeTimer();
        setThermModeTimer(delay, stateHolder);
    }

    /**
     * Cancels both the timer and its task. It always returns true.
     */
    protected boolean stopThermModeTimer() {
        if (thermodeTimer!=null) thermodeTimer.cancel();
        if (thermodeTimerTask!=null) thermodeTimerTask.cancel();

        return true;
    }
}
