/*
 * Renders and drives a small thermostat panel inside a widget. The constructor inflates one of
 * three layouts based on the isBticino and isX3d flags, and refreshUI then chooses between the
 * flat layout, built by refreshUIFlat, and the older layouts, built by refreshUIOld. Both paths
 * read device state from stateHolder and permissions from actionPermHolder, show only the rows
 * that the state allows, and wire buttons that send commands through executeAction. Set-point
 * buttons share a press-and-hold scheme: ACTION_DOWN steps the value by 0.5, runnables on
 * incrementationHandler keep stepping every 200 ms, and release schedules a single send 1000 ms
 * later. In the flat layout a settings icon expands a mode row, which collapses on a timer run by
 * a shared executor and guarded by a ticket counter.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import core.LocaleManager;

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
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;
import model.heatingcooling.x3d.ThermAuthEnum;
import model.heatingcooling.x3d.ThermSetPoint3PosEnum;
import model.heatingcooling.x3d.ThermSetPoint6PosEnum;

/**
 * Flat Thermostat Control class
 */
public class SmallThermostatFlatControl extends SmallWidgetControl {
    // --------------------------------------------------------
    // Class fields
    // --------------------------------------------------------
    // Holders
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Device state read by every refresh. Its confortTemperature is also edited in place by the
     * plus and minus buttons, so the text shows the pending set point before anything is sent.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
    /**
     * True while the flat layout shows the heating/cooling mode row instead of the flags row. It
     * is toggled by the mode icons and ivParams, and reset to false by the therm mode timer.
     */
    public boolean isThermModeExpanded = false;
    // Misc
    private float temp_min = 5.0f;
    /**
     * Together with temp_min, this is the inclusive range the set point is clamped to. The
     * defaults 5 and 28 match the Celsius values chosen in stateManagement.
     */
    private float temp_max = 28.0f;
    /**
     * Set when actionPermHolder supplies both bounds. While true, stateManagement leaves temp_min
     * and temp_max untouched, so permission bounds win over unit-based defaults.
     */
    private boolean custom_minmax = false;
    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds this control. The repeat runnables run there and touch views directly.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True from ACTION_DOWN on a plus or minus button until onStopTrackingTouch clears it. The
     * repeat runnables stop re-posting themselves once it is false.
     */
    private boolean touched = false;
    /**
     * Increments on every setThermModeTimer call. A scheduled collapse runs only if its captured
     * ticket still equals this value, so an older timer that fires late does nothing.
     */
    private int currentThermModeTicket = 0;
    /**
     * Handle to the latest collapse task. stopThermModeTimer cancels it and sets it to null, and
     * its null state decides what stopThermModeTimer returns.
     */
    private ScheduledFuture<Void> scheduledThermModeTimerFuture;
    /**
     * Together with incrementationTimerTask, holds the delayed send scheduled by
     * onStopTrackingTouch. A new Timer is created on every release after the previous one is
     * cancelled.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    // UI Old
    private TextView mode = null;
    private ImageView status = null;
    private LinearLayout container_heatmode = null;
    private ImageButton bConfort = null;
    private ImageButton bFrost = null;
    private ImageButton bReduce = null;
    private ImageButton bEco = null;
    private ImageButton increment = null;
    private ImageButton decrement = null;
    /**
     * Assigned only in refreshUIOld and stays null on the flat path, which is why the repeat
     * runnables check it before writing.
     */
    private TextView consigneTextView = null;
    private Button bModeAuto = null;
    private ImageButton ibModeMan = null;
    // UI
    private LinearLayout llContainerConsigne;
    private LinearLayout llContainerMode;
    private ViewGroup llContainerThermMode;
    private ViewGroup llContainerFlags;
    private ImageButton ibMode1;
    private ImageButton ibMode2;
    private ImageButton ibMode3;
    private ImageButton ibMode4;
    private ImageButton ibMinus;
    private ImageButton ibPlus;
    /**
     * Assigned only in refreshUIFlat. The repeat runnables check it for null because they also run
     * for the older layout, where only consigneTextView exists.
     */
    private TextView tvConsigne;
    private TextView tvPowerState;
    private ImageView ivFlag1;
    private ImageView ivFlag2;
    private ImageView ivFlag3;
    private ImageView ivThermModeChaud;
    private ImageView ivThermModeFroid;
    private ImageView ivThermModeOff;
    private ImageView ivThermModeAuto;
    private ImageView ivParams;
    private ImageView ivHeatMode;
    private View vSeparator0;
    private View vSeparator1;

    // --------------------------------------------------------
    // Runnables
    // --------------------------------------------------------
    private Runnable updateIncrement = new Runnable() {
        @Override
        public void run() {
            // Cancelling the pending send on every repeat step means a value reached by holding is
            // sent only once, after the final release.
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // Passes the short delay to refreshTimer on each step, just as the click handlers do
            // after an action.
            refreshTimer(SHORT_DISPLAY_TIMER);
            // Stops repeating once the finger is lifted (touched is false) or the maximum is
            // reached. Each run re-posts itself only while both conditions allow another step.
            if (touched && (stateHolder.confortTemperature < temp_max)) {
                // Steps by 0.5 and clamps to the maximum. For example, with temp_max 28 and a
                // value of 27.8, the result is min(28, 28.3) = 28, and the next run sees no room
                // and stops.
                stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                if (tvConsigne != null)
                    tvConsigne.setText("" + StringHelper.round(stateHolder.confortTemperature)
                            + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                // Either text view may be the live one depending on the layout, so both are
                // updated when present.
                if (consigneTextView != null) { // Old Display
                    consigneTextView.setText("" + StringHelper.round(stateHolder.confortTemperature)
                            + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                }
                // Re-posting every 200 ms gives the repeat rate. A hold starting at 21.0 shows
                // 21.5 on ACTION_DOWN and then roughly 22.0, 22.5, 23.0 and 23.5 at the following
                // 200 ms steps.
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Mirror of updateIncrement. It cancels the pending send, steps down by 0.5, clamps to
     * temp_min, and re-posts itself every 200 ms while touched stays true and the value is above
     * the minimum.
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
            refreshTimer(SHORT_DISPLAY_TIMER);
            if (touched && (stateHolder.confortTemperature > temp_min)) {
                // For example, with temp_min 5 and a value of 5.3, the result is max(5, 4.8) = 5,
                // after which the guard above stops further steps.
                stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                if (tvConsigne != null)
                    tvConsigne.setText("" + StringHelper.round(stateHolder.confortTemperature)
                            + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                if (consigneTextView != null) { // Old Display
                    consigneTextView.setText("" + StringHelper.round(stateHolder.confortTemperature)
                            + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                }
                // Stops scheduling when touched is cleared by onStopTrackingTouch, which also
                // removes any run already queued.
                incrementationHandler.postDelayed(updateDecrement, 200);
            }

        }
    };

    // --------------------------------------------------------
    // Constructors
    // --------------------------------------------------------
    public SmallThermostatFlatControl(Project project, ScrollViewWithOnScroll scrollView, SmallWidgetDisp smallWidgetDisp, boolean isEditable) {
        // The superclass sets up the flags (isBticino, isX3d) and the activity used below, so this
        // call must come before the layout choice.
        super(project, scrollView, smallWidgetDisp, isEditable);

        // The inflated layout decides which view ids exist. refreshUI later picks the matching
        // builder, with refreshUIFlat for isX3d and refreshUIOld otherwise.
        if (isBticino) {
            customView = LayoutInflater.from(activity).inflate(R.layout.dimmer_thermostat_bticino, null, false);
        } else if (isX3d) {
            customView = LayoutInflater.from(activity).inflate(R.layout.dimmer_thermostat_flat, null, false);
        } else {
            customView = LayoutInflater.from(activity).inflate(R.layout.dimmer_thermostat, null, false);
        }
    }

    // --------------------------------------------------------
    // Holders Management
    // --------------------------------------------------------
    @Override
    protected boolean authorizationManagement() {
        // The superclass result, which decides whether the widget is forced invisible, is passed
        // back unchanged. This override only adds the set-point bounds.
        boolean isForceInvisible = super.authorizationManagement();
        // Action management
        if (Float.isNaN(actionPermHolder.min) || Float.isNaN(actionPermHolder.max)) {
            // If either bound is NaN, neither permission bound is used, and stateManagement may
            // set unit-based defaults.
            custom_minmax = false;
        } else {
            // Both bounds are present, so they replace the current range, and custom_minmax blocks
            // later overrides by stateManagement.
            custom_minmax = true;
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
        }
        return isForceInvisible;
    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected void stateManagement() {
        // Superclass state handling runs first. The range below then follows the reported unit.
        super.stateManagement();
        // Min & Max setup
        if (!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            // Only the exact unit string "°F" selects 41 to 83. Any other non-null unit, such as
            // "°C", gives 5 to 28, and a null unit leaves the range as it was.
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41.0f : 5.0f;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83.0f : 28.0f;
        }
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    // --------------------------------------------------------
    // UI
    // --------------------------------------------------------
    @Override
    protected void createSubView() {
        // Without an inflated view there is nothing to place.
        if (customView != null) {
            Point posCustom;
            if (isX3d) {
                // The flat layout's height depends on which rows are shown, so the value comes
                // from countVisibleLigne. For example, mode and set point without flags give 11 +
                // 50 + 50 + 11 = 122.
                posCustom = getPositionCustom(countVisibleLigne());
            } else {
                // The other layouts use fixed values. The non-Bticino layout uses a larger value
                // when the heat mode row is enabled, and Bticino always uses its own value.
                posCustom = getPositionCustom((!isBticino) ? ((stateHolder.stateHeatModeEnabled) ? 255 : 155) : 185);
            }
            customView.setX(posCustom.x);
            customView.setY(posCustom.y);
            // Tags the view as "action" so it can be told apart by tag elsewhere.
            customView.setTag("action");
        }
    }

    @Override
    protected void refreshUI() {
        // Refresh Display
        if (isX3d) {
            // Builder choice follows the layout inflated in the constructor. Using the wrong
            // builder would look up view ids that the inflated layout does not contain.
            refreshUIFlat();
        } else {
            refreshUIOld();
        }
        // Flags are refreshed only when the device reports flag or fault state. The work is moved
        // onto the main thread when refreshUI is called from another thread, because it changes
        // views.
        if (stateHolder.stateFlagOrFaultEnabled) {
            // Comparing the main looper's thread with the current thread avoids an extra posted
            // runnable when the call is already on the UI thread.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                manageFlagAndFaultDisplay();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        manageFlagAndFaultDisplay();
                    }
                });
            }
        }
    }

    /**
     * Adds up the height used for the flat layout from the same visibility rules as refreshUIFlat:
     * 50 per shown row and 11 per separator. The flags row brings one separator of its own.
     */
    protected int countVisibleLigne() {
        boolean isModeDisplayed = false;
        boolean isConsigneDisplayed = false;
        boolean isFlagsDisplayed = false;
        // Either preset selector (6 or 3 positions) puts the mode row on screen, and in that case
        // the set-point row depends only on the general set point permission below.
        if (stateHolder.stateSetPoint6PosEnabled || stateHolder.stateSetPoint3PosEnabled) {
            isModeDisplayed = true;
        } else if (stateHolder.stateSetPointEnabled) {
            if (stateHolder.stateOnOffEnabled) {
                isModeDisplayed = true;
            }
            // Inside this branch stateSetPointEnabled is already true, so the set-point row always
            // counts here.
            if (stateHolder.stateSetPointEnabled || actionPermHolder.actionGeneralConstEnabled) {
                isConsigneDisplayed = true;
            }
        } else if (stateHolder.stateOnOffEnabled) {
            isModeDisplayed = true;
        }
        // Having permission to change the general set point adds the set-point row whatever the
        // state flags say.
        if (actionPermHolder.actionGeneralConstEnabled) {
            isConsigneDisplayed = true;
        }
        // Any of the three authorisation states, or flag/fault reporting, brings the flags row,
        // which also holds the mode settings icon.
        if (stateHolder.stateAuth4PosEnabled ||
                stateHolder.stateAuthHeatEnabled ||
                stateHolder.stateAuthCoolEnabled) {
            isFlagsDisplayed = true;
        }
        if (stateHolder.stateFlagOrFaultEnabled) {
            isFlagsDisplayed = true;
        }
        // Each displayed row adds 50, each separator adds 11
        int nbLignes;
        // The base already includes one separator: 11 alone, or 61 with the flags row. For
        // example, flags plus mode plus set point give 61 + 50 + 50 + 11 + 11 = 183.
        if (isFlagsDisplayed) {
            nbLignes = 50 + 11;
        } else {
            nbLignes = 11;
        }
        if (isModeDisplayed) {
            nbLignes += 50;
        }
        if (isConsigneDisplayed) {
            nbLignes += 50;
        }
        // Separator between the flags row and the mode row, matching vSeparator0, which
        // refreshUIFlat keeps only when both rows are shown.
        if (isFlagsDisplayed && isModeDisplayed) {
            nbLignes += 11;
        }
        // Separator above the set-point row when any other row is shown, matching the vSeparator1
        // rule in refreshUIFlat.
        if (isConsigneDisplayed && (isFlagsDisplayed || isModeDisplayed)) {
            nbLignes += 11;
        }
        // The sum goes to getPositionCustom in createSubView.
        return nbLignes;
    }

    // ------------------------------------
    // Flat Display
    // ------------------------------------
    protected void refreshUIFlat() {
        // Init
        ivThermModeChaud = (ImageView) customView.findViewById(R.id.ivThermModeChaud);
        // Views are looked up again on every refresh, so the fields always point into the current
        // customView. Listeners are replaced rather than stacked.
        ivThermModeFroid = (ImageView) customView.findViewById(R.id.ivThermModeFroid);
        ivThermModeOff = (ImageView) customView.findViewById(R.id.ivThermModeOff);
        ivThermModeAuto = (ImageView) customView.findViewById(R.id.ivThermModeAuto);
        llContainerThermMode = (ViewGroup) customView.findViewById(R.id.llContainerThermMode);
        llContainerFlags = (ViewGroup) customView.findViewById(R.id.llContainerFlags);
        vSeparator0 = customView.findViewById(R.id.vSeparator0);
        llContainerMode = (LinearLayout) customView.findViewById(R.id.llContainerMode);
        vSeparator1 = customView.findViewById(R.id.vSeparator1);
        llContainerConsigne = (LinearLayout) customView.findViewById(R.id.llContainerConsigne);
        ibMode1 = (ImageButton) customView.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton) customView.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton) customView.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton) customView.findViewById(R.id.ibMode4);
        ibMinus = (ImageButton) customView.findViewById(R.id.ibMinus);
        tvConsigne = (TextView) customView.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton) customView.findViewById(R.id.ibPlus);
        ivFlag1 = (ImageView) customView.findViewById(R.id.ivFlag1);
        ivFlag2 = (ImageView) customView.findViewById(R.id.ivFlag2);
        ivFlag3 = (ImageView) customView.findViewById(R.id.ivFlag3);
        tvPowerState = (TextView) customView.findViewById(R.id.tvPowerState);
        ivParams = (ImageView) customView.findViewById(R.id.ivParams);

        //--------------------------------------
        // Mode & Action
        //--------------------------------------
        boolean hasActionbtnsDisplay = false;
        // These two flags, together with hasFlagsDisplayed further down, decide which rows and
        // separators are hidden at the end of this method.
        boolean hasConsigneDisplay = false;

        // Main
        if (stateHolder.stateSetPoint6PosEnabled) {
            // Images
            if (stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.COMFORT) {
                // The first button carries three comfort-level images (COMFORT, MEDIO, MODERATO),
                // so one button reflects all three of those positions. Any other position shows it
                // as off.
                ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_on);
            } else if (stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.MEDIO) {
                ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_1_on);
            } else if (stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.MODERATO) {
                ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_2_on);
            } else {
                ibMode1.setImageResource(R.drawable.thermo_x3d_selector_comfort_off);
            }
            // Each of the other buttons is lit only when the state is exactly its position.
            ibMode2.setImageResource((stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.REDUCED) ? R.drawable.thermo_x3d_selector_eco_on : R.drawable.thermo_x3d_selector_eco_off);
            ibMode3.setImageResource((stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.ANTI_FROST) ? R.drawable.thermo_x3d_selector_hors_gel_on : R.drawable.thermo_x3d_selector_hors_gel_off);
            ibMode4.setImageResource((stateHolder.setPoint6Pos == ThermSetPoint6PosEnum.STOP) ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
            // Listeners
            if (actionPermHolder.actionSetPoint6PosComfortEnabled) {
                // A click sends the matching 6-position action on the 6-position property. The
                // display changes only when the next state refresh arrives.
                ibMode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_6POS_COMFORT, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                // Without permission the listener is removed as well, so the button does nothing
                // even if it is enabled again later.
                ibMode1.setOnClickListener(null);
                ibMode1.setEnabled(false);
            }
            if (actionPermHolder.actionSetPoint6PosReducedEnabled) {
                ibMode2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_6POS_REDUCED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode2.setOnClickListener(null);
                ibMode2.setEnabled(false);
            }
            if (actionPermHolder.actionSetPoint6PosAntiFrostEnabled) {
                ibMode3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_6POS_ANTI_FROST, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode3.setOnClickListener(null);
                ibMode3.setEnabled(false);
            }
            if (actionPermHolder.actionSetPoint6PosStopEnabled) {
                ibMode4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_6POS_STOP, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_6POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode4.setOnClickListener(null);
                ibMode4.setEnabled(false);
            }

            // The mode row stays visible for 6-position devices even if every action permission is
            // missing, with all buttons disabled.
            hasActionbtnsDisplay = true;
        } else if (stateHolder.stateSetPoint3PosEnabled) {
            // Mandatory invisible tag
            ibMode4.setVisibility(View.GONE);
            // With the fourth button gone, centring keeps the three remaining buttons balanced in
            // the row.
            llContainerMode.setGravity(Gravity.CENTER_HORIZONTAL);
            // Images
            ibMode1.setImageResource((stateHolder.setPoint3Pos == ThermSetPoint3PosEnum.AUTO) ? R.drawable.thermo_x3d_selector_comfort_on : R.drawable.thermo_x3d_selector_comfort_off);
            // In 3-position mode, ibMode2 shows anti-frost and ibMode3 shows stop, so the button
            // roles shift compared with the 6-position layout.
            ibMode2.setImageResource((stateHolder.setPoint3Pos == ThermSetPoint3PosEnum.ANTI_FROST) ? R.drawable.thermo_x3d_selector_hors_gel_on : R.drawable.thermo_x3d_selector_hors_gel_off);
            ibMode3.setImageResource((stateHolder.setPoint3Pos == ThermSetPoint3PosEnum.STOP) ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
            // Listeners
            if (actionPermHolder.actionSetPoint3PosAutoEnabled) {
                // The same click pattern as the 6-position branch, sending 3-position actions on
                // the 3-position property.
                ibMode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_3POS_AUTO, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode1.setOnClickListener(null);
                ibMode1.setEnabled(false);
            }
            if (actionPermHolder.actionSetPoint3PosAntiFrostEnabled) {
                ibMode2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_3POS_ANTI_FROST, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode2.setOnClickListener(null);
                ibMode2.setEnabled(false);
            }
            if (actionPermHolder.actionSetPoint3PosStopEnabled) {
                ibMode3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.SETPOINT_3POS_STOP, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_SETPOINT_3POS);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            } else {
                ibMode3.setOnClickListener(null);
                ibMode3.setEnabled(false);
            }

            // As in the 6-position branch, the row is shown whatever permissions exist.
            hasActionbtnsDisplay = true;
        } else if (stateHolder.stateSetPointEnabled) {
            // OnOff
            if (stateHolder.stateOnOffEnabled) {
                // Masquage layout inutile
                ibMode2.setVisibility(View.GONE);
                // Only ibMode1 is used here, as a power toggle, so the other three mode buttons
                // are removed from the layout.
                ibMode3.setVisibility(View.GONE);
                ibMode4.setVisibility(View.GONE);
                // Display
                ibMode1.setImageResource((stateHolder.isOn) ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
                // The text label repeats the on/off state next to the power icon. The plain-OnOff
                // branch further down does not set this label.
                tvPowerState.setVisibility(View.VISIBLE);
                tvPowerState.setText(((stateHolder.isOn) ? "ON" : "OFF"));
                // The power button has two separate permissions. Turning off needs
                // actionPowerStopEnabled, while turning on sends the current set point through the
                // general set-point action.
                ibMode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The choice is made at click time from the current stateHolder, so the
                        // button follows state changes between refreshes. If the required
                        // permission is missing, the click does nothing.
                        if (stateHolder.isOn && actionPermHolder.actionPowerStopEnabled) {
                            executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        } else if (!stateHolder.isOn && actionPermHolder.actionGeneralConstEnabled) {
                            // Sends the value currently shown in the set-point text, including any
                            // unsent edits made with plus or minus.
                            executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                });

                // The mode row is kept only when OnOff is reported. Without it, only the set-point
                // row can appear from this branch.
                hasActionbtnsDisplay = true;
            }
            // Set point
            if (stateHolder.stateSetPointEnabled) {
                // Consigne Displayed
                tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : ""));
                // Action click not Displayed OnOff already manage it
                hasConsigneDisplay = true;
            } else if (actionPermHolder.actionGeneralConstEnabled) {
                // Consigne Displayed but non editable because no state
                tvConsigne.setText("--");
                // Action click not Displayed OnOff already manage it
                hasConsigneDisplay = true;
            }
        } else if (stateHolder.stateOnOffEnabled) {
            // Masquage layout inutile
            ibMode2.setVisibility(View.GONE);
            ibMode3.setVisibility(View.GONE);
            ibMode4.setVisibility(View.GONE);
            // Display
            ibMode1.setImageResource((stateHolder.isOn) ? R.drawable.thermo_x3d_selector_power_on : R.drawable.thermo_x3d_selector_power_off);
            ibMode1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stateHolder.isOn && actionPermHolder.actionPowerStopEnabled) {
                        executeAction(DeviceActionEnum.OFF, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_STOP);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    } else if (!stateHolder.isOn && actionPermHolder.actionGeneralConstEnabled) {
                        executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                }
            });

            hasActionbtnsDisplay = true;
        }
        // Listeners
        //--------------------------------------
        // General Const Value
        //--------------------------------------
        if (actionPermHolder.actionGeneralConstEnabled) {
            // Margest Rise
            if (ibPlus != null) {
                // Re-checks the outer permission, so with this call order the buttons are always
                // made visible here.
                if (actionPermHolder.actionGeneralConstEnabled) {
                    ibPlus.setVisibility(View.VISIBLE);
                    ibPlus.setOnClickListener(null);
                    // The click listener is cleared because stepping is driven entirely by touch
                    // events.
                    ibPlus.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Returning false lets the button's own onTouchEvent still run.
                            // Because the button is clickable it claims the gesture, so the later
                            // UP or CANCEL still reaches this listener.
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouch();
                                    // Lifting or cancelling stops the repeat and schedules the
                                    // delayed send.
                                    return false;
                                case MotionEvent.ACTION_DOWN:
                                    // At the maximum, a press changes nothing, sets no touched
                                    // flag and starts no repeat. A release still goes through
                                    // onStopTrackingTouch and resends the unchanged value.
                                    if (stateHolder.confortTemperature < temp_max) {
                                        // The first step happens immediately on press. For
                                        // example, 20.0 becomes 20.5, and the runnable posted
                                        // below continues from there after 200 ms.
                                        stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                                        tvConsigne.setText("" + StringHelper.round(stateHolder.confortTemperature) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : ""));
                                        touched = true;
                                        // The 200 ms delay means a quick tap produces exactly one
                                        // 0.5 step, because release removes the queued runnable
                                        // first.
                                        incrementationHandler.postDelayed(updateIncrement, 200);
                                    }
                                    break;

                                default:
                            }
                            // Every event, including ACTION_MOVE, is passed on unconsumed.
                            return false;
                        }
                    });
                } else {
                    ibPlus.setVisibility(View.GONE);
                }
            }
            // Margest Shrink
            if (ibMinus != null) {
                if (actionPermHolder.actionGeneralConstEnabled) {
                    ibMinus.setVisibility(View.VISIBLE);
                    ibMinus.setOnClickListener(null);
                    ibMinus.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouch();
                                    return false;
                                case MotionEvent.ACTION_DOWN:
                                    if (stateHolder.confortTemperature > temp_min) {
                                        stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                                        tvConsigne.setText("" + StringHelper.round(stateHolder.confortTemperature) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : ""));
                                        touched = true;
                                        incrementationHandler.postDelayed(updateDecrement, 200);
                                    }
                                    break;

                                default:
                            }
                            return false;
                        }
                    });
                } else {
                    ibMinus.setVisibility(View.GONE);
                }
            }
            // The set-point row is kept when its value can be changed, even if no set-point state
            // is reported.
            hasConsigneDisplay = true;
        }

        //--------------------------------------
        // Therm Mode
        //--------------------------------------
        manageThermModeDisplay();
        // manageThermModeDisplay has just run, so icon visibility and enabled states are in place
        // before the listeners below are attached.
        boolean hasThermModeDisplayed = false;
        if (stateHolder.stateAuth4PosEnabled) {
            // With 4-position authorisation, each icon sends its action only when the row is
            // already expanded and the matching permission is present. Every click also toggles
            // the expanded state, so choosing a mode collapses the row.
            ivThermModeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the row is collapsed the click sends nothing and only opens the row.
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuth4PosRevokedEnabled) {
                            executeAction(DeviceActionEnum.AUTH_REVOKED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    // The toggle happens after any action, and manageThermModeDisplay then
                    // restarts the timers for the new state.
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuth4PosHeatingEnabled) {
                            executeAction(DeviceActionEnum.AUTH_HEATING, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuth4PosCoolingEnabled) {
                            executeAction(DeviceActionEnum.AUTH_COOLING, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_AUTH_4POS);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            // Marks the flags row as needed, because it is the only place the mode row can be
            // opened from.
            hasThermModeDisplayed = true;
        } else if (stateHolder.stateAuthHeatEnabled) {
            // The heating-only authorisation offers just off and heating, sent on the heat
            // authorisation property rather than the 4-position one.
            ivThermModeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuthHeatRevokedEnabled) {
                            executeAction(DeviceActionEnum.AUTH_REVOKED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            ivThermModeChaud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuthHeatHeatingEnabled) {
                            executeAction(DeviceActionEnum.AUTH_HEATING, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_HEAT);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            hasThermModeDisplayed = true;
        } else if (stateHolder.stateAuthCoolEnabled) {
            ivThermModeOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuthCoolRevokedEnabled) {
                            executeAction(DeviceActionEnum.AUTH_REVOKED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            ivThermModeFroid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isThermModeExpanded) {
                        if (actionPermHolder.actionAuthCoolCoolingEnabled) {
                            executeAction(DeviceActionEnum.AUTH_COOLING, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_SW_AUTH_COOL);
                            refreshTimer(SHORT_DISPLAY_TIMER);
                        }
                    }
                    isThermModeExpanded = !isThermModeExpanded;
                    manageThermModeDisplay();
                }
            });
            hasThermModeDisplayed = true;
        }

        // No matter Displayed because there's always a button configuration
        ivParams.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isThermModeExpanded = !isThermModeExpanded;
                manageThermModeDisplay();
            }
        });

        // Flag Separator Displayed
        boolean hasFlagsDisplayed = stateHolder.stateFlagOrFaultEnabled || hasThermModeDisplayed;

        //--------------------------------------
        // Sizing Display Option
        //--------------------------------------
        if (!hasFlagsDisplayed) {
            // Rows are only ever hidden here. None of the code in this method makes them visible
            // again.
            llContainerFlags.setVisibility(View.GONE);
        }
        if (!hasActionbtnsDisplay) {
            llContainerMode.setVisibility(View.GONE);
        }
        if (!hasConsigneDisplay) {
            llContainerConsigne.setVisibility(View.GONE);
        }
        // vSeparator0 divides the flags and mode rows, so it is hidden unless both are shown.
        if (!hasFlagsDisplayed || !hasActionbtnsDisplay) {
            vSeparator0.setVisibility(View.GONE);
        }
        // vSeparator1 sits above the set-point row and is kept only when that row is shown
        // together with at least one other row. For example, flags plus set point without mode
        // still keep it.
        if (!hasConsigneDisplay || (!hasFlagsDisplayed && !hasActionbtnsDisplay)) {
            vSeparator1.setVisibility(View.GONE);
        }
    }

    /**
     * Shows either the expanded mode row or the flags row, restarts the timers, and updates mode
     * icons and control enablement from the current authorisation state. It reads every flat view
     * field, so it must only run after refreshUIFlat has looked them up.
     */
    protected void manageThermModeDisplay() {
        // Invisibility management
        if (isThermModeExpanded) {
            // The two rows share one slot. Expanding hides the flags, and the flags come back when
            // the row collapses.
            llContainerThermMode.setVisibility(View.VISIBLE);
            llContainerFlags.setVisibility(View.GONE);
            ivParams.setImageResource(R.drawable.thermo_dd_params_on);
        } else {
            llContainerThermMode.setVisibility(View.GONE);
            llContainerFlags.setVisibility(View.VISIBLE);
            ivParams.setVisibility(View.VISIBLE);
            ivParams.setImageResource(R.drawable.thermo_dd_params_off);
        }
        // Timers
        refreshTimer((isThermModeExpanded) ? 8000 : 3600);
        // While expanded, the row collapses on its own 3600 ms after the last toggle. A collapse
        // cancels any pending timer so a stale task cannot fire.
        if (isThermModeExpanded) {
            refreshThermModeTimer(3600);
        } else {
            stopThermModeTimer();
        }
        // Flags
        manageFlagAndFaultDisplay();
        // Buttons
        if (stateHolder.stateAuth4PosEnabled) {
            // For 4-position authorisation the auto icon stays hidden in both states and is only
            // given images below.
            if (isThermModeExpanded) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                ivThermModeFroid.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivThermModeAuto.setVisibility(View.GONE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeChaud.setVisibility(View.GONE);
                ivThermModeFroid.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivThermModeAuto.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }
            // Icons
            if (stateHolder.thermAuth == ThermAuthEnum.AUTO) {
                // Exactly one of the four icons is lit. Any value other than AUTO, HEATING or
                // COOLING, including REVOKED, lights the off icon.
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_on);
            } else if (stateHolder.thermAuth == ThermAuthEnum.HEATING) {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                ivThermModeAuto.setImageResource(R.drawable.thermo_x3d_selector_mode_auto_off);
            } else if (stateHolder.thermAuth == ThermAuthEnum.COOLING) {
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
            // Invisibilité + disable
            if (stateHolder.thermAuth == ThermAuthEnum.REVOKED) {
                // A revoked authorisation disables and dims all set-point and mode controls to 0.5
                // alpha. These calls override any enabled flags set earlier in refreshUIFlat,
                // since this method runs after them.
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(.5f);
                ibMode2.setAlpha(.5f);
                ibMode3.setAlpha(.5f);
                ibMode4.setAlpha(.5f);
                ibMinus.setAlpha(.5f);
                ibPlus.setAlpha(.5f);
                tvConsigne.setAlpha(.5f);
                tvPowerState.setAlpha(.5f);
            } else {
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1f);
                tvPowerState.setAlpha(1f);
            }
        } else if (stateHolder.stateAuthHeatEnabled) {
            // Only the heating and off icons take part here. The cooling and auto icons keep
            // whatever visibility they already had.
            if (isThermModeExpanded) {
                ivThermModeChaud.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeChaud.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }
            // Icons
            if (stateHolder.isHeatCoolOn) {
                // For heating-only authorisation, the on/off state of heat output decides both the
                // lit icon and whether the controls are usable.
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_on);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                // Invisibilité + disable
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1f);
                tvPowerState.setAlpha(1f);
            } else {
                ivThermModeChaud.setImageResource(R.drawable.thermo_x3d_selector_mode_chaud_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
                // Invisibilité + disable
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(.5f);
                ibMode2.setAlpha(.5f);
                ibMode3.setAlpha(.5f);
                ibMode4.setAlpha(.5f);
                ibMinus.setAlpha(.5f);
                ibPlus.setAlpha(.5f);
                tvConsigne.setAlpha(.5f);
                tvPowerState.setAlpha(.5f);
            }
        } else if (stateHolder.stateAuthCoolEnabled) {
            // The cooling-only counterpart of the branch above, using the cooling icon and the
            // isHeatCoolOn state.
            if (isThermModeExpanded) {
                ivThermModeFroid.setVisibility(View.VISIBLE);
                ivThermModeOff.setVisibility(View.VISIBLE);
                ivParams.setVisibility(View.GONE);
            } else {
                ivThermModeFroid.setVisibility(View.GONE);
                ivThermModeOff.setVisibility(View.GONE);
                ivParams.setVisibility(View.VISIBLE);
            }
            // Icons
            if (stateHolder.isHeatCoolOn) {
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_on);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_off);
                // Invisibilité + disable
                ibMode1.setEnabled(true);
                ibMode2.setEnabled(true);
                ibMode3.setEnabled(true);
                ibMode4.setEnabled(true);
                ibMinus.setEnabled(true);
                ibPlus.setEnabled(true);
                ibMode1.setAlpha(1f);
                ibMode2.setAlpha(1f);
                ibMode3.setAlpha(1f);
                ibMode4.setAlpha(1f);
                ibMinus.setAlpha(1f);
                ibPlus.setAlpha(1f);
                tvConsigne.setAlpha(1f);
                tvPowerState.setAlpha(1f);
            } else {
                ivThermModeFroid.setImageResource(R.drawable.thermo_x3d_selector_mode_froid_off);
                ivThermModeOff.setImageResource(R.drawable.thermo_x3d_selector_mode_off_on);
                // Invisibilité + disable
                ibMode1.setEnabled(false);
                ibMode2.setEnabled(false);
                ibMode3.setEnabled(false);
                ibMode4.setEnabled(false);
                ibMinus.setEnabled(false);
                ibPlus.setEnabled(false);
                ibMode1.setAlpha(.5f);
                ibMode2.setAlpha(.5f);
                ibMode3.setAlpha(.5f);
                ibMode4.setAlpha(.5f);
                ibMinus.setAlpha(.5f);
                ibPlus.setAlpha(.5f);
                tvConsigne.setAlpha(.5f);
                tvPowerState.setAlpha(.5f);
            }
        }
    }

    protected void manageFlagAndFaultDisplay() {
        // ivFlag1 is assigned only in refreshUIFlat, so on the older layouts it is null and the
        // method returns at once.
        if (ivFlag1 == null) { // Fields not on
            return;
        }
        // While the mode row is expanded the flag icons are removed from the layout.
        if (isThermModeExpanded) {
            ivFlag1.setVisibility(View.GONE);
            ivFlag2.setVisibility(View.GONE);
            ivFlag3.setVisibility(View.GONE);
        } else {
            ivFlag1.setVisibility(View.VISIBLE);
            ivFlag2.setVisibility(View.VISIBLE);
            ivFlag3.setVisibility(View.VISIBLE);
            // Inactive flags use alpha 0 instead of GONE, so each icon keeps its slot and the row
            // does not shift. A null flag counts as not set.
            ivFlag1.setAlpha((stateHolder.flagAntiFrost != null && stateHolder.flagAntiFrost) ? 1.0f : 0.0f);
            ivFlag2.setAlpha((stateHolder.flagEntrance != null && stateHolder.flagEntrance) ? 1.0f : 0.0f);
            ivFlag3.setAlpha(((stateHolder.faultTSR != null && stateHolder.faultTSR) ||
                    (stateHolder.faultTSSC != null && stateHolder.faultTSSC) ||
                    (stateHolder.faultTSOC != null && stateHolder.faultTSOC)) ? 1.0f : 0.0f);
        }
    }

    // ------------------------------------
    // Old Display
    // ------------------------------------
    protected void refreshUIOld() {
        // Mode
        mode = (TextView) customView.findViewById(R.id.thermostat_mode);
        // Any of these views may be missing from the inflated layout, which is why later code
        // checks several of them for null.
        status = (ImageView) customView.findViewById(R.id.thermostat_status_weather);
        container_heatmode = (LinearLayout) customView.findViewById(R.id.container_heatmode);
        bConfort = (ImageButton) customView.findViewById(R.id.confort);
        bReduce = (ImageButton) customView.findViewById(R.id.reduce);
        bEco = (ImageButton) customView.findViewById(R.id.eco);
        bFrost = (ImageButton) customView.findViewById(R.id.frost);
        increment = (ImageButton) customView.findViewById(R.id.thermostat_plus_weather);
        decrement = (ImageButton) customView.findViewById(R.id.thermostat_minus_weather);
        ivHeatMode = (ImageView) customView.findViewById(R.id.ivHeatMode);
        consigneTextView = (TextView) customView.findViewById(R.id.thermostat_degree);
        bModeAuto = (Button) customView.findViewById(R.id.ibModeAuto);
        ibModeMan = (ImageButton) customView.findViewById(R.id.ibModeMan);

        // The heat/cool icon shows cooling only for TERMMODE_COOL. Every other mode shows the
        // heating image.
        ivHeatMode.setVisibility((stateHolder.stateThermostatModeEnabled) ? View.VISIBLE : View.GONE);
        if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL) {
            ivHeatMode.setImageResource(R.drawable.icon_froid);
        } else {
            ivHeatMode.setImageResource(R.drawable.icon_chaud);
        }
        // The toggle is active only when both directions are permitted. Otherwise the listener is
        // removed and the icon only displays the mode.
        if (actionPermHolder.actionCoolModeEnabled && actionPermHolder.actionWarmModeEnabled) {
            ivHeatMode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is swapped before the action is sent, so it flips immediately. The
                    // state still reports the old mode until a refresh, so a second click before
                    // then sends the same action again.
                    if (stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionCoolModeEnabled) {
                        ivHeatMode.setImageResource(R.drawable.icon_froid);
                        executeAction(DeviceActionEnum.COOLMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    } else if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionWarmModeEnabled) {
                        ivHeatMode.setImageResource(R.drawable.icon_chaud);
                        executeAction(DeviceActionEnum.WARMMODE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                }
            });
        } else {
            ivHeatMode.setOnClickListener(null);
        }

        // The non-Bticino layout shows a heat-mode preset row, while the Bticino layout shows an
        // auto/manual function switch.
        if (!isBticino) {
            if (stateHolder.stateHeatModeEnabled && mode != null && status != null) {
                container_heatmode.setVisibility(View.VISIBLE);
                mode.setVisibility(View.VISIBLE);
                status.setVisibility(View.VISIBLE);
                // Each preset lights its own button and status image and dims the other three. Any
                // other heat mode leaves the previous images and text unchanged.
                switch (stateHolder.heatMode) {
                    case CONFORT:
                        mode.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-CONFORT}"));
                        status.setImageResource(R.drawable.current_confort_2x);
                        bConfort.setImageResource(R.drawable.split_confort_on_2x);
                        bReduce.setImageResource(R.drawable.split_eco_off_2x);
                        bEco.setImageResource(R.drawable.split_absence_off_2x);
                        bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                        break;
                    case REDUCED:
                        mode.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-REDUCED}"));
                        status.setImageResource(R.drawable.current_eco_2x);
                        bConfort.setImageResource(R.drawable.split_confort_off_2x);
                        bReduce.setImageResource(R.drawable.split_eco_on_2x);
                        bEco.setImageResource(R.drawable.split_absence_off_2x);
                        bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                        break;
                    case ECO:
                        mode.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-ECO}"));
                        status.setImageResource(R.drawable.current_absence_2x);
                        bConfort.setImageResource(R.drawable.split_confort_off_2x);
                        bReduce.setImageResource(R.drawable.split_eco_off_2x);
                        bEco.setImageResource(R.drawable.split_absence_on_2x);
                        bFrost.setImageResource(R.drawable.split_hors_gel_off_2x);
                        break;
                    case FREEZEOUT:
                        mode.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEATMODE-FREEZEOUT}"));
                        status.setImageResource(R.drawable.current_hors_gel_2x);
                        bConfort.setImageResource(R.drawable.split_confort_off_2x);
                        bReduce.setImageResource(R.drawable.split_eco_off_2x);
                        bEco.setImageResource(R.drawable.split_absence_off_2x);
                        bFrost.setImageResource(R.drawable.split_hors_gel_on_2x);
                        break;
                    default:
                        break;
                }

            } else {
                // Hidden when heat mode is disabled. This branch is also taken when mode or status
                // is null.
                mode.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
                container_heatmode.setVisibility(View.GONE);
            }
        } else {
            // The Bticino branch uses the mode label only as a fixed caption.
            mode.setText(LocaleManager.getLocalizedString("{CLSID-LBL-HEAT-MODE}"));
            // The auto button has no on/off image, so the text colour marks whether TERMFUNC_AUTO
            // is active.
            bModeAuto.setTextColor((stateHolder.function == ThermFunctionEnum.TERMFUNC_AUTO) ? 0xD9FEC200 : 0xD9FFFFFF);
            if (actionPermHolder.actionHMAutoEnabled) {
                bModeAuto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.HEATMODE_AUTO, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_FUNCTION);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            }
            // The manual button sends the current set point with HEATMODE_MANUAL, so switching to
            // manual also applies the displayed value.
            ibModeMan.setImageResource((stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) ? R.drawable.heatmode_man_on : R.drawable.heatmode_man_off);
            if (actionPermHolder.actionHMManualEnabled) {
                ibModeMan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DeviceActionEnum.HEATMODE_MANUAL, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                        refreshTimer(SHORT_DISPLAY_TIMER);
                    }
                });
            }
            // Consigne
            if (consigneTextView != null) {
                // INVISIBLE rather than GONE keeps the text's space reserved when not in manual,
                // so the layout does not move when switching.
                consigneTextView.setVisibility((stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        // Consigne
        if (consigneTextView != null) {
            // The set point is written after the Bticino visibility rule, so the text stays
            // current even while hidden.
            consigneTextView.setText("" + StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
        }
        if (increment != null) {
            // Plus and minus appear when any of three rights apply: comfort set point while in
            // CONFORT or without heat modes, general set point, or manual set point while the
            // function is manual.
            if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT)) || actionPermHolder.actionGeneralConstEnabled || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)) {
                increment.setVisibility(View.VISIBLE);
                increment.setOnClickListener(null);
                // The same press-and-hold handling as the flat plus button, except that it writes
                // to consigneTextView.
                increment.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch();
                                return false;
                            case MotionEvent.ACTION_DOWN:
                                // For example, 19.5 becomes 20.0 at once, and holding continues
                                // through updateIncrement until release or the maximum.
                                if (stateHolder.confortTemperature < temp_max) {
                                    stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                                    consigneTextView.setText("" + StringHelper.round(stateHolder.confortTemperature) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                                break;

                            default:
                        }
                        return false;
                    }
                });
            } else {
                increment.setVisibility(View.GONE);
            }
        }
        // Uses the same visibility condition as increment, so the two buttons always appear or
        // disappear together.
        if (decrement != null) {
            if ((actionPermHolder.actionConfortConstEnabled && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT)) || actionPermHolder.actionGeneralConstEnabled || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)) {
                decrement.setVisibility(View.VISIBLE);
                decrement.setOnClickListener(null);
                decrement.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch();
                                return false;
                            case MotionEvent.ACTION_DOWN:
                                if (stateHolder.confortTemperature > temp_min) {
                                    stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                                    consigneTextView.setText("" + StringHelper.round(stateHolder.confortTemperature) + ((stateHolder.confortTemperatureUnit != null) ? stateHolder.confortTemperatureUnit : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                                break;

                            default:
                        }
                        return false;
                    }
                });
            } else {
                decrement.setVisibility(View.GONE);
            }
        }
        // Without the permission no listener is attached. Any listener set by an earlier refresh
        // is not removed here.
        if (bConfort != null && actionPermHolder.actionHMConfEnabled) {
            bConfort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.HEATMODE_COMFORT, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if (bFrost != null && actionPermHolder.actionHMFrostEnabled) {
            bFrost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.HEATMODE_FROST, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if (bReduce != null && actionPermHolder.actionHMReducEnabled) {
            bReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.HEATMODE_REDUCED, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
        if (bEco != null && actionPermHolder.actionHMEcoEnabled) {
            bEco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DeviceActionEnum.HEATMODE_ECONOMIC, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE);
                    refreshTimer(SHORT_DISPLAY_TIMER);
                }
            });
        }
    }

    // --------------------------------------------------------
    // Functional Methods
    // --------------------------------------------------------

    // ------------------------------------
    // Touch Listenner
    // ------------------------------------
    private synchronized void onStopTrackingTouch() {
        // Returns at once when the widget has no device, so nothing is reset, cancelled or sent.
        if (smallWidget.getDevice() == null)
            return;

        // Clearing the flag first means a runnable already dequeued before removeCallbacks sees
        // false and stops re-posting.
        touched = false;

        // Removes both repeat runnables, since this method is shared by the plus and minus
        // buttons.
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        // Cancelling the previous send makes repeated taps collapse into one. For example, taps at
        // 0 ms and 500 ms with releases at 100 and 600 ms leave a single send at about 1600 ms
        // carrying the final value.
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }

        // Passes the short delay to refreshTimer on release, as each repeat step does.
        refreshTimer(SHORT_DISPLAY_TIMER);

        // The Timer runs its task on a background thread, so executeAction below is called off the
        // UI thread.
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Manual set point takes priority, then the general set point, with the comfort
                // set point used otherwise. The value is read from stateHolder when the task runs,
                // not at release.
                if (actionPermHolder.actionHMManualEnabled) {
                    executeAction(DeviceActionEnum.HEATMODE_MANUAL, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                } else if (actionPermHolder.actionGeneralConstEnabled) {
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                } else {
                    executeAction(DeviceActionEnum.VALUE, DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST, PropertyValueEnum.TEMPERATURE, stateHolder.confortTemperature);
                }
            }
        };
        // One second of quiet after release before the value is sent.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    // ------------------------------------
    // Therm Mode
    // ------------------------------------
    protected void setThermModeTimer(final int delay) {
        // Taking a new ticket before scheduling ensures that only the most recent timer may act.
        currentThermModeTicket++;
        final int ticket = currentThermModeTicket;
        // Schedules the collapse on the shared executor returned by getInstance. The future is
        // stored so stopThermModeTimer can cancel it.
        scheduledThermModeTimerFuture = (ScheduledFuture<Void>) ScheduledThreadPoolExecutor2.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                // A newer timer has been set since this one was scheduled, so this one does
                // nothing.
                if (ticket != currentThermModeTicket)
                    return;
                if (activity != null) {
                    // The collapse changes views, so it is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the collapse if the view is gone or the user already closed
                            // the row.
                            if (customView == null || !isThermModeExpanded) {
                                return;
                            }
                            // Clearing the flag before manageThermModeDisplay makes that call show
                            // the flags row and stop the timer.
                            isThermModeExpanded = false;
                            manageThermModeDisplay();
                        }
                    });
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Restarts the collapse delay from now, which is what each toggle into the expanded state
     * uses.
     */
    protected void refreshThermModeTimer(final int delay) {
        // Cancelling first keeps at most one stored future, and the ticket also makes any earlier
        // task a no-op.
        stopThermModeTimer();
        setThermModeTimer(delay);
    }

    /**
     * Returns true if a collapse timer was pending and has been cancelled, false if none was
     * stored.
     */
    protected boolean stopThermModeTimer() {
        boolean result = true;
        if (scheduledThermModeTimerFuture != null) {
            // cancel(true) also allows interrupting a task that has already started.
            scheduledThermModeTimerFuture.cancel(true);
            scheduledThermModeTimerFuture = null;
            // Asks the shared executor to purge, which drops cancelled tasks from its queue.
            ScheduledThreadPoolExecutor2.getInstance().purge();
        } else {
            // No future was stored, either because none was set or it was already stopped.
            result = false;
        }
        return result;
    }
}
