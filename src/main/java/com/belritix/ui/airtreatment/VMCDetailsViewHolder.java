/*
 * Drives the detail panel of a ventilation unit: it shows on/off state, fan speed, operating mode
 * and ventilation rate from a state holder, and turns taps into device actions. refreshViewAction
 * runs with the permission holder to decide which sections are visible, compute the mode count and
 * bind listeners. refreshView then fills in current values and must see the same mode count, so it
 * lights the same buttons that carry listeners. User edits call startInteraction, update the
 * widgets locally and schedule a delayed executeAction on a java.util.Timer, so several quick
 * changes collapse into one request. lastSend and lastSendVent record those sends, and refreshView
 * ignores incoming state for just under three seconds after either one so the widgets don't jump
 * back to stale values.
 */
package com.belritix.ui.airtreatment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.airtreatment.VMCActionPermHolder;
import holders.airtreatment.VMCStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.airtreatment.vmc.VMCModeEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

/**
 * Widget fields are public and unset here; both refresh methods dereference them once isViewInited
 * passes, so they must be bound by then.
 */
public abstract class VMCDetailsViewHolder extends DetailsViewHolder<VMCStateHolder, VMCActionPermHolder> {
    public Button bOn = null;
    public Button bOff = null;

    /**
     * ibFan1 and ibFan2 are the two-speed selector used when the unit reports exactly two speeds;
     * ibPlus and ibMinus step the numeric speed shown in tvConsigne.
     */
    public ImageButton ibFan1;
    public ImageButton ibFan2;
    public ImageButton ibPlus;
    public ImageButton ibPlusVentRate;
    public ImageButton ibMinus;
    public ImageButton ibMinusVentRate;
    public LinearLayout llContainerConsigne;
    public LinearLayout llContainerConsigneVentRate;
    public RelativeLayout rlContainerVentRate;
    public LinearLayout llContainerMode;
    public LinearLayout llCcontainerfan;
    public LinearLayout llCcontainerOnOff;
    public TextView tvConsigne;
    public TextView tvPercentageVentRate;
    public SeekBar sbValue;
    public View vSeparator0;
    public View vSeparator1;
    public View vSeparator2;
    /**
     * There are two sets of mode buttons: four large ones used when at most four modes are
     * enabled, and five small ones used when all five are; getModeButton picks between them by
     * modeCount.
     */
    public ImageButton ibModeBig1;
    public ImageButton ibModeBig2;
    public ImageButton ibModeBig3;
    public ImageButton ibModeBig4;

    public ImageButton ibModeSmall1;
    public ImageButton ibModeSmall2;
    public ImageButton ibModeSmall3;
    public ImageButton ibModeSmall4;
    public ImageButton ibModeSmall5;

    /**
     * Fan speed, kept between 1 and 8 by the plus and minus buttons; refreshView overwrites it
     * whenever the state holder reports a speed. It defaults to 0, so the first plus tap from an
     * unknown speed gives 1.
     */
    private int speed = 0;
    /**
     * Number of enabled modes, recomputed by refreshViewAction only when at least one mode is
     * enabled; values above 4 switch getModeButton to the small button set.
     */
    private int modeCount = 0;
    /**
     * Ventilation rate bounds taken from the permission holder; the seek bar runs from 0 to
     * value_max - value_min, so its progress is always percentage minus value_min.
     */
    public int value_min = 0;
    public int value_max = 100;
    /**
     * Ventilation rate in percent, null until the state holder or the user supplies one; the plus
     * and minus touch handlers seed it from a bound when it is null.
     */
    public Integer percentage = null;
    /**
     * Timer and task that send the ventilation rate one second after the user lets go; each new
     * release cancels the pending pair first.
     */
    private Timer incrementationTimer;
    /**
     * Time in ms of the last speed request or its scheduling; 0 means none yet, which disables the
     * refresh hold-off.
     */
    protected long lastSend = 0;
    private TimerTask incrementationTimerTask;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this holder; the press-and-hold repeat runnables run there.
     */
    private Handler incrementationHandler = new Handler();

    /**
     * True while a ventilation plus or minus button is held; the repeat runnables stop
     * rescheduling themselves once onStopTrackingTouch clears it.
     */
    private boolean touched = false;

    /**
     * Same as lastSend but for ventilation rate requests; it is set on release and again when the
     * delayed request fires.
     */
    protected long lastSendVent = 0;

    private final boolean isSmartApp;

    public VMCDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Press-and-hold repeat for the plus ventilation button: each run adds 1 up to value_max,
     * updates the label and seek bar, and reposts itself after 200 ms. Example: holding from 97
     * with a max of 100 gives 98 on touch, then 99 and 100 on the next two runs, then stops
     * because 100 is not below the max. percentage is non-null here because ACTION_DOWN sets it
     * before posting.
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
            if (touched) {
                if (percentage < value_max) {
                    percentage = Math.min(value_max, percentage + 1);
                    tvPercentageVentRate.setText(percentage + "%");
                    sbValue.setProgress(percentage - value_min);
                    incrementationHandler.postDelayed(updateIncrement, 200);
                }
            }
        }
    };

    /**
     * Mirror of updateIncrement: it steps down by 1 every 200 ms until value_min is reached or the
     * button is released.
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
            if (touched) {
                if (percentage > value_min) {
                    percentage = Math.max(value_min, percentage - 1);
                    tvPercentageVentRate.setText(percentage + "%");
                    sbValue.setProgress(percentage - value_min);
                    incrementationHandler.postDelayed(updateDecrement, 200);
                }
            }
        }
    };

    /**
     * Pushes device state into the widgets unless the view isn't ready, the user is editing, or a
     * speed or ventilation request went out less than 2990 ms ago. Example: a speed tap at t=0
     * schedules its request at t=500, which resets lastSend, so incoming updates are ignored until
     * about t=3490.
     */
    @Override
    public void refreshView(final Context context, IDeviceDescriptor deviceDescriptor, VMCStateHolder stateHolder,
            VMCActionPermHolder actionPermHolder) {

        if (!isViewInited()) {
            return;
        }

        if (isInteractionStarted) {
            return;
        }

        final long timeOfLastSend = System.currentTimeMillis() - lastSend;
        if (lastSend > 0 && timeOfLastSend < 2990) {
            return;
        }

        final long timeOfLastSendVent = System.currentTimeMillis() - lastSendVent;
        if (lastSendVent > 0 && timeOfLastSendVent < 2990) {
            return;
        }

        if (stateHolder.speed != null) {
            this.speed = stateHolder.speed;
        }
        // percentage is replaced even with null, which blanks the rate label below and leaves the
        // seek bar where it was.
        this.percentage = stateHolder.ventilation_rate;
        // When isStarted is null, neither button is selected.
        bOn.setSelected((stateHolder.isStarted != null) && stateHolder.isStarted);
        bOff.setSelected((stateHolder.isStarted != null) && !stateHolder.isStarted);

        // Outside MANUAL mode, on/off and the rate seek bar are disabled; when vmc_mode is null
        // their enabled state is left as refreshViewAction set it.
        if (stateHolder.vmc_mode != null) {
            bOn.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
            bOff.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
            sbValue.setEnabled(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
        }
        if (stateHolder.speed != null) {
            // A two-speed unit shows the fan icon pair with 1 or 2 selected; any other speed count
            // shows the number in tvConsigne.
            if (stateHolder.speedCount == 2) {
                ibFan1.setSelected(stateHolder.speed.equals(1));
                ibFan2.setSelected(stateHolder.speed.equals(2));
            } else {
                if (lastSend == 0 || timeOfLastSend >= 2990) {
                    tvConsigne.setText(stateHolder.speed + "");
                    this.speed = stateHolder.speed;
                }
            }
        }

        // Relies on refreshViewAction having set modeCount, so the same button set that carries
        // the listeners is lit.
        manageModeDisplay(stateHolder, actionPermHolder);

        if (percentage != null) {
            tvPercentageVentRate.setText(percentage + "%");
        }
        else {
            tvPercentageVentRate.setText("");
        }

        // Skipping while the seek bar is pressed keeps the thumb under the user's finger.
        if (percentage != null && !sbValue.isPressed()) {
            if (lastSendVent != 0 && timeOfLastSendVent < 2990) {
                stopInteraction();
            } else {
                sbValue.setProgress(percentage - value_min);
            }
        }
    }

    /**
     * Fills the mode buttons in a fixed order (auto, manual, eco, schedule, off), giving each
     * enabled mode the next free slot; disabled modes take no slot. Example: with only manual and
     * off enabled, manual goes in slot 0 and off in slot 1. Off is last, so indexMode is not
     * advanced after it. This order must match the listener binding in refreshViewAction.
     */
    protected void manageModeDisplay(VMCStateHolder stateHolder, VMCActionPermHolder actionPermList){
        int indexMode = 0;
        final ImageButton newbIMode = getModeButton(indexMode);
        if (newbIMode != null){
            if (actionPermList.actionModeAutoEnabled){
                newbIMode.setBackgroundResource(R.drawable.climmode_selector_auto);
                newbIMode.setVisibility(View.VISIBLE);
                newbIMode.setSelected(stateHolder.vmc_mode == VMCModeEnum.AUTO);
                indexMode++;
            }
        }
        final ImageButton newbIMode1 = getModeButton(indexMode);
        if (newbIMode1 != null){
            if (actionPermList.actionModeManualEnabled){
                newbIMode1.setBackgroundResource(R.drawable.thermo_mode_selector_manual);
                newbIMode1.setVisibility(View.VISIBLE);
                newbIMode1.setSelected(stateHolder.vmc_mode == VMCModeEnum.MANUAL);
                indexMode++;
            }
        }

        final ImageButton newbIMode2 = getModeButton(indexMode);
        if (newbIMode2 != null) {
            if (actionPermList.actionModeEcoEnabled) {
                newbIMode2.setBackgroundResource(R.drawable.thermo_x3d_selector_eco_off);
                newbIMode2.setVisibility(View.VISIBLE);
                newbIMode2.setSelected(stateHolder.vmc_mode == VMCModeEnum.ECO);
                indexMode++;
            }
        }

        final ImageButton newbIMode3 = getModeButton(indexMode);
        if(newbIMode3 != null){
            if (actionPermList.actionModeScheduleEnabled) {
                newbIMode3.setBackgroundResource(R.drawable.thermo_x3d_selector_abscence_off);
                newbIMode3.setVisibility(View.VISIBLE);
                newbIMode3.setSelected(stateHolder.vmc_mode == VMCModeEnum.SCHEDULE);
                indexMode++;
            }
        }
        final ImageButton newbIMode4 = getModeButton(indexMode);
        if (newbIMode4 != null) {
            if (actionPermList.actionModeOffEnabled){
                newbIMode4.setBackgroundResource(R.drawable.thermo_x3d_selector_power_off);
                newbIMode4.setVisibility(View.VISIBLE);
                newbIMode4.setSelected(stateHolder.vmc_mode == VMCModeEnum.OFF);
            }
        }
    }

    /**
     * Returns the button for a slot, or null when the slot is past the chosen set. Example:
     * modeCount 5 uses the small buttons, slots 0 to 4; modeCount 3 uses the large ones, and slot
     * 4 yields null.
     */
    private ImageButton getModeButton(int indexMode) {
        if (modeCount > 4){
            switch (indexMode){
                case 0:
                    return ibModeSmall1;
                case 1:
                    return ibModeSmall2;
                case 2:
                    return ibModeSmall3;
                case 3:
                    return ibModeSmall4;
                case 4:
                    return ibModeSmall5;
            }
        }
        else {
            switch (indexMode) {
                case 0:
                    return ibModeBig1;
                case 1:
                    return ibModeBig2;
                case 2:
                    return ibModeBig3;
                case 3:
                    return ibModeBig4;
            }
        }
        return null;
    }

    /**
     * Configures the panel from permissions: labels, rate bounds, which sections show, modeCount
     * and all listeners. The listeners capture this call's stateHolder and actionPermHolder and
     * keep them until the next call rebinds them.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final VMCStateHolder stateHolder,
            final VMCActionPermHolder actionPermHolder) {
        if (!isViewInited()) {
            return;
        }

        bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context));
        bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context));

        // Both bounds must be real numbers; otherwise the previous bounds (0 to 100 at first)
        // stay. The cast truncates, so 12.9 becomes 12.
        if (!Float.isNaN(actionPermHolder.min) && !Float.isNaN(actionPermHolder.max)) {
            value_min = (int) actionPermHolder.min;
            value_max = (int) actionPermHolder.max;
        }

        // Counts visible sections so that a separator line is shown only before a section that
        // follows another one.
        int separator = 0;

        // Start/Stop display
        if (actionPermHolder.actionStartEnabled && actionPermHolder.actionStopEnabled){
            llCcontainerOnOff.setVisibility(View.VISIBLE);
            separator++;
        } else {
            llCcontainerOnOff.setVisibility(View.GONE);
        }

        // Speed display
        if (actionPermHolder.actionSetSpeedEnabled) {
            // A settable speed takes precedence over the two-icon fan row, and the numeric
            // container is shown instead.
            if (separator > 0){
                vSeparator0.setVisibility(View.VISIBLE);
            }
            separator++;
            llCcontainerfan.setVisibility(View.GONE);
            llContainerConsigne.setVisibility(View.VISIBLE);
        } else {
            // Without a set-speed action, the fan row needs both the low and high speed actions;
            // with only one of them, the speed section is hidden.
            if (actionPermHolder.actionLowSpeedEnabled && actionPermHolder.actionHighSpeedEnabled) {
                if (separator > 0){
                    vSeparator0.setVisibility(View.VISIBLE);
                }
                separator++;
                llCcontainerfan.setVisibility(View.VISIBLE);
                llContainerConsigne.setVisibility(View.GONE);
            } else {
                llCcontainerfan.setVisibility(View.GONE);
                llContainerConsigne.setVisibility(View.GONE);
            }
        }

        // Mode display, if one of mode is enabled
        if (actionPermHolder.actionModeAutoEnabled || actionPermHolder.actionModeManualEnabled ||
                actionPermHolder.actionModeScheduleEnabled || actionPermHolder.actionModeOffEnabled ||
                actionPermHolder.actionModeEcoEnabled){
            if (separator > 0) {
                vSeparator1.setVisibility(View.VISIBLE);
            }
            separator++;
            llContainerMode.setVisibility(View.VISIBLE);
            // Reset before counting so that a later call with fewer modes doesn't keep an old
            // count.
            modeCount = 0;

            if (actionPermHolder.actionModeAutoEnabled) {
                modeCount++;
            }
            if (actionPermHolder.actionModeManualEnabled) {
                modeCount++;
            }
            if (actionPermHolder.actionModeScheduleEnabled) {
                modeCount++;
            }
            if (actionPermHolder.actionModeOffEnabled) {
                modeCount++;
            }
            if (actionPermHolder.actionModeEcoEnabled) {
                modeCount++;
            }
        }

        // Ventilation display
        if (actionPermHolder.actionVentilationRateEnabled) {
            if (separator > 0) {
                vSeparator2.setVisibility(View.VISIBLE);
            }
            llContainerConsigneVentRate.setVisibility(View.VISIBLE);
            rlContainerVentRate.setVisibility(View.VISIBLE);
        }


        if (actionPermHolder.actionStartEnabled) {
            bOn.setEnabled(true);
            // Marks the unit started only if its state was already known, posts a redraw to the
            // main looper, then sends START. The redraw can still be skipped by refreshView's
            // interaction and send-time checks.
            bOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stateHolder.isStarted != null) {
                        stateHolder.isStarted = true;
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.VMC_SW_START.toString(), DeviceActionEnum.START.toString(), 0, null);
                }
            });
        } else {
            bOn.setEnabled(false);
        }
        if (actionPermHolder.actionStopEnabled) {
            bOff.setEnabled(true);
            bOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (stateHolder.isStarted != null) {
                        stateHolder.isStarted = false;
                    }
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    executeAction(DevicePropertyEnum.VMC_SW_START.toString(), DeviceActionEnum.STOP.toString(), 0, null);
                }
            });
        } else {
            bOff.setEnabled(false);
        }
        // The fan icons get listeners only when both low and high speed actions are allowed,
        // matching the visibility rule above.
        if (actionPermHolder.actionLowSpeedEnabled && actionPermHolder.actionHighSpeedEnabled) {

            ibFan1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DevicePropertyEnum.VMC_SW_SPEED.toString(), DeviceActionEnum.SPEED_V0.toString(), 0, null);
                }
            });
            ibFan2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeAction(DevicePropertyEnum.VMC_SW_SPEED.toString(), DeviceActionEnum.SPEED_V2.toString(), 0, null);
                }
            });

        }
        if (actionPermHolder.actionSetSpeedEnabled) {
            ibMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    decrementSpeed();
                }
            });
            ibPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    incrementSpeed();
                }
            });
        }

        // Binds the mode listeners with the same order and slot rules as manageModeDisplay, so
        // each button's click sends the mode its icon shows.
        int indexMode = 0;
        ImageButton newbIMode = getModeButton(indexMode);
        if (newbIMode != null) {
            if (actionPermHolder.actionModeAutoEnabled) {
                newbIMode.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DevicePropertyEnum.VMC_MODE_AUTO.toString(), DeviceActionEnum.VMCMODE_AUTO.toString(), 0, null);
                    }
                });
                indexMode++;
            }
        }
        ImageButton newbIMode1 = getModeButton(indexMode);
        if (newbIMode1 != null) {
            if (actionPermHolder.actionModeManualEnabled) {
                newbIMode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DevicePropertyEnum.VMC_MODE_MANUAL.toString(), DeviceActionEnum.VMCMODE_MANUAL.toString(), 0, null);
                    }
                });
                indexMode++;
            }
        }
        ImageButton newbIMode2 = getModeButton(indexMode);
        if (newbIMode2 != null) {
            if (actionPermHolder.actionModeEcoEnabled) {
                newbIMode2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DevicePropertyEnum.VMC_MODE_ECONOMIC.toString(), DeviceActionEnum.VMCMODE_ECONOMIC.toString(), 0, null);
                    }
                });
                indexMode++;
            }
        }
        ImageButton newbIMode3 = getModeButton(indexMode);
        if (newbIMode3 != null) {
            if (actionPermHolder.actionModeScheduleEnabled) {
                newbIMode3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DevicePropertyEnum.VMC_MODE_SCHEDULE.toString(), DeviceActionEnum.VMCMODE_SCHEDULE.toString(), 0, null);
                    }
                });
                indexMode++;
            }
        }
        ImageButton newbIMode4 = getModeButton(indexMode);
        if (newbIMode4 != null) {
            if (actionPermHolder.actionModeOffEnabled) {
                newbIMode4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        executeAction(DevicePropertyEnum.VMC_MODE_OFF.toString(), DeviceActionEnum.VMCMODE_OFF.toString(), 0, null);
                    }
                });
            }
        }



        if (actionPermHolder.actionVentilationRateEnabled) {

            // The seek bar range is zero-based: bounds of 10 to 90 give a max of 80, and a rate of
            // 35 is progress 25.
            sbValue.setMax(value_max - value_min);

            // The click listener is cleared because this button is driven by touch events; onTouch
            // returns false, so the event is not consumed and the view still handles it.
            ibPlusVentRate.setOnClickListener(null);
            ibPlusVentRate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (actionPermHolder.actionVentilationRateEnabled) {
                                startInteraction();

                                // With no known rate, plus starts from value_min, so the first
                                // touch shows value_min + 1.
                                if (percentage == null){
                                    percentage = value_min;
                                }

                                if (percentage != null) {
                                    // At value_max nothing changes and no repeat is posted, but
                                    // the release still runs onStopTrackingTouch and schedules a
                                    // send.
                                    if (percentage < value_max) {
                                        percentage = Math.min(value_max, percentage + 1);
                                        tvPercentageVentRate.setText(percentage + "%");
                                        sbValue.setProgress(percentage - value_min);
                                        touched = true;
                                        incrementationHandler.postDelayed(updateIncrement, 200);
                                        break;
                                    }
                                }
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture is treated as a release, so the repeat stops and the
                        // send is still scheduled.
                        case MotionEvent.ACTION_UP:
                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

            ibMinusVentRate.setOnClickListener(null);
            ibMinusVentRate.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (actionPermHolder.actionVentilationRateEnabled) {
                                startInteraction();
                                // With no known rate, minus starts from value_max, so the first
                                // touch shows value_max - 1.
                                if (percentage == null){
                                    percentage = value_max;
                                }
                                if (percentage != null) {
                                    if (percentage > value_min) {
                                        percentage = Math.max(value_min, percentage - 1);
                                        tvPercentageVentRate.setText(percentage + "%");
                                        sbValue.setProgress(percentage - value_min);
                                        touched = true;
                                        incrementationHandler.postDelayed(updateDecrement, 200);
                                        break;
                                    }
                                }
                            }
                            break;

                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;

                        default:
                            break;
                    }
                    return false;
                }
            });

            sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Qualified with the outer class because the listener's own
                    // onStopTrackingTouch(SeekBar) has the same name.
                    VMCDetailsViewHolder.this.onStopTrackingTouch(stateHolder, actionPermHolder);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    startInteraction();
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Calls to setProgress from refreshView and the repeat runnables arrive with
                    // fromUser false and are ignored, so only drags rewrite percentage here.
                    if (!fromUser) {
                        return;
                    }
                    percentage = progress + value_min;
                    tvPercentageVentRate.setText(percentage + "%");
                }
            });
        }
    }

    /**
     * Stops at 8; each accepted step schedules a request through sendSpeed.
     */
    public void incrementSpeed() {
        if (speed >= 8) {
            return;
        }
        speed++;
        sendSpeed();
    }

    /**
     * Stops at 1; a speed of 0 left from the default is never decreased.
     */
    public void decrementSpeed() {
        if (speed <= 1) {
            return;
        }
        speed--;
        sendSpeed();
    }

    /**
     * Pending speed request; only the newest one is kept.
     */
    private Timer requestTimer;
    private TimerTask requestTimerTask;

    /**
     * Debounces speed requests by 500 ms: each call cancels the pending task, shows the new value
     * and schedules a fresh one, so taps from 3 to 6 within half a second send only 6. The speed
     * is copied into a final local at scheduling time, and the task runs on the Timer's own thread
     * rather than the UI thread. Being synchronized on the holder serialises it with
     * onStopTrackingTouch.
     */
    public synchronized void sendSpeed() {

        startInteraction();

        if (requestTimer != null) {
            requestTimer.cancel();
        }
        if (requestTimerTask != null) {
            requestTimerTask.cancel();
        }
        lastSend = System.currentTimeMillis();
        final int speed = this.speed;
        tvConsigne.setText(speed + "");
        requestTimer = new Timer();
        requestTimerTask = new TimerTask() {

            @Override
            public void run() {

                // Refreshing lastSend at send time restarts refreshView's 2990 ms hold-off from
                // the actual request.
                lastSend = System.currentTimeMillis();

                // Sends the speed as a single named argument inside the XML Args envelope.
                executeAction(DevicePropertyEnum.VMC_VA_CURRENTSPEED.toString(), DeviceActionEnum.SPEED.toString(), 0, "<Args><Arg><name>"
                        + PropertyValueEnum.CURRENT_FAN_SPEED.toString() + "</name><value>" + speed + "</value></Arg></Args>");

                stopInteraction();
            }
        };
        requestTimer.schedule(requestTimerTask, 500);
    }

    /**
     * Ends a ventilation edit: it clears the hold flag, removes pending repeats, cancels any
     * pending send, stamps lastSendVent and schedules the rate request for 1000 ms later.
     * Releasing again within that second replaces the request, so only the last value goes out.
     */
    private synchronized void onStopTrackingTouch(final VMCStateHolder stateholder, final VMCActionPermHolder actionPermHolder) {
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
        // Stamped at release as well as at send, so refreshView ignores incoming state for 2990 ms
        // from the release and not only from the request.
        lastSendVent = System.currentTimeMillis();

        stopInteraction();

        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {

                lastSendVent = System.currentTimeMillis();

                // percentage is read when the task runs rather than when it was scheduled, so the
                // value sent is the one held one second after release.
                if (actionPermHolder.actionVentilationRateEnabled) {

                    executeAction(DevicePropertyEnum.VMC_VA_VENTILATION_RATE.toString(), DeviceActionEnum.VALUE.toString(), 0, "<Args><Arg><name>"
                            + PropertyValueEnum.RATE.toString() + "</name><value>" + percentage + "</value></Arg></Args>");
                }
            }

        };

        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }
}
