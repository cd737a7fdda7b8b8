/*
 * Binds a seek bar to a numeric device state and sends the user's chosen value back as a device
 * action. refreshUI reads range and step from the widget descriptor, the current value from the
 * DeviceData state store and colours from the theme. It takes the action from the descriptor's
 * outputs and enables the bar only when that action is complete. Dragging or tapping updates
 * currentValue, and releasing calls onStopTrackingTouch, which schedules one send one second later
 * on a Timer thread. isInteractionStarted and lastSend link the two paths: refreshUI returns while
 * the bar is being touched and postpones itself for about three seconds after a send.
 */
package com.belritix.designstudiolib.business.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.SeekBar;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.theme.model.SliderStyle;
import com.belritix.theme.model.Theme;
import com.belritix.ui.custom.SoundSeekBar;

import data.device.DeviceData;

import helpers.StringHelper;

import holders.ActionPermHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.ActionParameterDescriptor;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class WidgetNativeSlider extends WidgetComplexRelativeView {

    // SUB VIEWS
    private SoundSeekBar mSeekBar;

    // DATA
    private Timer incrementationTimer;
    /**
     * Pending delayed send; replaced on every release, so only the latest value goes out.
     */
    private TimerTask incrementationTimerTask;
    /**
     * True from touch-down or tap-start until release. Listener callbacks set it and refreshUI
     * reads it.
     */
    private boolean isInteractionStarted = false;
    /**
     * Time of the last release or send in milliseconds; 0 means none yet, which turns off the
     * refresh deferral.
     */
    protected long lastSend = 0;

    public Float currentValue = null;
    public String currentValueUnit = "";
    /**
     * Argument name placed in the action payload, taken from the chosen action's parameter
     * descriptor.
     */
    public String labelValue = null;
    public float minValue = 0;
    public float maxValue = 100;
    public float step = 1;
    /**
     * Together with the two fields below, these come from the first output that carries an action.
     * They are not cleared when no such output exists, so values from an earlier refresh remain.
     */
    public String action_clsid;
    public String prop_clsid;
    public String target_key;
    public int prop_numr;

    //================================================================================
    // Init & Start
    //================================================================================

    public WidgetNativeSlider(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float screenScale, boolean isPageStatic) {
        super(context, device, widgetDescriptor,screenScale,isPageStatic);
        LayoutInflater.from(context).inflate(R.layout.widget_native_slider, this, true);

        this.mSeekBar = findViewById(R.id.mSeekBar);

        this.onFinishInflate();
    }


    //================================================================================
    // Refresh UI
    //================================================================================

    @Override
    public void refreshUI() {
        if (!isAttachedToWindow){
            return;
        }

        // While the bar is being touched, refreshes are dropped. Release clears the flag but does
        // not trigger a refresh itself.
        if (isInteractionStarted){
            return;
        }
        // Within 2990 ms of the last release or send, the refresh is postponed through
        // refreshUILater. The send fires 1000 ms after release and stamps lastSend again, so the
        // window ends about 4 s after release.
        if (this.lastSend > 0 && System.currentTimeMillis() - this.lastSend < 2990){
            this.refreshUILater();
            return;
        }

        this.minValue = this.widgetDescriptor.getMin();
        this.maxValue = this.widgetDescriptor.getMax();
        this.step = this.widgetDescriptor.getStep();
        // A zero step would divide by zero in the bar calculations below, so it is treated as 1.
        if (this.step == 0){
            this.step = 1f;
        }

        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);
        // A missing state or an empty value keeps the previous currentValue, including one set by
        // the user's last drag.
        if (state != null && state.getValue(0) != null && !TextUtils.isEmpty(state.getValue(0).getValue())){
            try {
                this.currentValue = Float.parseFloat(state.getValue(0).getValue());
                this.currentValueUnit = (TextUtils.isEmpty(state.getValue(0).getUnit()) ? "" : state.getValue(0).getUnit());
            } catch (NumberFormatException e) {
                this.currentValue = null;
            }
        }

        if (currentValue != null){
            // The bar has one position per step from minValue, plus one more when the range is not
            // a whole number of steps. For 0..10 with step 3, 10 % 3 = 1, so max is 3 + 1 = 4 and
            // positions 0..4 stand for 0, 3, 6, 9 and 12. The last one is clamped to 10 when sent.
            boolean addStep = ((maxValue - minValue) % step) > 0 ? true : false;
            int max = addStep ? 1 : 0;
            this.mSeekBar.setMax(max + ((int) ((maxValue - minValue)/step)));
            // A value at or above the top selects the last position directly, which also covers an
            // uneven final step. Below that, the position is the count of whole steps, so 7 with
            // step 3 gives 2.
            if (currentValue >= maxValue){
                this.mSeekBar.setProgress(this.mSeekBar.getMax());
            } else {
                this.mSeekBar.setProgress((int) ((currentValue - minValue)/step));
            }
        }

        // Generic style id first, with the button style id as the fallback.
        String styleId = this.widgetDescriptor.getStyle();
        if (styleId == null){
            styleId = this.widgetDescriptor.getButtonStyle();
        }
        String colorOn = this.widgetDescriptor.getColorOn();
        String colorOff = this.widgetDescriptor.getColorOff();
        SliderStyle style = Theme.getSliderStyle(styleId);
        Log.d("LD_TAG","DS | NATIVE SLIDER styleId="+styleId+", currentValue="+this.currentValue+", minValue="+this.minValue+", maxValue="+this.maxValue+", step="+this.step);


        int colorON = Theme.getColor(colorOn);
        int colorOFF = Theme.getColor(colorOff);

        // A colour that resolves to 0 counts as unset, and only then is the style's own colour
        // tried.
        if (colorON == 0 && style != null){
            colorON = Theme.getColor(style.colorOn);
        }
        if (colorOFF == 0 && style != null){
            colorOFF = Theme.getColor(style.colorOff);
        }

        // Tints are applied only when both colours resolved and the API level supports tint lists;
        // otherwise the bar keeps its current look. SRC mode makes the off colour replace the
        // track drawable instead of blending with it.
        if (colorON != 0 && colorOFF != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.mSeekBar.setProgressTintList(ColorStateList.valueOf(colorON));
            this.mSeekBar.setThumbTintList(ColorStateList.valueOf(colorON));
            this.mSeekBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC);
            this.mSeekBar.setProgressBackgroundTintList(ColorStateList.valueOf(colorOFF));
        }


        // Uses the first output that carries an action
        if (this.widgetDescriptor != null && this.widgetDescriptor.getOutputs() != null && this.widgetDescriptor.getOutputs().size() > 0) {
            for (WidgetOutput output : this.widgetDescriptor.getOutputs()){
                if (output.getAction() != null) {
                    this.action_clsid = output.getAction().getAction_clsid_cdata();
                    this.prop_clsid = output.getAction().getProp_clsid_cdata();
                    this.target_key = output.getAction().getTargetKey();
                    this.prop_numr = output.getAction().getTargetPropertyNumber();

                    if (output.getAction().getDescriptor() != null) {
                        // The loop does not stop at a match, so labelValue ends as the last
                        // non-null parameter name of the chosen action.
                        for (ActionParameterDescriptor param : output.getAction().getDescriptor()) {
                            if (param.name != null) {
                                this.labelValue = param.name;
                            }
                        }
                    }
                    break;
                }
            }
        }

        // If any one of the three is missing, the bar is disabled. Listeners attached on an
        // earlier refresh are not removed.
        if (this.action_clsid == null || this.target_key == null || this.labelValue == null){
            mSeekBar.setEnabled(false);
        } else {
            mSeekBar.setEnabled(true);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user-driven changes update currentValue, so the setProgress calls made
                    // by refreshUI leave it alone. Position p maps back to minValue + step*p.
                    if (fromUser){
                        currentValue = minValue + (step*progress);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    // TouchDown
                    isInteractionStarted = true;
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                   // TouchUp
                    WidgetNativeSlider.this.onStopTrackingTouch();
                }
            });
            // The tap callbacks feed the same flag and value as dragging, so a tap ends in the
            // same delayed send.
            mSeekBar.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {
                @Override
                public boolean onTapStartChangeListener(SoundSeekBar seekBar) {
                    isInteractionStarted = true;
                    return false;
                }

                @Override
                public void onTapChangeProgressListener(SoundSeekBar seekBar, int progress) {
                    currentValue = minValue + (step*progress);
                }

                @Override
                public void onTapStopChangeListener(SoundSeekBar seekBar) {
                    onStopTrackingTouch();
                }
            });
        }

    }


    /**
     * Debounces sends by cancelling any pending timer, so several releases within one second
     * produce a single action carrying the latest value. lastSend is stamped now so that refreshUI
     * holds off during the wait.
     */
    private synchronized void onStopTrackingTouch(){
        if (this.incrementationTimer != null){
            this.incrementationTimer.cancel();
        }
        if (this.incrementationTimerTask != null){
            this.incrementationTimerTask.cancel();
        }
        this.lastSend = System.currentTimeMillis();
        isInteractionStarted = false;
        // Each release creates a new Timer, and with it a new background thread; cancelling the
        // previous Timer ends its thread.
        this.incrementationTimer = new Timer();
        this.incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Nothing is sent while the value is still unknown.
                Float value = currentValue;
                if (value == null) {
                    return;
                }
                lastSend = System.currentTimeMillis();

                // The value is clamped to minValue..maxValue before rounding, so the overshooting
                // last step of an uneven range is sent as maxValue. The payload is an Args XML
                // holding one Arg with labelValue as its name.
                WidgetNativeSlider.this.executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(
                        target_key,
                        prop_clsid,
                        action_clsid,
                        prop_numr,
                        "<Args><Arg><name>" + labelValue + "</name><value>" + StringHelper.round(Math.min(maxValue, Math.max(minValue, value))) + "</value></Arg></Args>"));
            }
        };
        // Runs once, 1000 ms after release.
        this.incrementationTimer.schedule(this.incrementationTimerTask,1000);
    }

    //================================================================================
    // State management
    //================================================================================

    @Override
    public void stateActivationManagement() {
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Uses the same four keys as refreshUI, so the state marked active is the one the slider
        // reads.
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);
        if (state != null) {
            state.setActive();
        }

        super.stateActivationManagement();
    }

    @Override
    public void observerManagement(boolean isAdding) {
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Add and remove each look the state up anew, so both calls must see the same descriptor
        // parameters to reach the same state.
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);

        if (state != null) {
            if (isAdding) {
                state.addObserver(this);
            } else {
                state.deleteObserver(this);
            }
        }
        super.observerManagement(isAdding);
    }


    @Override
    public void stateForceActivationManagement(boolean isAdding) {
        // Only static pages force activation; other pages skip the superclass step as well.
        if (!isPageStatic){
            return;
        }
        int properytNumr = 0;
        if (this.widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                properytNumr = Integer.parseInt(this.widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        StateDescriptor state = DeviceData.getInstance().getState(this.widgetDescriptor.getParameters2().data__target_type, this.widgetDescriptor.getParameters2().data__target_key, this.widgetDescriptor.getParameters2().data__state_clsid, properytNumr);

        if (state != null) {
            if (isAdding) {
                state.addForcedActive();
            } else {
                state.removeForcedActive();
            }
        }
        super.stateForceActivationManagement(isAdding);
    }

    //================================================================================
    // Action perm holder
    //================================================================================

    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
