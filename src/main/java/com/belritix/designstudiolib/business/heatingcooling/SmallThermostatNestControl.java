/*
 * Drives a compact on-screen thermostat panel: it reads heating mode, away mode, temperatures,
 * humidity and setpoints from a state holder and shows them in an inflated layout. User input goes
 * the other way through executeAction: the mode icons, the home/away buttons and two pairs of
 * plus/minus buttons for the setpoints. A held plus or minus button steps the setpoint every 200
 * ms in the local state, and releasing it schedules one send after 1000 ms. The mode selector is a
 * pop-out that collapses by itself through a ticketed task on a shared executor. Permission limits
 * from authorizationManagement set the setpoint ranges that stateManagement would otherwise derive
 * from the temperature unit.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetControl;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.helpers.ScheduledThreadPoolExecutor2;
import com.belritix.designstudiolib.helpers.view.ScrollViewWithOnScroll;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.heatingcooling.nest.AwayModeEnum;
import model.heatingcooling.nest.HvacModeEnum;
import model.state.DeviceStateEnum;

/**
 * Subclass hooks filled in here: authorization, state, sub-view placement, UI refresh and control
 * wiring. The base class is expected to call them and to supply customView, activity, smallWidget,
 * refreshTimer and executeAction.
 */
public class SmallThermostatNestControl extends SmallWidgetControl {
    /**
     * Permission holder returned by getActionPermHolder; its flags decide which listeners are
     * attached and its min/max fields can override the setpoint ranges.
     */
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Tracks the eight device states listed here; every displayed value and every setpoint that
     * the buttons edit is read from and written back into this holder.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder( new DeviceStateEnum[] { DeviceStateEnum.HVAC_MODE, DeviceStateEnum.AWAY_MODE, DeviceStateEnum.TEMPERATURE,
    DeviceStateEnum.COMFORT_TEMPERATURE, DeviceStateEnum.TEMP_CONFORTCONSTHIGH, DeviceStateEnum.TEMP_CONFORTCONSTLOW, DeviceStateEnum.HUMIDITY, DeviceStateEnum.HVAC_CAPABILITIES });
    private ImageView ivParams;
    /**
     * Whether the mode icons are popped out. It is toggled by ivParams and the mode icons, and
     * cleared by the auto-collapse task on the UI thread.
     */
    public boolean isThermModeExpanded = false;
    private ImageView ivThermModeChaud;
    private ImageView ivThermModeFroid;
    private ImageView ivThermModeOff;
    private ImageView ivThermModeAuto;

    private ImageButton ibMode1;
    private ImageButton ibMode2;

    private TextView tvTemperature;
    private TextView tvHumidity;

    private LinearLayout llContainerConsigne;
    private ImageButton ibMinus;
    private TextView tvConsigne;
    private ImageButton ibPlus;
    private View vSeparator3;
    private LinearLayout llContainerConsigne2;
    private ImageButton ibMinus2;
    private TextView tvConsigne2;
    private ImageButton ibPlus2;
    /**
     * Pending auto-collapse task for the mode selector; null when none is scheduled, so
     * stopThermModeTimer can tell whether it cancelled anything.
     */
    private ScheduledFuture<Void> scheduledThermModeTimerFuture;
    /**
     * Timer that delays sending a setpoint after a button is released. The high and low pairs
     * share it, so any later release or repeat tick cancels a send that is still pending.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Range for the general setpoint. It defaults to 5..28 and is replaced by permission limits or
     * by the unit-based defaults; the buttons clamp to it.
     */
    private float temp_min = 5;
    private float temp_max = 28;
    /**
     * True while temp_min/temp_max come from permission limits; stateManagement then leaves them
     * alone.
     */
    private boolean custom_minmax = false;
    /**
     * Range and override flag for the low setpoint edited by ibPlus2/ibMinus2, kept just like the
     * general one.
     */
    private float temp_min_low = 5;
    private float temp_max_low = 28;
    private boolean custom_minmax_low = false;
    /**
     * Range and override flag for the high setpoint, used by ibPlus/ibMinus only while the mode is
     * HEAT_AND_COOL.
     */
    private float temp_min_high = 5;
    private float temp_max_high = 28;
    private boolean custom_minmax_high = false;
    /**
     * Handler created on the constructing thread; it runs the 200 ms repeat Runnables for held
     * buttons.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Set on ACTION_DOWN and cleared on release; each repeat Runnable checks it and stops
     * rescheduling itself once it is false.
     */
    private boolean touched = false;
    /**
     * Counter bumped on every auto-collapse scheduling; a task runs its collapse only if its
     * ticket still equals this value.
     */
    private int currentThermModeTicket = 0;

    /**
     * Inflates the layout and caches every child view. Listeners and content are applied later in
     * refreshUIControls and refreshUI, so this constructor has to run before those use the fields.
     */
    public SmallThermostatNestControl(Project activity, ScrollViewWithOnScroll svMain, SmallWidgetDisp smallWidget, boolean enableTimer) {
        super(activity, svMain, smallWidget, enableTimer);

        // Inflated with no parent; the base class is expected to attach customView, and
        // createSubView positions it.
        customView = LayoutInflater.from(activity).inflate( R.layout.dimmer_thermostat_nest, null, false );

        ivParams = (ImageView)customView.findViewById(R.id.ivParams);

        ivThermModeChaud = (ImageView)customView.findViewById(R.id.ivThermModeChaud);
        ivThermModeFroid = (ImageView)customView.findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView)customView.findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView)customView.findViewById(R.id.ivThermModeAuto);

        ibMode1 = (ImageButton)customView.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton)customView.findViewById(R.id.ibMode2);
        tvTemperature = (TextView)customView.findViewById(R.id.tvTemperature);
        tvHumidity = (TextView)customView.findViewById(R.id.tvHumidity);
        llContainerConsigne = (LinearLayout)customView.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton)customView.findViewById(R.id.ibMinus);
        tvConsigne = (TextView)customView.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton)customView.findViewById(R.id.ibPlus);
        vSeparator3 = customView.findViewById(R.id.vSeparator3);
        llContainerConsigne2 = (LinearLayout)customView.findViewById(R.id.llContainerConsigne2);
        ibMinus2 = (ImageButton)customView.findViewById(R.id.ibMinus2);
        tvConsigne2 = (TextView)customView.findViewById(R.id.tvConsigne2);
        ibPlus2 = (ImageButton)customView.findViewById(R.id.ibPlus2);
    }

    /**
     * Runs the base authorization, then copies each min/max pair from the permission holder when
     * both ends are present. A pair with either end NaN clears the override flag but keeps the
     * current range values until stateManagement resets them. Example: min 16 and max 24 give
     * temp_min 16, temp_max 24 and custom_minmax true.
     */
    @Override
    protected boolean authorizationManagement() {
        boolean result = super.authorizationManagement();

        // Both ends must be real numbers; a pair with one NaN counts as no override.
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            this.temp_min = actionPermHolder.min;
            this.temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else {
            custom_minmax = false;
        }

        if (!Float.isNaN(actionPermHolder.min_low) && !Float.isNaN(actionPermHolder.max_low)) {
            this.temp_min_low = actionPermHolder.min_low;
            this.temp_max_low = actionPermHolder.max_low;
            custom_minmax_low = true;
        } else {
            custom_minmax_low = false;
        }

        if (!Float.isNaN(actionPermHolder.min_high) && !Float.isNaN(actionPermHolder.max_high)) {
            this.temp_min_high = actionPermHolder.min_high;
            this.temp_max_high = actionPermHolder.max_high;
            custom_minmax_high = true;
        } else {
            custom_minmax_high = false;
        }
        // Passes the base class result through unchanged; the range updates above do not affect
        // it.
        return result;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Refreshes the base state, then sets unit-based default ranges for every setpoint without a
     * permission override: "°F" gives 41..83, any other non-null unit 5..28. When the unit is null
     * the range is left as it was. Example: unit "°F" and no permission limits leave temp_min 41
     * and temp_max 83.
     */
    @Override
    protected void stateManagement() {

        super.stateManagement();

        // Skipped when permission limits are in force, so a device unit never widens or narrows an
        // explicit range.
        if (!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            this.temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            this.temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if (!custom_minmax_low && stateHolder.confortLowTemperatureUnit != null) {
            this.temp_min_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 41 : 5;
            this.temp_max_low = stateHolder.confortLowTemperatureUnit.equals("°F") ? 83 : 28;
        }

        if (!custom_minmax_high && stateHolder.confortHighTemperatureUnit != null) {
            this.temp_min_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 41 : 5;
            this.temp_max_high = stateHolder.confortHighTemperatureUnit.equals("°F") ? 83 : 28;
        }
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * Positions customView with one of two getPositionCustom arguments, depending on whether the
     * two-setpoint layout applies, and tags it "action". It does nothing if inflation left
     * customView null.
     */
    @Override
    protected void createSubView() {
        if (customView == null) {
            return;
        }

		// Since && binds tighter than ||, this reads (no capabilities and any high/low setpoint
		// flag) or capabilities equal to HEAT_AND_COOL. The same test hides the second setpoint
		// row in refreshUIControls, so the two must stay in step.
		if (stateHolder.hvacCapabilities == null && (stateHolder.stateConstHighAndLowEnabled || actionPermHolder.actionConfortConstHighEnabled || actionPermHolder.actionConfortConstLowEnabled) ||
                stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL) {
            Point position = getPositionCustom(305);
            customView.setX(position.x);
            customView.setY(position.y);
        } else {
          Point position = getPositionCustom(244);
            customView.setX(position.x);
            customView.setY(position.y);
        }

        // Tag value "action" is the only marker this class puts on the view for the rest of the
        // program to find it.
        customView.setTag("action");
    }

    /**
     * Redraws everything from the state holder: mode selector, presence buttons, measured values,
     * setpoint button enablement and colours, and setpoint texts. It only reads state and changes
     * no listeners.
     */
    @Override
    protected void refreshUI() {

        // Runs first, so each refresh also restarts the display timer and the collapse timer from
        // the current expanded flag.
        manageThermModeDisplay();

        // HOME lights the presence button; AWAY or AUTO_AWAY lights the absence button; any other
        // value leaves both off. With null away mode the icons keep their previous images.
        if (stateHolder.awayMode != null) {
            ibMode1.setImageResource(stateHolder.awayMode == AwayModeEnum.HOME ? R.drawable.thermo_x3d_selector_presence_on : R.drawable.thermo_x3d_selector_presence_off);
            ibMode2.setImageResource(stateHolder.awayMode == AwayModeEnum.AWAY || stateHolder.awayMode == AwayModeEnum.AUTO_AWAY ? R.drawable.thermo_x3d_selector_abscence_on : R.drawable.thermo_x3d_selector_abscence_off);
        }

        // Shows the reading rounded by StringHelper, followed by its unit if known, and hides the
        // view when there is no reading, so an empty label is never shown.
        if (stateHolder.temperature != null) {
            tvTemperature.setVisibility(View.VISIBLE);
            tvTemperature.setText((stateHolder.temperature != null ? StringHelper.round(stateHolder.temperature) : "") +
                        (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
        } else {
            tvTemperature.setVisibility(View.GONE);
        }

        if (stateHolder.humidity != null) {
            tvHumidity.setVisibility(View.VISIBLE);
            tvHumidity.setText((stateHolder.humidity != null ? StringHelper.round(stateHolder.humidity) : "") + (stateHolder.humidityUnit != null ? stateHolder.humidityUnit : ""));
        } else {
            tvHumidity.setVisibility(View.GONE);
        }

        // With the mode OFF, both button pairs are disabled and dimmed to 0.5 alpha. A disabled
        // view does not pass touches to its OnTouchListener, so the hold-to-step handlers cannot
        // run.
        if (this.stateHolder.hvacMode == HvacModeEnum.OFF) {
            ibMinus.setEnabled(false);
            ibPlus.setEnabled(false);
            ibMinus2.setEnabled(false);
            ibPlus2.setEnabled(false);
            ibMinus.setAlpha(0.5f);
            ibPlus.setAlpha(0.5f);
            tvConsigne.setAlpha(0.5f);
            ibMinus2.setAlpha(0.5f);
            ibPlus2.setAlpha(0.5f);
            tvConsigne2.setAlpha(0.5f);
            tvConsigne.setTextColor(this.activity.getResources().getColor(R.color.white));
            tvConsigne2.setTextColor(this.activity.getResources().getColor(R.color.white));
        } else if (this.stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            ibMinus.setEnabled(true);
            ibPlus.setEnabled(true);
            ibMinus2.setEnabled(true);
            ibPlus2.setEnabled(true);
            ibMinus.setAlpha(1f);
            ibPlus.setAlpha(1f);
            tvConsigne.setAlpha(1f);
            ibMinus2.setAlpha(1f);
            ibPlus2.setAlpha(1f);
            tvConsigne2.setAlpha(1f);
            tvConsigne.setTextColor(0xFFFC3E39);
            tvConsigne2.setTextColor(0xFF0B699F);
        } else {
            ibMinus.setEnabled(true);
            ibPlus.setEnabled(true);
            ibMinus2.setEnabled(false);
            ibPlus2.setEnabled(false);
            ibMinus.setAlpha(1f);
            ibPlus.setAlpha(1f);
            tvConsigne.setAlpha(1f);
            ibMinus2.setAlpha(0.5f);
            ibPlus2.setAlpha(0.5f);
            tvConsigne2.setAlpha(0.5f);
            tvConsigne.setTextColor(this.activity.getResources().getColor(R.color.white));
            tvConsigne2.setTextColor(this.activity.getResources().getColor(R.color.white));
        }

        // The first text shows the high setpoint in HEAT_AND_COOL and the general setpoint
        // otherwise. This matches which value ibPlus/ibMinus change, and "--" marks the unused
        // second row.
        if (this.stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            tvConsigne.setText((stateHolder.confortHighTemperature != null ? StringHelper.round(stateHolder.confortHighTemperature) : "") + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));
            tvConsigne2.setText((stateHolder.confortLowTemperature != null ? StringHelper.round(stateHolder.confortLowTemperature) : "") + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
        } else {
            tvConsigne.setText((stateHolder.confortTemperature != null ? StringHelper.round(stateHolder.confortTemperature) : "") + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
            tvConsigne2.setText("--");
        }
    }

    /**
     * Syncs the mode pop-out with isThermModeExpanded: the params icon, the display timer, the
     * auto-collapse timer, which mode icons are visible and which icon is shown as active. Click
     * handlers, refreshUI and the collapse task all call it.
     */
    protected void manageThermModeDisplay() {

        // The params icon doubles as the expand/collapse toggle, so its image follows the flag.
        ivParams.setImageResource(isThermModeExpanded ? R.drawable.thermo_dd_params_on : R.drawable.thermo_dd_params_off);
        // Gives the widget a longer display time while the selector is open, 8000 against 3600 ms.
        refreshTimer(isThermModeExpanded ? 8000 : 3600);
        // Opening schedules a collapse after 3600 ms and closing cancels it. Because refreshUI
        // calls this too, each refresh while open restarts that countdown.
        if (isThermModeExpanded) {
            refreshThermModeTimer(3600);
        } else {
            stopThermModeTimer();
        }

        if (isThermModeExpanded) {
            int nbVisibleImages = 0;
            // An icon appears if the device can do that mode and the user may select it, or if it
            // is the current mode. So the active mode is shown even without permission to switch
            // to it.
            if (((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL || stateHolder.hvacCapabilities == HvacModeEnum.HEAT) && actionPermHolder.actionHvacWarmModeEnabled) || stateHolder.hvacMode == HvacModeEnum.HEAT) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                nbVisibleImages++;
            }
            if (((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL || stateHolder.hvacCapabilities == HvacModeEnum.COOL) && actionPermHolder.actionHvacCoolModeEnabled) || stateHolder.hvacMode == HvacModeEnum.COOL) {
                ivThermModeFroid.setVisibility(View.VISIBLE);
                nbVisibleImages++;
            }
            // Off needs no capability check, only permission or the device already being off.
            if (actionPermHolder.actionHvacOffModeEnabled || stateHolder.hvacMode == HvacModeEnum.OFF) {
                ivThermModeOff.setVisibility(View.VISIBLE);
                nbVisibleImages++;
            }
            if ((stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL && actionPermHolder.actionHvacWarmNCoolModeEnabled) || stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                ivThermModeAuto.setVisibility(View.VISIBLE);
                nbVisibleImages++;
            }

            // With four icons visible the params toggle is hidden to make room. It comes back only
            // in the collapsed branch, and the mode icons themselves close the selector.
            if (nbVisibleImages > 3){
                ivParams.setVisibility(View.GONE);
            }

        } else {
            // Collapsing hides every icon. The expanded branch above only ever turns icons on, so
            // this is where stale icons get cleared.
            ivThermModeChaud.setVisibility(View.GONE);
            ivThermModeFroid.setVisibility(View.GONE);
            ivThermModeOff.setVisibility(View.GONE);
            ivThermModeAuto.setVisibility(View.GONE);
            ivParams.setVisibility(View.VISIBLE);
        }

        // Exactly one icon gets its "on" image. Any mode other than HEAT_AND_COOL, HEAT or COOL,
        // including null, shows Off as active.
        if (stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_on);
        } else if (stateHolder.hvacMode == HvacModeEnum.HEAT) {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
        } else if (stateHolder.hvacMode == HvacModeEnum.COOL) {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
        } else {
            ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
            ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
            ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
            ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
        }
    }

    /**
     * Attaches listeners that match the current permissions and clears those that no longer apply,
     * sets the presence images, and hides the second setpoint row for single-setpoint devices. It
     * then hands over to the base class.
     */
    @Override
    protected void refreshUIControls() {

        // Toggle only: it flips the flag and redraws the selector without sending anything to the
        // device.
        ivParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isThermModeExpanded = !isThermModeExpanded;
                manageThermModeDisplay();
            }
        });

        // Each mode icon gets a listener only when its action is permitted; otherwise its listener
        // is cleared, so tapping a visible but unpermitted current-mode icon does nothing.
        if (actionPermHolder.actionHvacOffModeEnabled) {
            ivThermModeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag and the permission are read again at click time, so a click that
                    // arrives after collapse, or after permission was withdrawn, sends no action.
                    if (isThermModeExpanded && actionPermHolder.actionHvacOffModeEnabled) {
                        executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                    // Every tap flips the flag, which closes the selector after a choice, and
                    // refreshUI then redraws with the state as it is now.
                    isThermModeExpanded = !isThermModeExpanded;
                    refreshUI();
                }
            });
        } else {
            ivThermModeOff.setOnClickListener(null);
        }

        if (actionPermHolder.actionHvacWarmModeEnabled) {
            ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isThermModeExpanded && actionPermHolder.actionHvacWarmModeEnabled) {
                        executeAction(DeviceActionEnum.WARMMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    refreshUI();
                }
            });
        } else {
            ivThermModeChaud.setOnClickListener(null);
        }

        if (actionPermHolder.actionHvacCoolModeEnabled) {
            ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isThermModeExpanded && actionPermHolder.actionHvacCoolModeEnabled) {
                        executeAction(DeviceActionEnum.COOLMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    refreshUI();
                }
            });
        } else {
            ivThermModeFroid.setOnClickListener(null);
        }

        if (actionPermHolder.actionHvacWarmNCoolModeEnabled) {
            ivThermModeAuto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isThermModeExpanded && actionPermHolder.actionHvacWarmNCoolModeEnabled) {
                        executeAction(DeviceActionEnum.WARM_AND_COOL_MODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HVAC_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    refreshUI();
                }
            });
        } else {
            ivThermModeAuto.setOnClickListener(null);
        }

        // Same presence images as in refreshUI, so the buttons are right even before the first
        // refresh.
        if (stateHolder.awayMode != null) {
            ibMode1.setImageResource(stateHolder.awayMode == AwayModeEnum.HOME ? R.drawable.thermo_x3d_selector_presence_on : R.drawable.thermo_x3d_selector_presence_off);
            ibMode2.setImageResource(stateHolder.awayMode == AwayModeEnum.AWAY || stateHolder.awayMode == AwayModeEnum.AUTO_AWAY ? R.drawable.thermo_x3d_selector_abscence_on : R.drawable.thermo_x3d_selector_abscence_off);
        }

        // Home and away buttons send their action straight away and shorten the display timer.
        // Without permission they are disabled and have no listener.
        if (actionPermHolder.actionHomeModeEnabled) {
            ibMode1.setEnabled(true);
            ibMode1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.HOME_MODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        } else {
            ibMode1.setOnClickListener(null);
            ibMode1.setEnabled(false);
        }

        if (actionPermHolder.actionAwayModeEnabled) {
            ibMode2.setEnabled(true);
            ibMode2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.AWAY_MODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AWAY_MODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        } else {
            ibMode2.setOnClickListener(null);
            ibMode2.setEnabled(false);
        }

        // The first pair edits either the high or the general setpoint, so either permission makes
        // it visible. Without both, it is hidden but its old touch listener stays attached.
        if (actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionConfortConstHighEnabled) {
            ibPlus.setVisibility(View.VISIBLE);
            // Clears any click listener; input for this button comes only through the touch
            // listener below.
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_DOWN steps once and starts the repeat, and ACTION_UP or ACTION_CANCEL
                    // stops it and schedules the send. Other actions, such as moves, are ignored.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (SmallThermostatNestControl.this.stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                                // In HEAT_AND_COOL this pair edits the high setpoint, otherwise
                                // the single general setpoint. A press before the setpoint has
                                // been received from the device changes nothing.
                                if (SmallThermostatNestControl.this.stateHolder.confortHighTemperature != null && SmallThermostatNestControl.this.stateHolder.confortHighTemperature < SmallThermostatNestControl.this.temp_max_high) {
                                    // One 0.5 step clamped to the range, written into the state
                                    // holder. Example: 27.8 with max 28 gives min(28, 28.3) = 28,
                                    // and the < test then blocks further steps.
                                    SmallThermostatNestControl.this.stateHolder.confortHighTemperature = Math.min(SmallThermostatNestControl.this.temp_max_high, SmallThermostatNestControl.this.stateHolder.confortHighTemperature + 0.5f);
                                    SmallThermostatNestControl.this.tvConsigne.setText((SmallThermostatNestControl.this.stateHolder.confortHighTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortHighTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortHighTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortHighTemperatureUnit : ""));
                                    touched = true;
                                    // The first repeat fires after 200 ms, so a quick tap makes
                                    // exactly one step.
                                    SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                            } else {
                                // Outside HEAT_AND_COOL the same step applies to the general
                                // setpoint with the general range. A null setpoint, meaning none
                                // received yet, makes the press do nothing.
                                if (SmallThermostatNestControl.this.stateHolder.confortTemperature != null && SmallThermostatNestControl.this.stateHolder.confortTemperature < SmallThermostatNestControl.this.temp_max) {
                                    SmallThermostatNestControl.this.stateHolder.confortTemperature = Math.min(SmallThermostatNestControl.this.temp_max, SmallThermostatNestControl.this.stateHolder.confortTemperature + 0.5f);
                                    SmallThermostatNestControl.this.tvConsigne.setText((SmallThermostatNestControl.this.stateHolder.confortTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            onStopTrackingTouch();
                            break;
                        default:
                            break;
                    }
                    // Returning false lets the button's own touch handling run. The clickable
                    // button takes ACTION_DOWN, so this listener still gets the matching UP or
                    // CANCEL.
                    return false;
                }
            });

            // The minus button mirrors plus: it steps down by 0.5, clamps at the range minimum and
            // repeats through updateDecrement.
            ibMinus.setVisibility(View.VISIBLE);
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Example: high setpoint 20.0 with temp_min_high 5 becomes 19.5 at
                            // once; holding for 1 s adds about five more steps and reaches 17.0.
                            if (SmallThermostatNestControl.this.stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                                if (SmallThermostatNestControl.this.stateHolder.confortHighTemperature != null && SmallThermostatNestControl.this.stateHolder.confortHighTemperature > SmallThermostatNestControl.this.temp_min_high) {
                                    SmallThermostatNestControl.this.stateHolder.confortHighTemperature = Math.max(SmallThermostatNestControl.this.temp_min_high, SmallThermostatNestControl.this.stateHolder.confortHighTemperature - 0.5f);
                                    SmallThermostatNestControl.this.tvConsigne.setText((SmallThermostatNestControl.this.stateHolder.confortHighTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortHighTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortHighTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortHighTemperatureUnit : ""));
                                    touched = true;
                                    SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                            } else {
                                if (SmallThermostatNestControl.this.stateHolder.confortTemperature != null && SmallThermostatNestControl.this.stateHolder.confortTemperature > SmallThermostatNestControl.this.temp_min) {
                                    SmallThermostatNestControl.this.stateHolder.confortTemperature = Math.max(SmallThermostatNestControl.this.temp_min, SmallThermostatNestControl.this.stateHolder.confortTemperature - 0.5f);
                                    SmallThermostatNestControl.this.tvConsigne.setText((SmallThermostatNestControl.this.stateHolder.confortTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            onStopTrackingTouch();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

        } else {
            ibPlus.setVisibility(View.GONE);
            ibMinus.setVisibility(View.GONE);
        }

        // The second pair edits only the low setpoint and needs its own permission; it is not tied
        // to the mode here, but refreshUI disables it outside HEAT_AND_COOL.
        if (actionPermHolder.actionConfortConstLowEnabled) {
            ibPlus2.setVisibility(View.VISIBLE);
            ibPlus2.setOnClickListener(null);
            ibPlus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Same step-and-repeat pattern on the low setpoint against
                            // temp_max_low, updating the second text.
                            if (SmallThermostatNestControl.this.stateHolder.confortLowTemperature != null && SmallThermostatNestControl.this.stateHolder.confortLowTemperature < SmallThermostatNestControl.this.temp_max_low) {
                                SmallThermostatNestControl.this.stateHolder.confortLowTemperature = Math.min(SmallThermostatNestControl.this.temp_max_low, SmallThermostatNestControl.this.stateHolder.confortLowTemperature + 0.5f);
                                SmallThermostatNestControl.this.tvConsigne2.setText((SmallThermostatNestControl.this.stateHolder.confortLowTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortLowTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortLowTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortLowTemperatureUnit : ""));
                                touched = true;
                                SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateIncrement_low, 200);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Release uses the low variant, which removes only the low Runnables
                            // and sends only the low setpoint.
                            onStopTrackingTouchLow();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            ibMinus2.setVisibility(View.VISIBLE);
            ibMinus2.setOnClickListener(null);
            ibMinus2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (SmallThermostatNestControl.this.stateHolder.confortLowTemperature != null && SmallThermostatNestControl.this.stateHolder.confortLowTemperature > SmallThermostatNestControl.this.temp_min_low) {
                                SmallThermostatNestControl.this.stateHolder.confortLowTemperature = Math.max(SmallThermostatNestControl.this.temp_min_low, SmallThermostatNestControl.this.stateHolder.confortLowTemperature - 0.5f);
                                SmallThermostatNestControl.this.tvConsigne2.setText((SmallThermostatNestControl.this.stateHolder.confortLowTemperature != null ? StringHelper.round(SmallThermostatNestControl.this.stateHolder.confortLowTemperature) : "") + (SmallThermostatNestControl.this.stateHolder.confortLowTemperatureUnit != null ? SmallThermostatNestControl.this.stateHolder.confortLowTemperatureUnit : ""));
                                touched = true;
                                SmallThermostatNestControl.this.incrementationHandler.postDelayed(updateDecrement_low, 200);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            onStopTrackingTouchLow();
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
        } else {
            // Hides the low buttons but leaves the row, which stays visible for devices that match
            // the two-setpoint test below.
            ibPlus2.setVisibility(View.GONE);
            ibMinus2.setVisibility(View.GONE);
        }

        // The second setpoint is only shown for heat-and-cool capable thermostats
        if (!(stateHolder.hvacCapabilities == null && (stateHolder.stateConstHighAndLowEnabled || actionPermHolder.actionConfortConstHighEnabled || actionPermHolder.actionConfortConstLowEnabled) ||
                stateHolder.hvacCapabilities == HvacModeEnum.HEAT_AND_COOL)) {
            // Hides both the separator and the whole second row, which removes the low setpoint
            // text as well as its buttons.
            vSeparator3.setVisibility(View.GONE);
            llContainerConsigne2.setVisibility(View.GONE);
        }

        // The base class runs last, after every listener and visibility here is set.
        super.refreshUIControls();
    }

    /**
     * Repeat tick while plus is held. It cancels any pending send, so a value is not sent
     * mid-hold, and renews the display timer. It then steps 0.5 toward the max and reposts itself
     * every 200 ms until the finger lifts or the limit is reached.
     */
    private Runnable updateIncrement = new Runnable(){
        @Override
        public void run() {

            // The timer and its task are both cancelled; after cancel() a Timer cannot take new
            // tasks, which is why each release builds a new one.
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }

            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }

            refreshTimer(SHORT_DISPLAY_TIMER);

            // The mode is read again on every tick, so a mode change during a hold switches which
            // setpoint the repeat edits.
            if (stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                // Stops once touched is false or the value has reached temp_max_high; not
                // reposting ends the loop.
                if (touched && stateHolder.confortHighTemperature < temp_max_high) {
                    stateHolder.confortHighTemperature = Math.min(temp_max_high, stateHolder.confortHighTemperature + 0.5f);
                    if (tvConsigne != null) {
                        tvConsigne.setText((StringHelper.round(stateHolder.confortHighTemperature)) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));
                    }
                    incrementationHandler.postDelayed(this, 200);
                }
            } else {
                if (touched && stateHolder.confortTemperature < temp_max) {
                    stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                    if (tvConsigne != null) {
                        tvConsigne.setText((StringHelper.round(stateHolder.confortTemperature)) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                    }
                    incrementationHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Mirror of updateIncrement: it steps down by 0.5 toward temp_min_high or temp_min and stops
     * at that floor or on release.
     */
    private Runnable updateDecrement = new Runnable(){
        @Override
        public void run() {

            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }

            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }

            refreshTimer(SHORT_DISPLAY_TIMER);

            if (stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                if (touched && stateHolder.confortHighTemperature > temp_min_high) {
                    stateHolder.confortHighTemperature = Math.max(temp_min_high, stateHolder.confortHighTemperature - 0.5f);
                    if (tvConsigne != null) {
                        tvConsigne.setText((StringHelper.round(stateHolder.confortHighTemperature)) + (stateHolder.confortHighTemperatureUnit != null ? stateHolder.confortHighTemperatureUnit : ""));
                    }
                    incrementationHandler.postDelayed(this, 200);
                }
            } else {
                if (touched && stateHolder.confortTemperature > temp_min) {
                    stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                    if (tvConsigne != null) {
                        tvConsigne.setText((StringHelper.round(stateHolder.confortTemperature)) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                    }
                    incrementationHandler.postDelayed(this, 200);
                }
            }
        }
    };

    /**
     * Repeat tick for the low setpoint's plus button, clamped at temp_max_low. It updates the
     * second setpoint text.
     */
    private Runnable updateIncrement_low = new Runnable(){
        @Override
        public void run() {

            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }

            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }

            refreshTimer(SHORT_DISPLAY_TIMER);

            if (touched && stateHolder.confortLowTemperature < temp_max_low) {
                stateHolder.confortLowTemperature = Math.min(temp_max_low, stateHolder.confortLowTemperature + 0.5f);
                if (tvConsigne2 != null) {
                    tvConsigne2.setText((StringHelper.round(stateHolder.confortLowTemperature)) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
                }
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Repeat tick for the low setpoint's minus button, clamped at temp_min_low.
     */
    private Runnable updateDecrement_low = new Runnable(){
        @Override
        public void run() {

            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }

            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }

            refreshTimer(SHORT_DISPLAY_TIMER);

            if (touched && stateHolder.confortLowTemperature > temp_min_low) {
                stateHolder.confortLowTemperature = Math.max(temp_min_low, stateHolder.confortLowTemperature - 0.5f);
                if (tvConsigne2 != null) {
                    tvConsigne2.setText((StringHelper.round(stateHolder.confortLowTemperature)) + (stateHolder.confortLowTemperatureUnit != null ? stateHolder.confortLowTemperatureUnit : ""));
                }
                incrementationHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Release handler for the first pair: stop repeating, then send the final value once after
     * 1000 ms. A new press and release within that second replaces the pending send, so a burst of
     * taps sends one value.
     */
    private synchronized void onStopTrackingTouch() {
        // With no device attached it returns before anything else and leaves touched set.
        if (smallWidget.getDevice() == null) {
            return;
        }
        // Cleared before the callbacks are removed, so a tick already running also sees it as
        // false and does not repost.
        touched = false;
        // Both directions are removed, since plus and minus share this release handler.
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

        // Keeps the widget shown while the pending send waits.
        refreshTimer(SHORT_DISPLAY_TIMER);

        // The java.util.Timer runs its task on its own background thread, so executeAction below
        // is called off the UI thread.
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The target is chosen when the task fires, from the mode and permissions at that
                // moment, and the value is read from the state holder then. With neither condition
                // true, nothing is sent.
                if (actionPermHolder.actionConfortConstHighEnabled && stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTHIGH, PropertyValueEnum.TEMPERATURE, stateHolder.confortHighTemperature);
                } else if (actionPermHolder.actionGeneralConstEnabled && stateHolder.hvacMode != HvacModeEnum.HEAT_AND_COOL) {
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                }
            }
        };
        // The 1000 ms delay is the debounce window between the last release and the send.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Release handler for the low pair, with the same debounce as onStopTrackingTouch.
     */
    private synchronized void onStopTrackingTouchLow() {
        if (smallWidget.getDevice() == null) {
            return;
        }
        // Only the low Runnables are removed here; the high ones are left to their own release
        // handler.
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement_low);
            incrementationHandler.removeCallbacks(updateDecrement_low);
        }

        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }

        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }

        refreshTimer(SHORT_DISPLAY_TIMER);

        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The low setpoint is only sent in HEAT_AND_COOL and with the low permission;
                // otherwise the edited value stays local.
                if (actionPermHolder.actionConfortConstLowEnabled && stateHolder.hvacMode == HvacModeEnum.HEAT_AND_COOL) {
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_CONFORTCONSTLOW, PropertyValueEnum.TEMPERATURE, stateHolder.confortLowTemperature);
                }
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Schedules an auto-collapse of the mode selector after timerDelay ms on the shared executor,
     * and keeps its future so stopThermModeTimer can cancel it.
     */
    protected void setThermModeTimer(int timerDelay) {
        // Only the most recently scheduled timer may collapse the mode selector
        final int ticket = ++currentThermModeTicket;
        // The executor returns ScheduledFuture<?>; the cast to ScheduledFuture<Void> is unchecked
        // and only the cancel method is used.
        scheduledThermModeTimerFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule( new Runnable() {

            @Override
            public void run() {

                // The ticket check runs off the UI thread and is what makes a superseded task a
                // no-op even if its cancel came too late. Example: two calls give tickets 1 and 2,
                // and task 1 returns here.
                if ( ticket!=currentThermModeTicket || activity == null ) return;

                // View changes must happen on the UI thread, so the collapse is posted there.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // It only collapses if the view still exists and the selector is still
                        // open; if it is already closed, nothing is redrawn.
                        if (customView != null && isThermModeExpanded) {
                            isThermModeExpanded = false;
                            manageThermModeDisplay();
                        }
                    }
                });
            }
        }, timerDelay, TimeUnit.MILLISECONDS );

    }

    /**
     * Restarts the countdown: cancel first, then schedule with a new ticket, so only one collapse
     * task is ever live.
     */
    protected void refreshThermModeTimer(int timerDelay) {
        stopThermModeTimer();
        setThermModeTimer(timerDelay);
    }

    /**
     * Cancels the pending collapse, if any, and reports whether there was one to cancel.
     */
    protected boolean stopThermModeTimer() {
        boolean hasTimerBeenStopped;

        if (scheduledThermModeTimerFuture != null) {
            // cancel(true) also interrupts the task if it is running; the future is cleared so a
            // second call returns false.
            scheduledThermModeTimerFuture.cancel(true);
            scheduledThermModeTimerFuture = null;
            // Asks the shared executor to drop cancelled tasks from its queue rather than let them
            // wait until their delay ends.
            ScheduledThreadPoolExecutor2.getInstance().purge();
            hasTimerBeenStopped = true;
        } else {
            hasTimerBeenStopped = false;
        }

        return hasTimerBeenStopped;
    }

}
