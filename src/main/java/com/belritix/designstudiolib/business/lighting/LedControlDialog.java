/*
 * Shows a control panel for one LED device, looked up by the key passed in the fragment arguments,
 * with power on/off buttons, a brightness slider, cold and warm white sliders and an RGB colour
 * picker bar. When the view is built it asks LEDActionPermHolder which actions the device allows
 * and LightingStateHolder for its current values, then shows, hides, enables and wires the
 * controls to match. The fragment registers itself as an Observer on the device's StateDescriptor
 * objects, and each notification reloads state and permissions on the main thread before
 * refreshing the views. Slider moves are throttled to one request per 500 ms per slider, with a
 * deferred retry and a forced send on release. Incoming state does not overwrite a slider for
 * about 3 s after a send. onDismiss removes the observers.
 */
package com.belritix.designstudiolib.business.lighting;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.designstudiolib.R;
import com.belritix.helpers.DimensionHelper;

import core.LocaleManager;

import data.device.DeviceData;

import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.IDeviceDescriptor;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;
import net.gartania.coreservices.request.ExecuteOneActionRequest.ExecuteOneActionArgs;

/**
 * Works as a DialogFragment, but getDialog() can return null when it is embedded, and several
 * methods branch on that.
 */
public class LedControlDialog extends DialogFragment implements Observer {

    /**
     * View references filled in onCreateView; refreshUI and refreshUIControls assume they are
     * already set.
     */
    private Button on = null;
    private Button off = null;
    private SeekBar sbValueDimmer;
    private SeekBar sbValueCold;
    private SeekBar sbValueWarm;
    private RelativeLayout rlContainerDimmer;
    private RelativeLayout rlContainerWhite;
    private RelativeLayout rlColorPicker;
    private TextView tvControlGroupLabel;
    private TextView tvTitleDimmer;
    private TextView tvTitleCold;
    private TextView tvTitle;
    private ImageView ivBack;

    /**
     * Read from the "DEVICE_KEY" argument; device stays null if DeviceData has no entry for that
     * key, and refreshUI, refreshUIControls, the click handlers, colorPicked and sendBrightness
     * return early in that case.
     */
    private String device_key;
    private IDeviceDescriptor device;

    /**
     * Time in milliseconds of the last request for each slider; 0 means nothing has been sent yet,
     * which both the 500 ms throttle and the 2990 ms hold-back in refreshUI treat as "no recent
     * send".
     */
    protected long lastSendDimmer = 0L;
    protected long lastSendCold = 0L;
    protected long lastSendWarm = 0L;
    /**
     * One Timer/TimerTask pair per slider holds a pending deferred send; both are cancelled before
     * a new pair is created, so each slider has at most one retry pending.
     */
    private Timer sendLaterTimerDimmer;
    private TimerTask sendLaterTimerTaskDimmer;
    private Timer sendLaterTimerCold;
    private TimerTask sendLaterTimerTaskCold;
    private Timer sendLaterTimerWarm;
    private TimerTask sendLaterTimerTaskWarm;
    /**
     * Pending delayed refresh scheduled by refreshUILater; replaced on every call so only the
     * latest one fires.
     */
    private Timer refreshUILaterTimer;
    private TimerTask refreshUILaterTimerTask;

    /**
     * Notified from onDismiss after the dialog closes.
     */
    private OnDismissListener listener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    /**
     * Flags for which device actions are allowed; filled by authorizationManagement and read to
     * show, hide and enable controls.
     */
    LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();
    /**
     * Holds the displayed values (percentage, whiteCold, whiteWarm, red, green, blue, isOn); its
     * filter list, checked in onCreateView and onDismiss, decides which device states this
     * fragment observes.
     */
    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[]{
            DeviceStateEnum.LIGHT,
            DeviceStateEnum.SOCKET,
            DeviceStateEnum.LED,
            DeviceStateEnum.POSITION_PERCENTAGE,
            DeviceStateEnum.VALUE_LED_RED,
            DeviceStateEnum.VALUE_LED_GREEN,
            DeviceStateEnum.VALUE_LED_BLUE,
            DeviceStateEnum.VALUE_LED_RGB,
            DeviceStateEnum.DIMMING_LED_RED,
            DeviceStateEnum.DIMMING_LED_GREEN,
            DeviceStateEnum.DIMMING_LED_BLUE,
            DeviceStateEnum.COLOR_RGB,
            DeviceStateEnum.BRIGHTNESS,
            DeviceStateEnum.VALUE_LED_COLD_WHITE,
            DeviceStateEnum.VALUE_LED_WARM_WHITE
    });

    /**
     * Stores the key in the arguments Bundle rather than a field, so the framework keeps it when
     * it recreates the fragment; onCreateView reads it back.
     */
    public static LedControlDialog newInstance(String deviceKey) {
        LedControlDialog dialog = new LedControlDialog();
        Bundle args = new Bundle();
        args.putString("DEVICE_KEY", deviceKey);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * The no-title dialog style is only applied on Honeycomb and later; older devices keep the
     * default style.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Belritix_Dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Requesting FEATURE_NO_TITLE here happens before any content is set on the window, which
        // requestFeature requires.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title and outside-touch settings only make sense when the fragment is shown as a
        // dialog.
        if (getDialog() != null) {
            getDialog().setTitle("");
            getDialog().setCanceledOnTouchOutside(true);
        }

        // Looked up on every view creation, so a recreated view picks up the current device object
        // from DeviceData.
        device_key = getArguments().getString("DEVICE_KEY");
        device = DeviceData.getInstance().getDevices().get(device_key);

        View rootView = inflater.inflate(R.layout.led_control_dialog_fragment, container, false);

        // Embedded without a dialog window, the layout needs its own background colour.
        if (getDialog() == null)
            rootView.setBackgroundResource(R.color.belritix_dialog_background);

        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        ivBack = (ImageView) rootView.findViewById(R.id.ivBack);

        tvControlGroupLabel = (TextView) rootView.findViewById(R.id.tvControlGroupLabel);

        on = (Button) rootView.findViewById(R.id.led_powerOn);
        off = (Button) rootView.findViewById(R.id.led_powerOff);

        // Button captions come from LocaleManager and are shown upper-cased.
        on.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", inflater.getContext()).toUpperCase());
        off.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", inflater.getContext()).toUpperCase());

        rlContainerDimmer = (RelativeLayout) rootView.findViewById(R.id.container_led_dimmer);
        tvTitleDimmer = (TextView) rootView.findViewById(R.id.tvTitleDimmer);
        sbValueDimmer = (SeekBar) rootView.findViewById(R.id.sbValue);
        rlContainerWhite = (RelativeLayout) rootView.findViewById(R.id.container_led_white);
        tvTitleCold = (TextView) rootView.findViewById(R.id.tvTitleCold);
        sbValueCold = (SeekBar) rootView.findViewById(R.id.sbValueCold);
        sbValueWarm = (SeekBar) rootView.findViewById(R.id.sbValueWarm);

        rlColorPicker = (RelativeLayout) rootView.findViewById(R.id.rlColorPicker);

        // Called while the user drags across the picker; it only updates the local colour and
        // sends no request.
        final ColorPickerBarView.OnColorChangedListener colorChangeListener = new ColorPickerBarView.OnColorChangedListener() {

            @Override
            public void colorChanged(int color) {
                stateHolder.red = Color.red(color);
                stateHolder.green = Color.green(color);
                stateHolder.blue = Color.blue(color);
                stateHolder.generateLEDColor();
            }
        };

        // Called when a colour is picked; it splits the colour into channels, e.g. 0xFFFF8000
        // gives red 255, green 128, blue 0, and sends them to the device.
        final OnPickingColorListener pickingColorListener = new OnPickingColorListener() {
            @Override
            public void colorPicked(int color) {

                if (device == null){
                    return;
                }

                stateHolder.red = Color.red(color);
                stateHolder.green = Color.green(color);
                stateHolder.blue = Color.blue(color);
                stateHolder.generateLEDColor();

                // One combined RGB action when allowed; otherwise three separate channel actions,
                // but only if all three channel actions are allowed, else nothing is sent although
                // local state has already changed.
                if (actionPermHolder.actionValueRGBEnabled) {
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_VA_RGB.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.RED.toString() + "</name><value>" + Integer.toString(stateHolder.red) + "</value></Arg><Arg><name>" + PropertyValueEnum.GREEN.toString() + "</name><value>" + Integer.toString(stateHolder.green) + "</value></Arg><Arg><name>" + PropertyValueEnum.BLUE.toString() + "</name><value>" + Integer.toString(stateHolder.blue) + "</value></Arg></Args>"));
                }
                else if (actionPermHolder.actionValueREnabled && actionPermHolder.actionValueGEnabled && actionPermHolder.actionValueBEnabled) {
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_VA_R.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(stateHolder.red) + "</value></Arg></Args>"));
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_VA_G.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(stateHolder.green) + "</value></Arg></Args>"));
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_VA_B.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString() + "</name><value>" + Integer.toString(stateHolder.blue) + "</value></Arg></Args>"));
                }
            }
        };

        // getWidth() is 0 until the container has been laid out, and the picker bar needs its
        // pixel width and a height of 140 dp converted to pixels at construction.
        int width = rlColorPicker.getWidth();
        if (width > 0) {
            final ColorPickerBarView colorPickerView = new ColorPickerBarView(inflater.getContext(), colorChangeListener, pickingColorListener, Color.RED, width, DimensionHelper.convertOneDpToPixel(140, inflater.getContext()));
            rlColorPicker.addView(colorPickerView);
        } else {
            // Width is not known yet: wait for the first layout pass before adding the picker
            final ViewTreeObserver observer = rlColorPicker.getViewTreeObserver();
            if (observer.isAlive()) {
                // The listener removes itself once it sees a non-zero width, so the picker bar is
                // added only once.
                observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @SuppressWarnings("deprecation")
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Layout passes that still report zero width are ignored and the listener
                        // stays registered for the next one.
                        if (rlColorPicker.getWidth() == 0){
                            return;
                        }
                        final ViewTreeObserver observer = rlColorPicker.getViewTreeObserver();
                        // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases
                        // need the deprecated removeGlobalOnLayoutListener.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                            observer.removeOnGlobalLayoutListener(this);
                        } else {
                            observer.removeGlobalOnLayoutListener(this);
                        }
                        if (observer.isAlive()) {
                            final ColorPickerBarView colorPickerView = new ColorPickerBarView(inflater.getContext(), colorChangeListener, pickingColorListener, Color.RED, rlColorPicker.getWidth(), DimensionHelper.convertOneDpToPixel(140, inflater.getContext()));
                            rlColorPicker.addView(colorPickerView);
                        }
                    }
                });
            }
        }

        tvTitle.setText(LocaleManager.getLocalizedString("{CLSID-LBL-LED}", inflater.getContext()));
        ivBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Permissions are loaded before state, and both before the refresh calls, because
        // refreshUI and refreshUIControls read the flags and values these calls fill in.
        actionPermHolder.authorizationManagement(device);

        stateHolder.stateManagement(device);

        refreshUI();
        refreshUIControls();
        // Registers for change notifications on the device states; entries with a null value are
        // skipped.
        if (device != null && device.getStates() != null) {
            for (Map.Entry entry : device.getStates().entrySet()) {
                if (entry.getValue() == null){
                    continue;
                }
                // indexOf returning -1 means the state's clsid is not in the filter list, so it is
                // not observed; if the holder or its filter list is null, every non-null state is
                // observed.
                if (stateHolder != null && stateHolder.getFilterStateList() != null && stateHolder.getFilterStateList().indexOf(((StateDescriptor) entry.getValue()).getState_clsid()) == -1) {
                    continue;
                }
                ((StateDescriptor) entry.getValue()).addObserver(this);
            }
        }

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (getDialog() == null) {
            return;
        }
    }

    /**
     * Unregisters from the same set of states chosen in onCreateView, using the same null and
     * filter checks, so the fragment no longer receives updates after it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null){
            listener.onDismiss();
        }
        if (device != null && device.getStates() != null) {
            for (Map.Entry entry : device.getStates().entrySet()) {
                if (entry.getValue() == null){
                    continue;
                }
                if (stateHolder != null && stateHolder.getFilterStateList() != null && stateHolder.getFilterStateList().indexOf(((StateDescriptor)entry.getValue()).getState_clsid()) == -1) {
                    continue;
                }
                ((StateDescriptor) entry.getValue()).deleteObserver(this);
            }
        }
    }

    /**
     * Syncs labels, container visibility and slider positions with the permission flags and
     * current state; it is called from the slider listeners and from update.
     */
    private void refreshUI() {

        if (device == null || getActivity() == null) {
            return;
        }

        // Group label
        tvControlGroupLabel.setText(device.getLabel());

        // Dimmer value
        if (actionPermHolder.actionDimmerEnabled) {
            // The brightness caption is localized and upper-cased each time the container is
            // shown.
            rlContainerDimmer.setVisibility(View.VISIBLE);

            tvTitleDimmer.setText(LocaleManager.getLocalizedString("{CLSID-LBL-BRIGHTNESS}").toUpperCase());
        } else {
            rlContainerDimmer.setVisibility(View.GONE);
        }

        // A slider under the user's finger is never moved from state, so it does not jump while
        // dragging.
        if (stateHolder.percentage != null && !sbValueDimmer.isPressed()) {
            // A recent send holds incoming state back: sent at t=10000, state arriving at t=11000
            // is 1000 ms later, below 2990, so refreshUILater retries at t=14000, when 4000 ≥ 2990
            // lets the value through.
            if (lastSendDimmer == 0L || System.currentTimeMillis() - lastSendDimmer >= 2990L) {
                sbValueDimmer.setProgress((int)stateHolder.percentage);
            } else {
                refreshUILater();
            }
        }

        // White value
        if (actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled) {
            rlContainerWhite.setVisibility(View.VISIBLE);

            tvTitleCold.setText(LocaleManager.getLocalizedString("{CLSID-LBL-WHITE}").toUpperCase());

            if (actionPermHolder.actionValueCWEnabled && actionPermHolder.actionValueWWEnabled) {
                sbValueCold.setVisibility(View.VISIBLE);
                sbValueWarm.setVisibility(View.VISIBLE);
            }
            else if (actionPermHolder.actionValueCWEnabled) {
                sbValueCold.setVisibility(View.VISIBLE);
                sbValueWarm.setVisibility(View.GONE);
            }
            else if (actionPermHolder.actionValueWWEnabled) {
                sbValueCold.setVisibility(View.GONE);
                sbValueWarm.setVisibility(View.VISIBLE);
            }
        } else {
            rlContainerWhite.setVisibility(View.GONE);
        }

        // Cold and warm sliders follow the same finger and hold-back rules as the brightness
        // slider, each with its own send timestamp.
        if (stateHolder.whiteCold != null && !sbValueCold.isPressed()) {
            if (lastSendCold == 0L || System.currentTimeMillis() - lastSendCold >= 2990L) {
                sbValueCold.setProgress((int)stateHolder.whiteCold);
            } else {
                refreshUILater();
            }
        }

        if (stateHolder.whiteWarm != null && !sbValueWarm.isPressed()) {
            if (lastSendWarm == 0L || System.currentTimeMillis() - lastSendWarm >= 2990L) {
                sbValueWarm.setProgress((int)stateHolder.whiteWarm);
            } else {
                refreshUILater();
            }
        }
    }

    /**
     * Cancels any earlier pending refresh and schedules update(null, null) 3000 ms later on a new
     * Timer thread; update moves the work to the main thread.
     */
    protected void refreshUILater() {
        if (refreshUILaterTimer != null) {
            refreshUILaterTimer.cancel();
        }
        if (refreshUILaterTimerTask != null) {
            refreshUILaterTimerTask.cancel();
        }
        refreshUILaterTimer = new Timer();
        refreshUILaterTimerTask = new TimerTask() {

            @Override
            public void run() {
                LedControlDialog.this.update(null, null);
            }
        };
        refreshUILaterTimer.schedule(refreshUILaterTimerTask, 3000);
    }

    /**
     * Enables each control and attaches its listener only when the matching action is allowed;
     * update calls it again when authorizationManagement returns true.
     */
    private void refreshUIControls() {
        if (device == null || getActivity() == null) {
            return;
        }
        // Toggle Power
        if (actionPermHolder.actionOnEnabled) {
            on.setEnabled(true);
            on.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (device == null || getActivity() == null) {
                        return;
                    }
                    // isOn is only changed when it already holds a value; it is set right away,
                    // before the device confirms.
                    if (stateHolder.isOn != null) {
                        stateHolder.isOn = true;
                    }
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_SW.toString(),
                            DeviceActionEnum.ON.toString()));
                }
            });
        } else {
            on.setEnabled(false);
        }

        if (actionPermHolder.actionOffEnabled) {
            off.setEnabled(true);
            off.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    if (device == null || getActivity() == null) {
                        return;
                    }
                    if (stateHolder.isOn != null) {
                        stateHolder.isOn = false;
                    }
                    ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                            DevicePropertyEnum.LEDRGB_SW.toString(),
                            DeviceActionEnum.OFF.toString()));
                }
            });
        } else {
            off.setEnabled(false);
        }

        if (actionPermHolder.actionDimmerEnabled) {
            sbValueDimmer.setEnabled(true);
            sbValueDimmer.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Releasing the slider cancels any pending retry and forces the final
                    // position, so the last value is sent even inside the 500 ms window.
                    if (sendLaterTimerDimmer != null) {
                        sendLaterTimerDimmer.cancel();
                    }
                    if (sendLaterTimerTaskDimmer != null) {
                        sendLaterTimerTaskDimmer.cancel();
                    }
                    sendBrightness(seekBar.getProgress(), true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, final int finalProgress, boolean fromUser) {
                    // Progress set by code (for example setProgress in refreshUI) is ignored, so
                    // applying device state does not echo a request back.
                    if (!fromUser) {
                        return;
                    }
                    if (sendLaterTimerDimmer != null) {
                        sendLaterTimerDimmer.cancel();
                    }
                    if (sendLaterTimerTaskDimmer != null) {
                        sendLaterTimerTaskDimmer.cancel();
                    }

                    // The local percentage is changed only if it was already known, then the
                    // colour is regenerated and the views refreshed.
                    if (stateHolder.percentage != null) {
                        stateHolder.percentage = finalProgress;
                        stateHolder.generateLEDColor();
                        refreshUI();
                    }

                    // A throttled send schedules a retry 510 ms later, just past the 500 ms
                    // window: sent at t=0, moved at t=200, skipped, retried at t=710 and sent; any
                    // later move cancels that retry, so only the newest value is retried.
                    if (!sendBrightness(finalProgress)) {
                        sendLaterTimerDimmer = new Timer();
                        sendLaterTimerTaskDimmer = new TimerTask() {
                            @Override
                            public void run() {
                                sendBrightness(finalProgress);
                            }
                        };
                        sendLaterTimerDimmer.schedule(sendLaterTimerTaskDimmer, 510);
                    }
                }
            });
        } else {
            sbValueDimmer.setEnabled(false);
        }


        if (actionPermHolder.actionValueCWEnabled) {
            sbValueCold.setEnabled(true);
            sbValueCold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Same release handling as the brightness slider: the pending retry is dropped
                    // and the final cold-white value is forced.
                    if (sendLaterTimerCold != null) {
                        sendLaterTimerCold.cancel();
                    }
                    if (sendLaterTimerTaskCold != null) {
                        sendLaterTimerTaskCold.cancel();
                    }
                    sendColdWhite(seekBar.getProgress(), true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, final int finalProgress, boolean fromUser) {
                    // Programmatic progress changes are ignored here as well.
                    if (!fromUser) {
                        return;
                    }
                    if (sendLaterTimerCold != null) {
                        sendLaterTimerCold.cancel();
                    }
                    if (sendLaterTimerTaskCold != null) {
                        sendLaterTimerTaskCold.cancel();
                    }

                    // The local cold value changes only if it was already known, but refreshUI
                    // runs either way.
                    if (stateHolder.whiteCold != null) {
                        stateHolder.whiteCold = finalProgress;
                    }
                    refreshUI();

                    // Same 500 ms throttle with a 510 ms retry as the brightness slider, using the
                    // cold-white timer pair.
                    if (!sendColdWhite(finalProgress)) {
                        sendLaterTimerCold = new Timer();
                        sendLaterTimerTaskCold = new TimerTask() {
                            @Override
                            public void run() {
                                sendColdWhite(finalProgress);
                            }
                        };
                        sendLaterTimerCold.schedule(sendLaterTimerTaskCold, 510);
                    }
                }
            });
        } else {
            sbValueCold.setEnabled(false);
        }


        if (actionPermHolder.actionValueWWEnabled) {
            sbValueWarm.setEnabled(true);
            sbValueWarm.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    // Same release handling for the warm-white slider.
                    if (sendLaterTimerWarm != null) {
                        sendLaterTimerWarm.cancel();
                    }
                    if (sendLaterTimerTaskWarm != null) {
                        sendLaterTimerTaskWarm.cancel();
                    }
                    sendWarmWhite(seekBar.getProgress(), true);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, final int finalProgress, boolean fromUser) {
                    if (!fromUser) {
                        return;
                    }
                    if (sendLaterTimerWarm != null) {
                        sendLaterTimerWarm.cancel();
                    }
                    if (sendLaterTimerTaskWarm != null) {
                        sendLaterTimerTaskWarm.cancel();
                    }

                    // The local warm value changes only if it was already known; refreshUI runs
                    // either way.
                    if (stateHolder.whiteWarm != null) {
                        stateHolder.whiteWarm = finalProgress;
                    }
                    refreshUI();

                    // Throttled warm-white sends are retried after 510 ms with the warm-white
                    // timer pair.
                    if (!sendWarmWhite(finalProgress)) {
                        sendLaterTimerWarm = new Timer();
                        sendLaterTimerTaskWarm = new TimerTask() {
                            @Override
                            public void run() {
                                sendWarmWhite(finalProgress);
                            }
                        };
                        sendLaterTimerWarm.schedule(sendLaterTimerTaskWarm, 510);
                    }
                }
            });
        } else {
            sbValueWarm.setEnabled(false);
        }
    }

    /**
     * Unforced form used while dragging and by the deferred retry.
     */
    private boolean sendBrightness(int brightness) {
        return sendBrightness(brightness, false);
    }

    // Sends at most once every 500 ms unless forced; returns false when the send was skipped
    private synchronized boolean sendBrightness(int brightness, boolean force) {
        // Callers are the main thread and Timer threads, so the method is synchronized to keep the
        // read and update of lastSendDimmer together.
        if (!force && lastSendDimmer != 0L && System.currentTimeMillis()
                - lastSendDimmer < 500L) {
            return false;
        }
        // A null device also returns false, which the slider listener handles like a throttled
        // send and schedules a retry.
        if (device == null) {
            return false;
        }
        // The timestamp is taken before the request, so both the throttle and refreshUI's 2990 ms
        // hold-back count from the moment of sending.
        lastSendDimmer = System.currentTimeMillis();
        // Sends the slider position as the PERCENTAGE argument of a VALUE action on the position
        // property.
        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                DevicePropertyEnum.LEDRGB_VA_POS.toString(),
                DeviceActionEnum.VALUE.toString(),
                "<Args><Arg><name>" + PropertyValueEnum.PERCENTAGE.toString()
                + "</name><value>" + brightness + "</value></Arg></Args>"));
        return true;
    }

    /**
     * Unforced form used while dragging and by the deferred retry.
     */
    private boolean sendColdWhite (int color) {
        return sendColdWhite(color, false);
    }

    /**
     * Same throttle and locking as sendBrightness, using lastSendCold, and sends the value as the
     * COLOR argument of the cold-white property.
     */
    private synchronized boolean sendColdWhite(int color, boolean force) {
        if (!force && lastSendCold != 0L && System.currentTimeMillis()
                - lastSendCold < 500L) {
            return false;
        }
        lastSendCold = System.currentTimeMillis();

        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                DevicePropertyEnum.LEDRGB_VA_CW.toString(),
                DeviceActionEnum.VALUE.toString(),
                "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString()
                + "</name><value>" + color + "</value></Arg></Args>"));
        return true;
    }

    /**
     * Unforced form used while dragging and by the deferred retry.
     */
    private boolean sendWarmWhite (int color) {
        return sendWarmWhite(color, false);
    }

    /**
     * Same throttle and locking, using lastSendWarm, and sends the value as the COLOR argument of
     * the warm-white property.
     */
    private synchronized boolean sendWarmWhite(int color, boolean force) {
        if (!force && lastSendWarm != 0L && System.currentTimeMillis()
                - lastSendWarm < 500L) {
            return false;
        }
        lastSendWarm = System.currentTimeMillis();

        ExecuteOneActionRequest.executeAsync(new ExecuteOneActionArgs(device.getDevice_key(),
                DevicePropertyEnum.LEDRGB_VA_WW.toString(),
                DeviceActionEnum.VALUE.toString(),
                "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString()
                        + "</name><value>" + color + "</value></Arg></Args>"));
        return true;
    }

    /**
     * Observer callback, also called with nulls by refreshUILater; both arguments are ignored and
     * the whole device state and permissions are re-read. A null activity means the fragment is
     * detached, so nothing is touched.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (getActivity() == null){
            return;
        }
        // Views may only be changed on the main thread; calls from state notifications or Timer
        // threads are posted to it through a main-looper Handler, and main-thread calls run
        // directly.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            stateHolder.stateManagement(device);
            if (actionPermHolder.authorizationManagement(device)) {
                refreshUIControls();
            }
            refreshUI();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    stateHolder.stateManagement(device);
                    if (actionPermHolder.authorizationManagement(device)) {
                        refreshUIControls();
                    }
                    refreshUI();
                }
            });
        }
    }
}
