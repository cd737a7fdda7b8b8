/*
 * Drives a thermostat details panel: it shows the measured temperature, the comfort setpoint with
 * its offset, and auto/manual mode buttons, and lets the user step the setpoint with plus and
 * minus. refreshViewAction reads permissions and wires the listeners. refreshView copies device
 * state into the views and into the shared fields confortTemperature, offset_int and the min/max
 * range. Holding plus or minus steps the setpoint by 0.5 every 200 ms through
 * incrementationHandler. On release, a Timer sends the value one second later through
 * executeAction, and lastSend then makes refreshView skip incoming state for about three seconds
 * so the edited value is not overwritten.
 */
package com.belritix.ui.heatingcooling;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.ui.DetailsViewHolder;

import helpers.StringHelper;

import holders.heatingcooling.HeatingCoolingStateHolder;
import holders.heatingcooling.ThermostatActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.heatingcooling.HeatModeEnum;
import model.heatingcooling.bticino.ThermFunctionEnum;

/**
 * Every refresh method returns early until the inherited isViewInited reports true, so the public
 * view fields must be bound before refreshes take effect.
 */
public abstract class ThermostatBticinoDetailsViewHolder extends
        DetailsViewHolder<HeatingCoolingStateHolder, ThermostatActionPermHolder> {

    /**
     * Measured temperature; this is the only view that refreshView checks for null, so it may be
     * left unbound.
     */
    public TextView tvTemperature;
    public TextView tvConsigne;
    /**
     * Shows the base setpoint without offset, in parentheses, and is hidden when offset_int is 0;
     * tvConsigne shows base plus offset.
     */
    public TextView tvConsigneWithOffset;
    public TextView tvOffset;
    public ImageButton ibMinus;
    public ImageButton ibPlus;
    public ImageButton ibModeAuto;
    public ImageButton ibModeMan;
    public LinearLayout llContainerValues;
    public LinearLayout llContainerConsigne;
    public LinearLayout llContainerMode;
    public View vSeparator0;
    /**
     * Wall-clock millis of the latest release or send; the initial 0 means nothing was sent yet,
     * which turns off the refreshView quiet window.
     */
    protected long lastSend = 0;
    private final boolean isSmartApp;
    /**
     * Setpoint bounds in the displayed unit. The defaults 5..28 are replaced by 41..83 for °F, or
     * by the permission range when custom_minmax is set.
     */
    public float temp_min = 5;
    public float temp_max = 28;
    /**
     * True once refreshViewAction received a non-NaN min and max; it stops refreshView from
     * resetting the bounds by unit.
     */
    public boolean custom_minmax = false;
    /**
     * Base setpoint being edited, without offset; null until state or a first button press
     * provides one.
     */
    public Float confortTemperature = null;
    public String confortTemperatureUnit = "°";
    /**
     * Numeric offset from the last accepted state; it is added only to the main label and to
     * manual-mode sends.
     */
    public int offset_int = 0;
    /**
     * Handler() takes the looper of the thread that builds the holder; the repeat runnables update
     * views from that looper.
     */
    public Handler incrementationHandler = new Handler();
    /**
     * Pending delayed send; it is replaced on each release and cancelled whenever a repeat step
     * runs.
     */
    public Timer incrementationTimer;
    public TimerTask incrementationTimerTask;
    /**
     * True while a plus or minus press is held; the repeat runnables stop reposting once it turns
     * false.
     */
    public boolean touched = false;
    /**
     * One auto-repeat step for plus: it raises the setpoint by 0.5 and reposts itself every 200 ms
     * while the press is held and the value is below temp_max. With max 28, starting from 20.5
     * right after the press, fifteen steps reach 28.0 in about 3 s, and then posting stops.
     */
    private Runnable updateIncrement = new Runnable() {
        public void run() {

            // Cancelling the pending send means a hold that continues after an earlier release
            // does not send an outdated value; the next release schedules a fresh one.
            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();

            if (touched) {
                if (confortTemperature < temp_max) {
                    // Math.min clamps the final step, so 27.8 becomes 28.0 rather than 28.3.
                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                    // The main label shows base plus offset: a base of 21.5 with offset +2 shows
                    // 23.5, while the bracketed label shows 21.5.
                    tvConsigne.setText(StringHelper.round(confortTemperature + offset_int) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                    tvConsigneWithOffset.setText("(" + StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : "") + ")");

                    incrementationHandler.postDelayed(updateIncrement, 200);
                }
            }
        }
    };
    /**
     * Mirror of updateIncrement for minus: it steps down by 0.5 every 200 ms, clamped at temp_min.
     */
    private Runnable updateDecrement = new Runnable() {
        public void run() {

            if (incrementationTimer != null)
                incrementationTimer.cancel();
            if (incrementationTimerTask != null)
                incrementationTimerTask.cancel();
            if (touched) {
                if (confortTemperature > temp_min) {
                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                    tvConsigne.setText(StringHelper.round(confortTemperature + offset_int) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                    tvConsigneWithOffset.setText("(" + StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : "") + ")");
                    incrementationHandler.postDelayed(updateDecrement, 200);
                }
            }
        }
    };

    public ThermostatBticinoDetailsViewHolder(final boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    @Override
    public void refreshView(Context context, final IDeviceDescriptor device,
                            final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        // Returns early while views are unbound, while a plus/minus interaction is running, or
        // within 2990 ms of lastSend, so a late device echo cannot overwrite the value being
        // edited.
        if (!isViewInited()) {
            return;
        }

        if (isInteractionStarted) {
            return;
        }
        // Ignore state updates shortly after a value was sent
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
            return;
        }

        // Unit-based bounds apply only when no permission range was given; °F yields 41..83, and
        // any other non-null unit yields 5..28.
        if (!custom_minmax && stateHolder.confortTemperatureUnit != null) {
            temp_min = stateHolder.confortTemperatureUnit.equals("°F") ? 41 : 5;
            temp_max = stateHolder.confortTemperatureUnit.equals("°F") ? 83 : 28;
        }

        // The edited value is reset from state on every accepted refresh, even when the state
        // value is null.
        confortTemperature = stateHolder.confortTemperature;
        confortTemperatureUnit = stateHolder.confortTemperatureUnit;

        // The mode buttons show selection only; whether they react to clicks is decided in
        // refreshViewAction.
        ibModeAuto.setSelected(stateHolder.function == ThermFunctionEnum.TERMFUNC_AUTO);
        ibModeMan.setSelected(stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL);

        // Each offset code maps to a label and a numeric shift; Off and P show a label but shift
        // by 0. When offset is null, the label is cleared and offset_int keeps its previous value.
        String offset = "";
        if (stateHolder.offset != null) {
            switch (stateHolder.offset) {
                case TERMOFFSET_ZERO:
                    offset = "";
                    offset_int = 0;
                    break;
                case TERMOFFSET_1:
                    offset = " +1";
                    offset_int = 1;
                    break;
                case TERMOFFSET_2:
                    offset = " +2";
                    offset_int = 2;
                    break;
                case TERMOFFSET_3:
                    offset = " +3";
                    offset_int = 3;
                    break;
                case TERMOFFSET_N1:
                    offset = " -1";
                    offset_int = -1;
                    break;
                case TERMOFFSET_N2:
                    offset = " -2";
                    offset_int = -2;
                    break;
                case TERMOFFSET_N3:
                    offset = " -3";
                    offset_int = -3;
                    break;
                case TERMOFFSET_OFF:
                    offset = " Off";
                    offset_int = 0;
                    break;
                case TERMOFFSET_PROTECT:
                    offset = " P";
                    offset_int = 0;
                    break;
                default:
                    offset = "";
                    offset_int = 0;
                    break;
            }
        }
        tvOffset.setText(offset);
        // The bracketed base value is shown only when it differs from the main label, that is,
        // when offset_int is nonzero.
        tvConsigneWithOffset.setVisibility(offset_int == 0 ? View.GONE : View.VISIBLE);

        // A missing setpoint shows dashes in both labels instead of a number.
        if (stateHolder.confortTemperature != null) {
            tvConsigne.setText(StringHelper.round(stateHolder.confortTemperature + offset_int) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : ""));
            tvConsigneWithOffset.setText("(" + StringHelper.round(stateHolder.confortTemperature) + (stateHolder.confortTemperatureUnit != null ? stateHolder.confortTemperatureUnit : "") + ")");
        } else {
            tvConsigne.setText("--");
            tvConsigneWithOffset.setText("(--)");
        }

        if (tvTemperature != null) {
            if (stateHolder.temperature != null) {
                tvTemperature.setText(StringHelper.round(stateHolder.temperature) + (stateHolder.temperatureUnit != null ? stateHolder.temperatureUnit : ""));
            }
        }

        // Plus and minus are enabled when the comfort permission applies (heat mode not reported,
        // or CONFORT), when the general permission exists, or when the manual permission applies
        // while in the manual function. The same test gates the touch listeners below.
        ibPlus.setEnabled(((actionPermHolder.actionConfortConstEnabled)
                && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT))
                || actionPermHolder.actionGeneralConstEnabled
                || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)
        );
        ibMinus.setEnabled(((actionPermHolder.actionConfortConstEnabled)
                && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT))
                || actionPermHolder.actionGeneralConstEnabled
                || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)
        );
    }

    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device,
                                  final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {

        if (!isViewInited()) {
            return;
        }

        // Both bounds must be real numbers; if either is NaN, the range reverts to unit defaults
        // on the next refreshView.
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            temp_min = actionPermHolder.min;
            temp_max = actionPermHolder.max;
            custom_minmax = true;
        } else {
            custom_minmax = false;
        }

        // Sections are only ever set to GONE here and are never made visible again by this method.
        boolean isVisible = actionPermHolder.actionConfortConstEnabled || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled;
        if (!stateHolder.stateFunctionEnabled) {
            llContainerMode.setVisibility(View.GONE);
        }
        if (!isVisible) llContainerConsigne.setVisibility(View.GONE);
        if (vSeparator0 != null && (!isVisible || !stateHolder.stateFunctionEnabled)) {
            vSeparator0.setVisibility(View.GONE);
        }

        if (actionPermHolder.actionHMAutoEnabled) {
            ibModeAuto.setEnabled(true);
            ibModeAuto.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // The local function is switched ahead of the device reply so the refresh
                    // below selects the auto button at once; a null function is left unchanged.
                    if (stateHolder.function != null) {
                        stateHolder.function = ThermFunctionEnum.TERMFUNC_AUTO;
                    }

                    // Posting to the main looper defers the refresh, which still passes through
                    // refreshView's early returns, including the lastSend window.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_FUNCTION.toString(), DeviceActionEnum.HEATMODE_AUTO.toString(), 0, null);
                }
            });
        } else {
            ibModeAuto.setEnabled(true);
            ibModeAuto.setOnClickListener(null);
        }

        if (actionPermHolder.actionHMManualEnabled) {
            ibModeMan.setEnabled(true);
            ibModeMan.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {

                    // As with auto, the local function is switched first so the refresh marks
                    // manual as selected and so later plus/minus sends take the manual branch.
                    if (stateHolder.function != null) {
                        stateHolder.function = ThermFunctionEnum.TERMFUNC_MANUAL;
                    }

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    // This sends the base setpoint without offset_int, or no setpoint when none is known.
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, confortTemperature == null ? null : "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
                }
            });
        } else {
            ibModeMan.setEnabled(true);
            ibModeMan.setOnClickListener(null);
        }

        // Touch listeners are installed only when some setpoint permission exists, and click
        // listeners are cleared so that stepping is driven by touch alone.
        if ((actionPermHolder.actionConfortConstEnabled) || actionPermHolder.actionGeneralConstEnabled || actionPermHolder.actionHMManualEnabled) {
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    // Re-evaluated on every event because the state may have changed since the
                    // listener was attached.
                    if (((actionPermHolder.actionConfortConstEnabled))
                            && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT)
                            || actionPermHolder.actionGeneralConstEnabled
                            || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)
                            ) {
                        switch (event.getAction()) {
                            // Both UP and CANCEL end the gesture, so a finger dragged off the
                            // button still stops the repeat and schedules a send.
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                            case MotionEvent.ACTION_DOWN:
                                startInteraction();
                                // With no known setpoint, plus starts from temp_min, so the first
                                // press shows temp_min + 0.5, for example 5.5.
                                if (confortTemperature == null) {
                                    confortTemperature = temp_min;
                                }
                                // The first step happens at once on touch-down; the runnable takes
                                // over after 200 ms.
                                if (confortTemperature < temp_max) {
                                    confortTemperature = Math.min(temp_max, confortTemperature + 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature + offset_int) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                                    tvConsigneWithOffset.setText("(" + StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : "") + ")");

                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                                break;
                        }
                    }
                    // Returning false lets the button's own touch handling, such as its pressed
                    // look, run as well.
                    return false; // but we did not consume the event
                }
            });

            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (((actionPermHolder.actionConfortConstEnabled))
                            && (!stateHolder.stateHeatModeEnabled || stateHolder.heatMode == HeatModeEnum.CONFORT)
                            || actionPermHolder.actionGeneralConstEnabled
                            || (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL)
                            ) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                onStopTrackingTouch(stateHolder, actionPermHolder);
                                break;
                            case MotionEvent.ACTION_DOWN:
                                startInteraction();
                                // With no known setpoint, minus starts from temp_max, so the first
                                // press shows temp_max - 0.5, for example 27.5.
                                if (confortTemperature == null) {
                                    confortTemperature = temp_max;
                                }
                                if (confortTemperature > temp_min) {
                                    confortTemperature = Math.max(temp_min, confortTemperature - 0.5f);
                                    tvConsigne.setText(StringHelper.round(confortTemperature + offset_int) + (confortTemperatureUnit != null ? confortTemperatureUnit : ""));
                                    tvConsigneWithOffset.setText("(" + StringHelper.round(confortTemperature) + (confortTemperatureUnit != null ? confortTemperatureUnit : "") + ")");

                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
                                break;
                        }
                    }
                    return false; // but we did not consume the event
                }
            });
        }
    }

    /**
     * Called when the user has finished a touch gesture on the +/- buttons.
     * Stops the auto-repeat and sends the new setpoint after a short delay.
     */
    private synchronized void onStopTrackingTouch(final HeatingCoolingStateHolder stateHolder, final ThermostatActionPermHolder actionPermHolder) {
        // Clearing touched and removing both runnables stops the repeat, whichever button was
        // held.
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }

        if (incrementationTimer != null)
            incrementationTimer.cancel();
        if (incrementationTimerTask != null)
            incrementationTimerTask.cancel();
        // Set before the timer fires, so refreshView also ignores state during the one-second
        // wait, not only after the send.
        lastSend = System.currentTimeMillis();
        // Ending the interaction here lets refreshView accept state again once the lastSend window
        // has passed.
        stopInteraction();
        // Each release creates a new Timer after cancelling the earlier one, so rapid taps
        // coalesce into a single send. Three taps from 20.0 send 21.5 once, about a second after
        // the last release.
        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Refreshed at send time, which restarts the 2990 ms quiet window from the actual
                // send.
                lastSend = System.currentTimeMillis();
                // Manual permission, in the manual function, wins over general, and general wins over comfort. Only the
                // manual branch adds offset_int: with a base of 20.0 and offset +2, manual sends
                // 22.0 while the other two send 20.0.
                if (actionPermHolder.actionHMManualEnabled && stateHolder.function == ThermFunctionEnum.TERMFUNC_MANUAL) {	//mode manuel
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_MANUALCONST.toString(), DeviceActionEnum.HEATMODE_MANUAL.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + (confortTemperature + offset_int) + "</value></Arg></Args>");

                } else if (actionPermHolder.actionGeneralConstEnabled) {	//pas mode manuel
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_GENERALCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");
                } else {
                    executeAction(DevicePropertyEnum.ENVIRONMENTTHERMOSTAT_VA_COMFORTCONST.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>" + PropertyValueEnum.TEMPERATURE.toString() + "</name><value>" + confortTemperature + "</value></Arg></Args>");

                }
            }
        };

        // The task runs on the Timer's own background thread after 1000 ms, so these sends call
        // executeAction off the UI thread, unlike the mode buttons.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

}
