/*
 * Drives a hygrostat's details panel, with on/off buttons and a humidity set point edited by plus
 * and minus buttons or a seek bar, shown only when the device allows value changes. Edits change
 * percentage locally and mark an interaction so refreshView leaves the controls alone. Releasing
 * any control schedules the set point to be sent one second later on a Timer thread. lastSend
 * stamps each release and send, and refreshView ignores device reports for just under three
 * seconds afterwards so a stale report cannot undo the user's value.
 */
package com.belritix.ui.airtreatment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.airtreatment.HygrostatActionPermHolder;
import holders.airtreatment.HygrostatStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;

public abstract class HygrostatDetailsViewHolder extends DetailsViewHolder<HygrostatStateHolder, HygrostatActionPermHolder> {

    public View vSeparator0;
    public Button bOn;
    public Button bOff;
    public ViewGroup llOnOffContainer;
    public ViewGroup llContainerConsigne;
    public TextView tvPercentage;

    public ViewGroup rlContainerConsigneBar;
    public ImageButton ibPlus;
    public SeekBar sbValue;
    public ImageButton ibMinus;

    private final boolean isSmartApp;

    /**
     * Time in milliseconds of the last release or send; zero until the first one.
     */
    protected long lastSend = 0;

    public HygrostatDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Current set point in percent, null until the device reports one; shared by the text, the
     * plus and minus buttons, the seek bar and the send task.
     */
    public Integer percentage = null;
    public String percentage_unity = "%";

    @Override
    public void refreshView(
            final Context context,
            final IDeviceDescriptor device,
            final HygrostatStateHolder stateHolder,
            final HygrostatActionPermHolder actionPermHolder) {

        if (!isViewInited()) return;
        if (isInteractionStarted) return;

        // Within 2990 ms of the last release or send, the whole refresh is skipped and the user's
        // values stay on screen. Example: a send at t=10000 blocks refreshes until t=12990.
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) return;
        percentage = stateHolder.consigne;
        // ON shows selected when locked or on, and OFF when unlocked or off; with isLocked null
        // and isOn true only ON is selected, and with both null neither is.
        bOn.setSelected((stateHolder.isLocked != null && stateHolder.isLocked) ||
                (stateHolder.isOn != null && stateHolder.isOn));
        bOff.setSelected((stateHolder.isLocked != null && !stateHolder.isLocked) ||
                (stateHolder.isOn != null && !stateHolder.isOn));

        if (percentage != null) {
            // Example: 45 with "%" shows "45%", and with a null unit it shows "45".
            tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
        } else {
            tvPercentage.setText("");
        }

        // The bar is not moved while the user is holding it, so a report during a drag cannot make
        // the thumb jump.
        if (percentage != null && !sbValue.isPressed()) {
            if (lastSend != 0 && System.currentTimeMillis() - lastSend < 2990) {
                stopInteraction();
            } else {
                sbValue.setProgress(percentage);
            }
        }
    }

    @Override
    public void refreshViewAction(
            final Context context,
            final IDeviceDescriptor device,
            final HygrostatStateHolder stateHolder,
            final HygrostatActionPermHolder actionPermHolder) {

        if (!isViewInited()) return;

        bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context).toUpperCase());
        bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context).toUpperCase());

        // Both on and off actions are required here, with no toggle fallback; if either is
        // missing, both buttons are disabled.
        if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled)) {
            bOn.setEnabled(true);
            bOff.setEnabled(true);

            bOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String property = null, action = null;
                    if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled)) {
                        // The posted refresh shows this local change unless it lands inside the
                        // window after a set point send, where refreshView returns early.
                        if (stateHolder.isOn != null) stateHolder.isOn = true;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.ON.toString();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    if (action != null) executeAction(property, action, 0, null);
                }
            });

            bOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String property = null, action = null;
                    if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled)) {
                        if (stateHolder.isOn != null) stateHolder.isOn = false;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.OFF.toString();
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });
                    if (action != null) executeAction(property, action, 0, null);
                }
            });

        } else {
            bOn.setEnabled(false);
            bOff.setEnabled(false);
        }


        // When value changes are not allowed, the set point area is hidden and this branch
        // attaches no listeners.
        if (actionPermHolder.actionValueEnabled) {
            vSeparator0.setVisibility(View.VISIBLE);
            llContainerConsigne.setVisibility(View.VISIBLE);
            rlContainerConsigneBar.setVisibility(View.VISIBLE);

            // Clearing the click listener leaves the touch listener as the only handler, and it
            // sees the down, up and cancel events that press-and-hold needs.
            ibPlus.setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (actionPermHolder.actionValueEnabled) {
                                startInteraction();
                                // The first step is applied at once on press. Example: holding
                                // from 97 gives 98 at once, 99 after 200 ms and 100 after 400 ms,
                                // then stops; at 100 a press changes nothing and schedules no
                                // repeat.
                                if (percentage != null && percentage < 100) {
                                    percentage = Math.min(100, percentage + 1);
                                    tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateIncrement, 200);
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Release or cancel ends the hold and schedules the send, even when
                            // the press changed nothing.
                            onStopTrackingTouch(stateHolder, actionPermHolder);
                            break;
                    }
                    // Returning false also lets the button run its own touch handling.
                    return false;
                }
            });

            ibMinus.setVisibility(View.VISIBLE);
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (actionPermHolder.actionValueEnabled) {
                                startInteraction();
                                // Mirror of the plus button, bounded below at 0.
                                if (percentage != null && percentage > 0) {
                                    percentage = Math.max(0, percentage - 1);
                                    tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                                    touched = true;
                                    incrementationHandler.postDelayed(updateDecrement, 200);
                                }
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

            sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Ignores setProgress calls from refreshView, which would otherwise overwrite
                    // the edited value. A drag sets the value even before the device has reported one.
                    if (!fromUser) return;
                    percentage = progress;
                    tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Marks an interaction so refreshView does not move the bar or the text during
                    // a drag.
                    startInteraction();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Delegates to the outer method so a drag release takes the same send path as
                    // the buttons.
                    HygrostatDetailsViewHolder.this.onStopTrackingTouch(stateHolder, actionPermHolder);
                }
            });

        } else {
            vSeparator0.setVisibility(View.GONE);
            llContainerConsigne.setVisibility(View.GONE);
            rlContainerConsigneBar.setVisibility(View.GONE);
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this holder, and the repeat runnables run there.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True while plus or minus is held; the repeat runnables stop rescheduling once it is cleared.
     */
    private boolean touched = false;
    private Runnable updateIncrement = new Runnable() {
        public void run() {
            // Each repeat step cancels a send still pending from an earlier release, so a quick
            // release and re-press sends only the final value.
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();
            if (touched && percentage < 100) {
                percentage = Math.min(100, percentage + 1);
                tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };

    private Runnable updateDecrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) incrementationTimer.cancel();
            if (incrementationTimerTask != null) incrementationTimerTask.cancel();
            if (touched && percentage > 0) {
                percentage = Math.max(0, percentage - 1);
                tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };

    /**
     * Ends a press or drag. It stops the repeat loop and drops any pending send, so rapid releases
     * send only once. It then stamps lastSend to hold off device refreshes, clears the interaction
     * flag and schedules the send.
     */
    private synchronized void onStopTrackingTouch(final HygrostatStateHolder stateHolder, final HygrostatActionPermHolder actionPermHolder) {
        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        if (incrementationTimer != null) incrementationTimer.cancel();
        if (incrementationTimerTask != null) incrementationTimerTask.cancel();
        lastSend = System.currentTimeMillis();
        stopInteraction();

        // Sends the set point one second after the user lets go
        incrementationTimer = new Timer();
        // Runs on the Timer's own background thread, not the UI thread. percentage is read only
        // when the task fires, so any edit made within that second is the value sent. lastSend is
        // stamped again here, restarting the 2990 ms window from the send.
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                lastSend = System.currentTimeMillis();
                if (actionPermHolder.actionValueEnabled) {
                    executeAction(
                            DevicePropertyEnum.HYGROSTAT_VA_CONSIGNE.toString(),
                            DeviceActionEnum.VALUE.toString(), 0,
                            "<Args><Arg><name>" + PropertyValueEnum.VALUE.toString() +
                                    "</name><value>" + percentage +
                                    "</value></Arg></Args>");
                }
            }
        };
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Timer and task for the pending send, replaced on each release and cancelled by the next
     * release or repeat step.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
}
