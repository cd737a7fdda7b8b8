/*
 * Draws a two-state switch whose position follows a boolean device state, and sends one of two
 * configured actions when tapped. refreshUI sizes the track and thumb from the view's dimensions
 * and reads the current state from the shared DeviceData singleton. It then reapplies colors
 * through refreshUIStyle and copies the "outputON" and "outputOFF" action settings into public
 * fields. The click listener is wired only when both actions have a class id and a target key. A
 * tap flips isSelected locally and stamps lastSend, which makes refreshUI put itself off for just
 * under three seconds so a state update does not move the switch before the device has answered.
 * The lifecycle overrides look up the same state to mark it active, force it active, or observe
 * it, and then hand over to the parent.
 */
package com.belritix.designstudiolib.business.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.business.complex.WidgetComplexRelativeView;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;
import com.belritix.theme.model.Theme;
import com.belritix.theme.model.ToggleStyle;

import data.device.DeviceData;

import holders.ActionPermHolder;

import model.action.ActionParameterDescriptor;
import model.state.StateDataTypeEnum;
import model.state.StateDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class WidgetToggle extends WidgetComplexRelativeView {

    /**
     * Filled from the "outputON" output in refreshUI; an ON action is sent only while this and
     * target_key_on are non-null.
     */
    public String action_clsid_on;
    public String prop_clsid_on;
    public String target_key_on;
    /**
     * Time in ms of the last tap; 0 means no tap yet, so refreshUI never defers.
     */
    protected long lastSend = 0;
    private RelativeLayout mTrack;
    private View mThumb;
    /**
     * Local on/off value, false at start; it is overwritten only by a BOOLEAN state with a
     * non-empty value.
     */
    private boolean isSelected;
    /**
     * Last translation target of the thumb, either 0 or size; refreshUIStyle compares against it
     * to decide whether to animate.
     */
    private int thumbPosX;
    /**
     * Side of the square thumb in px, which is half the track width; it stays 0 until refreshUI
     * first finds track layout params.
     */
    private int size;
    public ActionParameterDescriptor descriptor_on;
    public int prop_numr_on;
    public String target_key_off;
    public String prop_clsid_off;
    public String action_clsid_off;
    public ActionParameterDescriptor descriptor_off;
    public int prop_numr_off;

    public WidgetToggle(DeviceDescriptor device, Context context, WidgetDescriptor widgetDescriptor, float ratio, boolean isPageStatic) {
        super(context, device, widgetDescriptor, ratio, isPageStatic);

        // Attaching the inflated layout to this view is what lets the next two lookups find mTrack
        // and mThumb.
        LayoutInflater.from(context).inflate(R.layout.widget_toggle, this, true);

        mTrack = findViewById(R.id.mTrack);
        mThumb = findViewById(R.id.mThumb);

        // Initialisation des tailles, couleurs ...
        onFinishInflate();
    }

    /**
     * Sizes, reads state, restyles and rewires the click action, in that order; it may run many
     * times, and each run replaces the listener.
     */
    public void refreshUI() {

        // Does nothing while detached.
        if (!isAttachedToWindow) {
            return;
        }

        // Example: a tap at t=10000 ms and a refresh at t=11500 are 1500 ms apart, under 2990, so
        // the refresh is rescheduled and the optimistic position stays; at t=13000 the refresh
        // runs normally.
        if (lastSend > 0 && System.currentTimeMillis() - lastSend < 2990) {
            refreshUILater();
            return;
        }

        Log.d("LD_TAG", "DS | TOGGLE "+ getWidth()+":"+getHeight());

        ViewGroup.LayoutParams params = mTrack.getLayoutParams();
        // Both getWidth() and getHeight() are ints, so integer division already truncates.
        // Example: 120x40 gives min(120, 80)=80, so size=40, the track is 80x40 and the thumb
        // 40x40. Layout params are reset only when the computed size changes.
        if (params != null && size != (int) Math.floor(Math.min(getWidth(), getHeight()*2) / 2)) {

            size = (int) Math.floor(Math.min(getWidth(), getHeight()*2) / 2);

            params.width = size * 2;
            params.height = size;
            mTrack.setLayoutParams(params);

            ViewGroup.LayoutParams params2 = mThumb.getLayoutParams();
            if (params2 != null) {
                params2.width = size;
                params2.height = size;
                mThumb.setLayoutParams(params2);
            }
        }

        // Stays 0 when the parameter is absent or not an integer.
        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        StateDescriptor state = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
        // A missing, non-BOOLEAN or empty state leaves isSelected unchanged.
        if(state != null && state.getValue(0) != null && state.getData_type() == StateDataTypeEnum.BOOLEAN && !TextUtils.isEmpty(state.getValue(0).getValue())) {
            isSelected = Boolean.parseBoolean(state.getValue(0).getValue());
        }

        // The style is applied before the outputs are read, so the thumb shows the new state even
        // when the actions are incomplete.
        refreshUIStyle();

        if(widgetDescriptor != null && widgetDescriptor.getOutputs() != null && widgetDescriptor.getOutputs().size() > 0) {

                // Outputs without an action are skipped. If two outputs share a name, the later
                // one wins. Fields keep their values from earlier calls when an output is absent.
                for(WidgetOutput output : widgetDescriptor.getOutputs()) {

                    if(output.getAction() == null) {
                        continue;
                    }

                    if(output.getName() != null && output.getName().equals("outputON")) {
                        action_clsid_on = output.getAction().getAction_clsid_cdata();
                        prop_clsid_on = output.getAction().getProp_clsid_cdata();
                        target_key_on = output.getAction().getTargetKey();
                        prop_numr_on = output.getAction().getTargetPropertyNumber();
                        // Only the first descriptor is kept; its name becomes the argument name in
                        // the XML sent on a tap.
                        descriptor_on = (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) ? output.getAction().getDescriptor().get(0) : null;

                    } else if(output.getName() != null && output.getName().equals("outputOFF")) {
                        action_clsid_off = output.getAction().getAction_clsid_cdata();
                        prop_clsid_off = output.getAction().getProp_clsid_cdata();
                        target_key_off = output.getAction().getTargetKey();
                        prop_numr_off = output.getAction().getTargetPropertyNumber();
                        descriptor_off = (output.getAction().getDescriptor() != null && output.getAction().getDescriptor().size() > 0) ? output.getAction().getDescriptor().get(0) : null;
                    }
                }
        }


        // All four values must be present; otherwise the track is disabled and taps do nothing.
        if(action_clsid_on != null && target_key_on != null && action_clsid_off != null && target_key_off != null) {

            mTrack.setEnabled(true);
            mTrack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stamped before the flip, so any refreshUI within 2990 ms is deferred instead
                    // of overwriting the new position.
                    lastSend = System.currentTimeMillis();

                    // Flipped locally without waiting for the device.
                    isSelected = !isSelected;
                    refreshUIStyle();

                    if(isSelected && action_clsid_on != null && target_key_on != null) {

                        // With a descriptor, the payload is one Arg named after it with value
                        // true; without one, the arguments are null.
                        executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(target_key_on, prop_clsid_on, action_clsid_on, prop_numr_on, descriptor_on != null ? "<Args><Arg><name>"+descriptor_on.name+"</name><value>true</value></Arg></Args>" : null));
                    } else if(!isSelected && action_clsid_off != null && target_key_off != null) {

                        executeAction(new ExecuteOneActionRequest.ExecuteOneActionArgs(target_key_off, prop_clsid_off, action_clsid_off, prop_numr_off, descriptor_off != null ? "<Args><Arg><name>"+descriptor_off.name+"</name><value>false</value></Arg></Args>" : null));
                    }
                }
            });
        } else {
            mTrack.setEnabled(false);
        }
    }

    /**
     * The style comes from getStyle, or from getButtonStyle when that is null. A widget color is
     * used unless Theme.getColor gives 0 for it, in which case the style's color is used.
     */
    public void refreshUIStyle() {

        String style = widgetDescriptor.getStyle();
        if(style == null) {
            style = widgetDescriptor.getButtonStyle();
        }

        String colorOn = widgetDescriptor.getColorOn();
        String colorOff = widgetDescriptor.getColorOff();

        ToggleStyle toggleStyle = Theme.getToggleStyle(style);

        int colorBackgroundOn = Theme.getColor(colorOn);
        int colorBackgroundOff = Theme.getColor(colorOff);

        // A color value of 0 is treated as unset, so the style's default takes over.
        if(colorBackgroundOn == 0 && toggleStyle != null) {
            colorBackgroundOn = Theme.getColor(toggleStyle.colorOn);
        }
        if(colorBackgroundOff == 0 && toggleStyle != null) {
            colorBackgroundOff = Theme.getColor(toggleStyle.colorOff);
        }

        // Backgrounds are replaced only when the style name resolves to a ToggleStyle.
        if(toggleStyle != null) {
            mThumb.setBackground(toggleStyle.getThumbBackgroundDrawable(colorBackgroundOn, colorBackgroundOff));
            mTrack.setBackground(toggleStyle.getTrackBackgroundDrawable(size, colorBackgroundOn, colorBackgroundOff));
        }

        mThumb.setSelected(isSelected);
        mTrack.setSelected(isSelected);

        // Animates only when the side changes. Example: isSelected is true and thumbPosX is 0, so
        // the thumb slides to size over 150 ms and thumbPosX becomes size; the next call with true
        // takes the else branch.
        if(isSelected && thumbPosX == 0) {
            thumbPosX = size;
            mThumb.animate().translationX(size).setDuration(150).start();
        } else if(!isSelected && thumbPosX != 0) {
            thumbPosX = 0;
            mThumb.animate().translationX(0).setDuration(150).start();
        } else {
            // The side is unchanged, so the thumb is placed directly without animating.
            mThumb.setX(isSelected ? size : 0);
        }
    }

    /**
     * Marks the widget's state active before the parent's handling.
     */
    @Override
    public void stateActivationManagement() {
        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        StateDescriptor state = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
        if(state != null) {
            state.setActive();
        }
        super.stateActivationManagement();
    }

    /**
     * Adds this widget as an observer of its state when estObservable is true, and removes it
     * otherwise.
     */
    @Override
    public void observerManagement(boolean estObservable) {
        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        StateDescriptor state = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
        if(state != null) {
            if(estObservable) {
                state.addObserver(this);
            } else {
                state.deleteObserver(this);
            }
        }

        super.observerManagement(estObservable);
    }

    /**
     * Only pages flagged static add or remove a forced activation.
     */
    @Override
    public void stateForceActivationManagement(boolean forceEnable) {
        if(!isPageStatic) {
            return;
        }

        int prop_numr = 0;
        if (widgetDescriptor.getParameters2().data__prop_numr != null) {
            try {
                prop_numr = Integer.parseInt(widgetDescriptor.getParameters2().data__prop_numr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        StateDescriptor state = DeviceData.getInstance().getState(widgetDescriptor.getParameters2().data__target_type, widgetDescriptor.getParameters2().data__target_key, widgetDescriptor.getParameters2().data__state_clsid, prop_numr);
        if(state != null) {
            if(forceEnable) {
                state.addForcedActive();
            } else {
                state.removeForcedActive();
            }
        }

        super.stateForceActivationManagement(forceEnable);
    }

    /**
     * This widget provides no permission holder.
     */
    @Override
    public ActionPermHolder getActionPermHolder() {
        return null;
    }
}
