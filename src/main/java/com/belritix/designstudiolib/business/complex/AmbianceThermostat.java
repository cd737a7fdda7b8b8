/*
 * An Android thermostat widget that shows the comfort setpoint and the current temperature, lets
 * the user pick a heat mode or switch between warm and cool, and steps the setpoint by 0.5 with
 * press-and-hold buttons. Each click checks a flag in actionPermHolder, updates stateHolder at
 * once, redraws through refreshUI on the UI thread, and then sends one device action through
 * executeAction. Setpoint edits share the touched flag, incrementationHandler and the Timer
 * fields. A press steps once and repeats every 200 ms. A release schedules a single send one
 * second later, and any new step cancels that send. The setpoint range comes from actionPermHolder
 * when it holds both min and max; otherwise it depends on the temperature unit in stateHolder.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import core.LocaleManager;

import helpers.StringHelper;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.ThermModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class AmbianceThermostat extends WidgetComplexRelativeView {

    private final TextView tvLabelHomeTemperatureSetting;
    private final TextView tvTemperatureLabel;
    private final TextView tvHomeTemperatureSetting;
    private final LinearLayout llIcons;
    private final ImageView bConfort;
    private final TextView tvCurrentTemperature;
    private final ImageView bFrost;
    private final ImageView bAway;
    private final ImageView bEco;
    private final ImageView ivHeatMode;
    private final ImageView ivIncrement;
    private final ImageView ivDecrement;
    private final View ivToogleControl;
    /**
     * Recreated on every release. Cancelling it drops a pending setpoint send, so a quick series
     * of presses sends only the last value.
     */
    private Timer incrementationTimer;
    /**
     * The pending send that runs on incrementationTimer's background thread. It is cancelled both
     * by a new release and by each repeat step.
     */
    private TimerTask incrementationTimerTask;
    /**
     * Stays null until the view is attached on the main thread, and the touch listeners post
     * repeat steps through it. A press that arrives before attachment therefore has no handler to
     * post to.
     */
    private Handler incrementationHandler;

    /**
     * Permission flags decide which clicks do anything. Its min and max fields can also override
     * the setpoint range.
     */
    ThermostatActionPermHolder actionPermHolder = new ThermostatActionPermHolder();
    /**
     * Holds the displayed state. Clicks and steps write to it before the device confirms, so the
     * view reflects the user's choice immediately.
     */
    HeatingCoolingStateHolder stateHolder = new HeatingCoolingStateHolder();
    /**
     * When true and editing is allowed, the +/- buttons take the place of the warm/cool icon.
     * setHeatMode resets it to false, and toggleControls flips it.
     */
    private boolean showConstIcon = false;
    /**
     * The range in °C, used until stateManagement or authorizationManagement sets other values.
     * With °F, stateManagement sets it to 41–83.
     */
    private float temp_min = 5;
    private float temp_max = 28;
    /**
     * True only while actionPermHolder supplies a usable min and max. It stops stateManagement
     * from replacing that range with the unit-based defaults.
     */
    private boolean custom_minmax = false;

    /**
     * True from a press until onStopTrackingTouch. The repeat runnables check it, so a repeat
     * already posted stops stepping once the finger lifts.
     */
    private boolean touched = false;

    public AmbianceThermostat(DeviceDescriptor deviceDescriptor, Context context, WidgetDescriptor widgetDescriptor, float yRatio, boolean isPageStatic) {
        super(context, deviceDescriptor, widgetDescriptor, yRatio, isPageStatic);
        // Attaches the layout to this view so that the findViewById calls below can resolve the
        // children.
        LayoutInflater.from(context).inflate(R.layout.control_numeric_thermostat, this, true);

        tvLabelHomeTemperatureSetting = (TextView) findViewById(R.id.tvLabelHomeTemperatureSetting);
        tvTemperatureLabel = (TextView) findViewById(R.id.tvTemperatureLabel);
        tvHomeTemperatureSetting = (TextView) findViewById(R.id.tvHomeTemperatureSetting);
        llIcons = (LinearLayout) findViewById(R.id.llIcons);
        bConfort = (ImageView) findViewById(R.id.bComfort);
        tvCurrentTemperature = (TextView) findViewById(R.id.tvCurrentTemperature);
        bFrost = (ImageView) findViewById(R.id.bFrost);
        bAway = (ImageView) findViewById(R.id.bAway);
        bEco = (ImageView) findViewById(R.id.bEco);
        ivHeatMode = (ImageView) findViewById(R.id.ivHeatMode);
        ivIncrement = (ImageView) findViewById(R.id.ivIncrement);
        ivDecrement = (ImageView) findViewById(R.id.ivDecrement);
        ivToogleControl = findViewById(R.id.ivToogleControl);

        onFinishInflate();


        // The four heat-mode buttons all follow one pattern. A button does nothing without its
        // permission flag; otherwise it marks the mode locally and sends the matching HEATMODE
        // action on the heat-mode property.
        bConfort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPermHolder.actionHMConfEnabled) {
                    setHeatMode(HeatModeEnum.CONFORT);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
                            DeviceActionEnum.HEATMODE_COMFORT.toString());
                    executeAction(modeArgs);
                }
            }
        });
        // Sets the REDUCED mode. refreshUI shows that mode as selected through the eco drawable on
        // bAway.
        bAway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPermHolder.actionHMReducEnabled) {
                    setHeatMode(HeatModeEnum.REDUCED);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
                            DeviceActionEnum.HEATMODE_REDUCED.toString());
                    executeAction(modeArgs);
                }
            }
        });
        // Sets the ECO mode. refreshUI shows that mode as selected through the reduced drawable on
        // bEco.
        bEco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPermHolder.actionHMEcoEnabled) {
                    setHeatMode(HeatModeEnum.ECO);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
                            DeviceActionEnum.HEATMODE_ECONOMIC.toString());
                    executeAction(modeArgs);
                }
            }
        });

        bFrost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionPermHolder.actionHMFrostEnabled) {
                    setHeatMode(HeatModeEnum.FREEZEOUT);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_HEATMODE.toString(),
                            DeviceActionEnum.HEATMODE_FROST.toString());
                    executeAction(modeArgs);
                }
            }
        });


        // Switches between warm and cool, but only toward a mode whose permission is granted. If
        // thermMode is anything else, or the target permission is missing, the click does nothing.
        ivHeatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stateHolder.thermMode == ThermModeEnum.TERMMODE_WARM && actionPermHolder.actionCoolModeEnabled) {
                    setThermMode(ThermModeEnum.TERMMODE_COOL);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString(),
                            DeviceActionEnum.COOLMODE.toString());
                    executeAction(modeArgs);
                } else if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL && actionPermHolder.actionWarmModeEnabled) {
                    setThermMode(ThermModeEnum.TERMMODE_WARM);
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MODE.toString(),
                            DeviceActionEnum.WARMMODE.toString());
                    executeAction(modeArgs);
                }
            }
        });

        // Swaps the warm/cool icon for the +/- buttons when setpoint editing is available. The
        // view is redrawn through toggleControls.
        ivToogleControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        // The buttons rely on raw touch events rather than clicks, so press-and-hold can repeat.
        // Returning false leaves the event unconsumed.
        ivDecrement.setOnClickListener(null);
        ivDecrement.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A null setpoint or one already at temp_min ignores the press. That
                        // leaves touched false and posts no repeat.
                        if (stateHolder.confortTemperature != null && stateHolder.confortTemperature > temp_min) {
                            // Clamped so the step never goes past the floor. For example, with
                            // temp_min 5 and a value of 5.3, 5.3 - 0.5 = 4.8, and Math.max gives
                            // 5.
                            stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                            tvHomeTemperatureSetting.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                            touched = true;
                            // The first repeat fires 200 ms after the press, and each repeat posts
                            // the next one. Holding from 20.0 for about 900 ms gives 20.5, 21.0,
                            // 21.5, 22.0 and 22.5.
                            incrementationHandler.postDelayed(updateDecrement, 200);
                        }
                        break;
                    // Both release and cancel end the hold and schedule the send, so a gesture the
                    // system takes over still commits the value shown.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouch();
                }
                return false;
            }
        });

        ivIncrement.setOnClickListener(null);
        ivIncrement.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Mirrors the decrement press, with temp_max as the ceiling. For example,
                        // 27.8 + 0.5 = 28.3, which Math.min clamps to 28.
                        if (stateHolder.confortTemperature != null && stateHolder.confortTemperature < temp_max) {
                            stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                            tvHomeTemperatureSetting.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                            touched = true;
                            // Starts the same 200 ms repeat chain as decrement, driven by
                            // updateIncrement.
                            incrementationHandler.postDelayed(updateIncrement, 200);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        onStopTrackingTouch();
                }
                return false;
            }
        });
    }

    /**
     * Runs the base permission check and then takes the setpoint range from the holder, but only
     * when both bounds are numbers. If either bound is NaN, custom_minmax is cleared so
     * stateManagement can apply the unit defaults.
     */
    @Override
    public boolean authorizationManagement() {
        boolean hasAllRequestedAuthorizations = super.authorizationManagement();

        // Au cas où la p-action minMax serait valide dans l'holder, écraser les valeurs par défaut par les valeurs dans l'holder
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else {
            custom_minmax = false;
        }

        return hasAllRequestedAuthorizations;
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    /**
     * Applies the unit-based defaults only when no custom range is active and a unit is known. A
     * null unit keeps the previous range.
     */
    @Override
    public void stateManagement() {
        super.stateManagement();

        // Au cas où la p-action minMax ne serait pas valide dans l'holder, appliquer des valeurs standards
        if (!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            // Any unit string other than "°F" exactly, including a Celsius label, gets the 5–28
            // range.
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }
    }

    @Override
    public StateHolder getStateHolder() {
        return stateHolder;
    }

    /**
     * Creates the repeat handler on attach and sets the parent to clip its children, all inside
     * the check for the main thread.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Le handler n'est créé qu'une fois, depuis le UI thread
        if (incrementationHandler == null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                incrementationHandler = new Handler();
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        incrementationHandler = new Handler();
                    }
                });
            }

            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).setClipChildren(true);
            }
        }
    }

    /**
     * Rebuilds every label, icon and visibility from stateHolder, actionPermHolder and
     * showConstIcon. It has no effect while the view is detached.
     */
    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) return;

        tvLabelHomeTemperatureSetting.setText(LocaleManager.getLocalizedString("{CLSID-LBL-COMFORT-SETPOINT}"));
        tvTemperatureLabel.setText(LocaleManager.getLocalizedString("{CLSID-LBL-TEMPERATURE}"));
        // A null reading shows an empty text instead of a number. A missing unit just leaves the
        // suffix off.
        if (stateHolder.confortTemperature == null) {
            tvHomeTemperatureSetting.setText("");
        } else {
            tvHomeTemperatureSetting.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
        }
        if (stateHolder.temperature == null) {
            tvCurrentTemperature.setText("");
        } else {
            tvCurrentTemperature.setText(StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
        }

        // Mode control and setpoint editing are both available here, so showConstIcon picks which
        // one is visible. INVISIBLE keeps the layout space, so swapping does not shift the other
        // views.
        if (stateHolder.stateThermostatModeEnabled && isConstIconAvailable()) {
            ivHeatMode.setVisibility(showConstIcon ? View.INVISIBLE : View.VISIBLE);
            ivIncrement.setVisibility(isConstIconAvailable() && showConstIcon ? View.VISIBLE : View.INVISIBLE);
            ivDecrement.setVisibility(isConstIconAvailable() && showConstIcon ? View.VISIBLE : View.INVISIBLE);
        } else if (stateHolder.stateThermostatModeEnabled) {
            // With no editing right, only the warm/cool icon shows, and GONE removes the +/-
            // buttons from the layout.
            ivHeatMode.setVisibility(View.VISIBLE);
            ivIncrement.setVisibility(View.GONE);
            ivDecrement.setVisibility(View.GONE);
        } else {
            // Without thermostat mode the warm/cool icon is always removed. The +/- buttons appear
            // whenever editing is allowed, whatever showConstIcon holds.
            if (isConstIconAvailable()) {
                ivHeatMode.setVisibility(View.GONE);
                ivIncrement.setVisibility(isConstIconAvailable() ? View.VISIBLE : View.INVISIBLE);
                ivDecrement.setVisibility(isConstIconAvailable() ? View.VISIBLE : View.INVISIBLE);
            } else {
                ivHeatMode.setVisibility(View.GONE);
                ivIncrement.setVisibility(View.GONE);
                ivDecrement.setVisibility(View.GONE);
            }
        }
        // Any thermMode other than cool, including null, shows the warm icon.
        if (stateHolder.thermMode == ThermModeEnum.TERMMODE_COOL) {
            ivHeatMode.setImageResource(R.drawable.icon_froid);
        } else {
            ivHeatMode.setImageResource(R.drawable.icon_chaud);
        }
        // The heat-mode row is shown only in thermostat mode. A null heatMode shows all four
        // buttons unselected.
        if (stateHolder.stateThermostatModeEnabled) {
            llIcons.setVisibility(View.VISIBLE);

            if (stateHolder.heatMode == null) {
                bConfort.setImageResource(R.drawable.heatmode_confort_2x);
                bAway.setImageResource(R.drawable.heatmode_eco_2x);
                bEco.setImageResource(R.drawable.heatmode_reduced_2x);
                bFrost.setImageResource(R.drawable.heatmode_freeze_2x);
            } else {
                switch (stateHolder.heatMode) {
                    case CONFORT:
                        bConfort.setImageResource(R.drawable.heatmode_confort_sel_2x);
                        bAway.setImageResource(R.drawable.heatmode_eco_2x);
                        bEco.setImageResource(R.drawable.heatmode_reduced_2x);
                        bFrost.setImageResource(R.drawable.heatmode_freeze_2x);
                        break;
                    case REDUCED:
                        bConfort.setImageResource(R.drawable.heatmode_confort_2x);
                        bAway.setImageResource(R.drawable.heatmode_eco_sel_2x);
                        bEco.setImageResource(R.drawable.heatmode_reduced_2x);
                        bFrost.setImageResource(R.drawable.heatmode_freeze_2x);
                        break;
                    case ECO:
                        bConfort.setImageResource(R.drawable.heatmode_confort_2x);
                        bAway.setImageResource(R.drawable.heatmode_eco_2x);
                        bEco.setImageResource(R.drawable.heatmode_reduced_sel_2x);
                        bFrost.setImageResource(R.drawable.heatmode_freeze_2x);
                        break;
                    case FREEZEOUT:
                        bConfort.setImageResource(R.drawable.heatmode_confort_2x);
                        bAway.setImageResource(R.drawable.heatmode_eco_2x);
                        bEco.setImageResource(R.drawable.heatmode_reduced_2x);
                        bFrost.setImageResource(R.drawable.heatmode_freeze_sel_2x);
                        break;
                }
            }
        } else {
            llIcons.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates heatMode locally and returns to the mode icon, then posts a redraw on the UI thread.
     * The context must be a Project activity for the cast to work.
     */
    private void setHeatMode(final HeatModeEnum heatMode){
        stateHolder.heatMode = heatMode;
        showConstIcon = false;
        ((Project) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    /**
     * Stores the new warm/cool mode, then posts a redraw on the UI thread so the icon changes
     * before the device answers.
     */
    private void setThermMode(final ThermModeEnum thermMode){
        stateHolder.thermMode = thermMode;
        ((Project) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUI();
            }
        });
    }

    /**
     * Editing is allowed if any one condition holds. The conditions are: comfort-setpoint
     * permission with thermostat mode off; comfort-setpoint permission with heat mode CONFORT;
     * general setpoint permission; or manual permission while the function is manual.
     */
    private boolean isConstIconAvailable() {
        return  (!stateHolder.stateThermostatModeEnabled && actionPermHolder.actionConfortConstEnabled) ||
                (stateHolder.heatMode == HeatModeEnum.CONFORT && actionPermHolder.actionConfortConstEnabled) ||
                actionPermHolder.actionGeneralConstEnabled ||
                (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL);
    }

    /**
     * Turning the +/- controls off always works. Turning them on happens only when
     * isConstIconAvailable allows it, so otherwise a click leaves the view unchanged.
     */
    private void toggleControls() {
        if (showConstIcon) {
            showConstIcon = false;
            ((Project) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI();
                }
            });
        } else {
            if (isConstIconAvailable()) {
                showConstIcon = true;
                ((Project) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUI();
                    }
                });
            }
        }
    }

    /**
     * Ends a hold and schedules one send of the current setpoint after 1000 ms. It is synchronized
     * because the Timer fields it replaces are also read by the repeat runnables.
     */
    private synchronized void onStopTrackingTouch() {
        // Without a device, it returns before touched is cleared or any repeat is removed.
        if (device == null) {
            return;
        }

        touched = false;

        // Removes any pending repeat steps so the value cannot change after release.
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        // Cancels the send scheduled by an earlier release, so only the latest value goes out.
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }

        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }

        incrementationTimer = new Timer();
        // Runs on the Timer's own thread rather than the UI thread. It reads confortTemperature
        // when it runs, not when it was scheduled.
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Priority is manual setpoint while the function is manual, then general setpoint,
                // then comfort setpoint.
                if (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {
                    ExecuteOneActionRequest.ExecuteOneActionArgs modeArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(),
                            DeviceActionEnum.HEATMODE_MANUAL.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + StringHelper.round(stateHolder.confortTemperature).replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                    executeAction(modeArgs);
                } else if (actionPermHolder.actionGeneralConstEnabled) {
                    ExecuteOneActionRequest.ExecuteOneActionArgs constArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + StringHelper.round(stateHolder.confortTemperature).replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                    executeAction(constArgs);
                } else {
                    // In this branch actionGeneralConstEnabled is false, so the property sent is
                    // the comfort setpoint.
                    ExecuteOneActionRequest.ExecuteOneActionArgs constArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                            actionPermHolder.actionGeneralConstEnabled ? DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString() : DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + StringHelper.round(stateHolder.confortTemperature).replace(" ", "").replace(",", ".") + "</value></Arg></Args>");
                    executeAction(constArgs);
                }
            }
        };

        // The one-second delay lets a user tap several times in a row and send a single action.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * One repeat step while the increment button is held. It first cancels any pending send, so
     * stepping again after a release delays that send until the next release.
     */
    private Runnable updateIncrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // It relies on confortTemperature being non-null, which the press handler checked
            // before it posted the first step. Once touched is false or temp_max is reached, the
            // chain stops.
            if (touched && stateHolder.confortTemperature < temp_max) {
                stateHolder.confortTemperature = Math.min(temp_max, stateHolder.confortTemperature + 0.5f);
                tvHomeTemperatureSetting.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                // Posting again keeps the 200 ms cadence until release or the limit is reached.
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    /**
     * Mirrors updateIncrement for the decrement button, with temp_min as the floor.
     */
    private Runnable updateDecrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            // For example, at 5.5 with temp_min 5 one more step reaches 5. The next run then fails
            // the check, and the chain ends.
            if (touched && stateHolder.confortTemperature > temp_min) {
                stateHolder.confortTemperature = Math.max(temp_min, stateHolder.confortTemperature - 0.5f);
                tvHomeTemperatureSetting.setText(StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };
}
