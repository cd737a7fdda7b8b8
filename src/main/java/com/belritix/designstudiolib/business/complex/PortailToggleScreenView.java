/*
 * Draws a two-leaf gate as open or closed and lets the user operate it. stateManagement turns
 * whichever position state the device has into isOpen. refreshUI then snaps both leaves to that
 * pose with zero-length animations and, when opening or closing is allowed, installs a tap
 * handler. On a tap, the handler plays a 1700 ms open or close animation, sends the motor command
 * when that animation starts, and blocks further taps and refreshes until it ends.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.PostState;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class PortailToggleScreenView extends WidgetComplexRelativeView {
    /**
     * Its open and close flags decide whether refreshUI installs the tap handler.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    /**
     * Current gate pose as drawn. A tap flips it at once, and the next stateManagement may set it
     * back.
     */
    private boolean isOpen = false;
    private final Animation closingLeftGate;
    private final Animation openingLeftGate;
    private final Animation closingRightGate;
    private final Animation openingRightGate;
    private final View viewControl;
    private final View leftGate;
    private final View rightGate;

    public PortailToggleScreenView(DeviceDescriptor shortDeviceDescriptor, Context context, WidgetDescriptor widgetDescriptor, float dimension, boolean isEditMode) {
        super(context, shortDeviceDescriptor, widgetDescriptor, dimension, isEditMode);

        closingLeftGate = AnimationUtils.loadAnimation(context, R.anim.complex_widget_animation_gateleft_close);
        openingLeftGate = AnimationUtils.loadAnimation(context, R.anim.complex_widget_animation_gateleft_open);
        closingRightGate = AnimationUtils.loadAnimation(context, R.anim.complex_widget_animation_gateright_close);
        openingRightGate = AnimationUtils.loadAnimation(context, R.anim.complex_widget_animation_gateright_open);

        LayoutInflater.from(context).inflate(R.layout.control_entrance_gate, this, true);

        viewControl = findViewById(R.id.vViewControl);
        leftGate = findViewById(R.id.tbEntranceGateG);
        rightGate = findViewById(R.id.tbEntranceGateD);
        onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    public void stateManagement() {
        if (device == null || device.getStates() == null) return;

        // Position states are tried in this order: percentage, then three-position, then up/down.
        // The first one present is used.
        StateDescriptor positionDescriptor =device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
        if (positionDescriptor == null) {
            positionDescriptor =device.getState(DeviceStateEnum.POSITION_3POS.toString());
        }
        if (positionDescriptor == null) {
            positionDescriptor =device.getState(DeviceStateEnum.POSITION_UD.toString());
        }
        if (positionDescriptor != null && positionDescriptor.getValue(0) != null && !TextUtils.isEmpty(positionDescriptor.getValue(0).getValue())) {
            if (positionDescriptor.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
                // Only exactly 100 counts as closed: "100" gives closed, while "0" or "40" gives
                // open. A value that is not an integer makes Integer.parseInt throw
                // NumberFormatException.
                isOpen = !(Integer.parseInt(positionDescriptor.getValue(0).getValue()) == 100);
            } else if (positionDescriptor.getState_clsid() == DeviceStateEnum.POSITION_3POS) {
                ValueDescriptor value = positionDescriptor.getValue(0);
                // High and intermediate both count as open, and low as closed. Any other text
                // leaves isOpen unchanged.
                if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString())) {
                    isOpen = true;
                } else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString())) {
                    isOpen = true;
                } else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString())) {
                    isOpen = false;
                }

            } else if (positionDescriptor.getState_clsid() == DeviceStateEnum.POSITION_UD ) {
                // Up/down is inverted: "true" means closed, and any other text means open.
                isOpen = !Boolean.parseBoolean(positionDescriptor.getValue(0).getValue());
            }

        } else {
            // With no position state, or an empty first value, the gate is drawn closed.
            isOpen = false;
        }
    }
    /**
     * Refresh le rendu de la vue
     */
    @Override
    public void refreshUI() {
        if (!isAttachedToWindow) return;

        // Clears any running leaf animation, such as one from a tap, before the pose is redrawn.
        rightGate.clearAnimation();
        leftGate.clearAnimation();

        if (isOpen) {
            // The listeners are removed so that this instant replay does not run the callbacks a
            // tap attached, which would send the motor command again.
            openingRightGate.setAnimationListener(null);
            openingLeftGate.setAnimationListener(null);
            // Zero duration with fillAfter makes both leaves jump straight to the final frame and
            // stay there.
            openingRightGate.setDuration(0);
            openingLeftGate.setDuration(0);
            openingRightGate.setFillAfter(true);
            openingLeftGate.setFillAfter(true);

            // Resets any scroll offset of the leaves so the animation starts from their base
            // position.
            rightGate.scrollTo(0, 0);
            leftGate.scrollTo(0, 0);
            rightGate.startAnimation(openingRightGate);
            leftGate.startAnimation(openingLeftGate);
        } else {
            closingRightGate.setAnimationListener(null);
            closingLeftGate.setAnimationListener(null);
            closingRightGate.setDuration(0);
            closingLeftGate.setDuration(0);
            closingRightGate.setFillAfter(true);
            closingLeftGate.setFillAfter(true);

            rightGate.scrollTo(0, 0);
            leftGate.scrollTo(0, 0);
            rightGate.startAnimation(closingRightGate);
            leftGate.startAnimation(closingLeftGate);
        }

        // The handler is replaced on each refresh and is installed only when opening or closing is
        // allowed.
        if (actionPermHolder.actionOpenEnabled ||  actionPermHolder.actionCloseEnabled) {
            viewControl.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOpen) {
                        // Only the right leaf's animation carries the listener; the left leaf runs
                        // in step with the same duration.
                        closingRightGate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Blocks further taps and refreshes while the leaves move, so a
                                // state refresh cannot snap them mid-animation.
                                viewControl.setEnabled(false);
                                setRefreshEnabled(false);
                                // The close command is sent when the animation starts, not when
                                // the tap is handled.
                                ExecuteOneActionRequest.ExecuteOneActionArgs action = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.CLOSE.toString());
                                executeAction(action);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Re-enables taps and refreshes once the right leaf finishes.
                                viewControl.setEnabled(true);
                                setRefreshEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        rightGate.scrollTo(0, 0);
                        leftGate.scrollTo(0, 0);

                        // Each tap plays for 1700 ms. fillAfter is already true from refreshUI, so
                        // the leaves keep their end pose afterwards.
                        closingRightGate.setDuration(1700);
                        closingLeftGate.setDuration(1700);

                        rightGate.startAnimation(closingRightGate);
                        leftGate.startAnimation(closingLeftGate);
                    } else {
                        openingRightGate.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                viewControl.setEnabled(false);
                                setRefreshEnabled(false);

                                ExecuteOneActionRequest.ExecuteOneActionArgs action = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.MOTOR_UD.toString(), DeviceActionEnum.OPEN.toString());
                                executeAction(action);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                viewControl.setEnabled(true);
                                setRefreshEnabled(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        rightGate.scrollTo(0, 0);
                        leftGate.scrollTo(0, 0);

                        openingRightGate.setDuration(1700);
                        openingLeftGate.setDuration(1700);

                        rightGate.startAnimation(openingRightGate);
                        leftGate.startAnimation(openingLeftGate);
                    }

                    // The flag flips after both animations have been started, so the next tap runs
                    // the opposite direction.
                    isOpen = !isOpen;
                }
            });
        }
    }
}
