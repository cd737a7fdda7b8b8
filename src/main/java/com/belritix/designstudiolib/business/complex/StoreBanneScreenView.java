/*
 * Shows a panel that slides inside the widget to picture a motorised device's position, and sends
 * motor commands from touches. stateManagement reads the first available position state
 * (percentage, three-position or up/down) into the shared fields percentage, isOpen and
 * isDimmable. refreshUI reads those fields and places the panel: an instant scroll for a
 * percentage state, or a 1700 ms translate animation otherwise. It then installs one interaction
 * chosen by actionPermHolder's flags: drag-to-position, which sends the value on release;
 * tap-to-toggle, which sends up/open or down/close; or no interaction, with the view disabled.
 */
package com.belritix.designstudiolib.business.complex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.enumerations.PostState;

import holders.ActionPermHolder;
import holders.motor.MotorActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;
import model.state.ValueDescriptor;

import net.gartania.coreservices.request.ExecuteOneActionRequest.ExecuteOneActionArgs;

@SuppressLint("ViewConstructor")
public class StoreBanneScreenView
        extends WidgetComplexRelativeView {

    /**
     * Always the widget itself, so the tap listener and the enabled flag apply to the whole view,
     * not only the sliding panel.
     */
    private final View viewControl;
    private final View draggableView;
    private final TextView tvPercentage;
    
    /**
     * Its action flags decide in refreshUI whether dragging, tapping or neither is offered.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();
    
    /**
     * 0 means fully open and 100 fully closed. Values come from the device state or from a drag,
     * which keeps them in 0..100.
     */
    private int percentage;
    private boolean isOpen;
    /**
     * True only after a POSITION_PERCENTAGE state is read; refreshUI then scrolls to an exact
     * position instead of playing the open/close animation.
     */
    private boolean isDimmable;
    
    public StoreBanneScreenView(DeviceDescriptor device, Context context, WidgetDescriptor widget, float scale_factor, boolean isPageStatic) {
        super(context, device, widget, scale_factor, isPageStatic);

        this.setBackgroundResource(R.drawable.volet_bg);

        LayoutInflater.from(getContext()).inflate(R.layout.control_store_banne, this, true);
        
        viewControl = this;
        draggableView = this.findViewById(R.id.draggableView);
        tvPercentage = (TextView) this.findViewById(R.id.tvPercentage);
        this.onFinishInflate();
    }

    @Override
    public ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }
    
    @Override
    public void stateManagement() {
        //State management
        if (device != null && device.getStates() != null) {
            // Percentage, then three-position, then up/down: the first state the device has is the
            // one used.
            StateDescriptor st = device.getState(DeviceStateEnum.POSITION_PERCENTAGE.toString());
            if(st == null) {
                st = device.getState(DeviceStateEnum.POSITION_3POS.toString());
            }
            if(st == null) {
                st = device.getState(DeviceStateEnum.POSITION_UD.toString());
            }
            // A missing state, missing value or empty value falls through to the closed default
            // (isOpen false, percentage 100).
            if(st != null && st.getValue(0) != null && !TextUtils.isEmpty(st.getValue(0).getValue())) {
                if(st.getState_clsid() == DeviceStateEnum.POSITION_PERCENTAGE) {
                    // A non-numeric value makes parseInt throw NumberFormatException.
                    percentage = Integer.parseInt(st.getValue(0).getValue());
                    // Anything below 100 counts as open, so 99 is open and 100 is closed.
                    isOpen = percentage < 100;
                    isDimmable = true;
                } else if(st.getState_clsid() == DeviceStateEnum.POSITION_3POS) {
                    // A value matching none of the three PostState names leaves percentage and
                    // isOpen as they were.
                    ValueDescriptor value = st.getValue(0);
                    if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_HIGH.toString())) {
                        isOpen = true;
                        percentage = 0;
                    } else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_INTERMEDIATE.toString())) {
                        isOpen = true;
                        percentage = 50;
                    } else if (value.getValue().equalsIgnoreCase(PostState.POSSTATE_LOW.toString())) {
                        isOpen = false;
                        percentage = 100;
                    }
                } else if(st.getState_clsid() == DeviceStateEnum.POSITION_UD) {
                    // A state value of "true" means closed (percentage 100). parseBoolean yields
                    // false for any other text, so any other value reads as open (percentage 0).
                    isOpen = !Boolean.parseBoolean(st.getValue(0).getValue());
                    percentage = isOpen ? 0 : 100;
                }
            } else {
                isOpen = false;
                percentage = 100;
            }
        }
    }
    
    /**
     * Vertical offset used in the scroll and animation positions. It starts at 55 and is rescaled
     * to 55/393 of the panel height once that height is known; for example, a height of 786 gives
     * 110.
     */
    private float marge = 55;

    @Override
    public void refreshUI() {
        // Nothing is drawn while detached; the fields keep the last state until a later call.
        if(!isAttachedToWindow) {
            return;
        }
        
        // Drops any fill-after translation from an earlier animation so it does not add to the
        // scroll set below.
        draggableView.clearAnimation();
        
        if(draggableView.getHeight() > 0) {
            marge = (draggableView.getHeight()*55f)/393f;
        }
        
        if(isDimmable) {
        // Posted so that getHeight is read after layout, when it is no longer zero.
        draggableView.post(new Runnable() {
            @Override public void run() {
                draggableView.clearAnimation();
                // Integer arithmetic: with height 393, marge 55 and percentage 50, the scroll is
                // 393 - 55 - 98 = 240. At 0 it is 338, at 100 it is 142.
                draggableView.scrollTo(0, (int) (draggableView.getHeight() - marge - (draggableView.getHeight() * percentage / 200)));
                }
        });
        } else {
            // With height 393 and marge 55, upPos is -338 and downPos is 55 - 196 = -141. Opening
            // animates from downPos to upPos, closing the reverse.
            int upPos = (int) (marge - draggableView.getHeight());
            int downPos = (int) (marge - draggableView.getHeight()/2);
            Animation ani;
            if(isOpen) {
            ani = new TranslateAnimation(0, 0, downPos, upPos);
            } else {
                ani = new TranslateAnimation(0, 0, upPos, downPos);
            }
            ani.setDuration(1700);
            ani.setInterpolator(new AccelerateInterpolator());
            // Keeps the panel at the animation's end position after it finishes, until
            // clearAnimation is called.
            ani.setFillAfter(true);
            final Animation animation = ani;
            draggableView.post(new Runnable() {
                @Override public void run() {
                    draggableView.startAnimation(animation);
                    }
            });
            
        }

        if (actionPermHolder.actionPosEnabled) {
            // A 6 dp band at the top and bottom edges, in pixels, in which a drag snaps to the
            // end.
            this.magneticPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, this.getResources().getDisplayMetrics());

            tvPercentage.setVisibility(VISIBLE);
            tvPercentage.setText(Integer.toString(percentage) + "%");

            draggableView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    float newpos = event.getY();
                    // A touch inside the top band snaps to 0 %, one inside the bottom band snaps
                    // to 100 %. This also clamps drags outside the panel.
                    if (newpos < magneticPx) {
                        newpos = 0;
                    }
                    if (newpos > draggableView.getHeight() - magneticPx) {
                        newpos = draggableView.getHeight();
                    }
                    System.out.println("DRAG event.getY()=" + event.getY() + " getY=" + draggableView.getY() + " getY=" + draggableView.getY() + " getTranslationY=" + draggableView.getTranslationY());
            
                    // For example, a touch at y = 100 on a 400 px panel gives 25 %.
                    percentage = Math.round((newpos / draggableView.getHeight()) * 100);
            
                    draggableView.clearAnimation();
                    draggableView.scrollTo(0, (int) (draggableView.getHeight() - marge - (draggableView.getHeight() * percentage /200)));

                    draggableView.setContentDescription(percentage + "%");
                    tvPercentage.setText(percentage + "%");

                    // Moves only update the view and label. The position command is sent once, on
                    // release, with the value in an XML argument block.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ExecuteOneActionArgs operation =
                                new ExecuteOneActionArgs(device.getDevice_key(),
                                                         DevicePropertyEnum.MOTOR_VA_POS.toString(),
                                                         DeviceActionEnum.VALUE.toString(),
                                                         "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + Integer.toString(percentage) + "</value></Arg></Args>");
            
                        executeAction(operation);
                    }
            
                    // Consuming the event keeps later MOVE and UP events coming to this listener.
                    return true;
                }
            });
        } else if (actionPermHolder.actionUpEnabled || actionPermHolder.actionDownEnabled || actionPermHolder.actionOpenEnabled || actionPermHolder.actionCloseEnabled) {
            tvPercentage.setVisibility(GONE);
            viewControl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The state is flipped at once, before any device confirmation, so the
                    // animation direction follows the new value.
                    isOpen = !isOpen;
                    
                    int upPos = (int) (marge - draggableView.getHeight());
                    int downPos = (int) (marge - draggableView.getHeight()/2);
                    Animation ani;
                    if(isOpen) {
                    ani = new TranslateAnimation(0, 0, downPos, upPos);
                    } else {
                        ani = new TranslateAnimation(0, 0, upPos, downPos);
                    }
                    ani.setDuration(1700);
                    ani.setInterpolator(new AccelerateInterpolator());
                    ani.setFillAfter(true);
                    ani.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationStart(Animation animation) {
                            // Disables taps and calls setRefreshEnabled(false) while the animation
                            // runs. onAnimationEnd turns both back on, so a second tap cannot
                            // start a conflicting command.
                            viewControl.setEnabled(false);
                            setRefreshEnabled(false);
                            
                            ExecuteOneActionArgs operation = null;
                            // UP is preferred over OPEN and DOWN over CLOSE. If neither flag for
                            // the direction is set, no command is sent but the animation still
                            // plays.
                            if(isOpen) {
                                if(actionPermHolder.actionUpEnabled) {
                                operation =
                                    new ExecuteOneActionArgs(device.getDevice_key(),
                                                             DevicePropertyEnum.MOTOR_UD.toString(),
                                                             DeviceActionEnum.UP.toString());
                                } else if(actionPermHolder.actionOpenEnabled) {
                                operation =
                                        new ExecuteOneActionArgs(device.getDevice_key(),
                                                                 DevicePropertyEnum.MOTOR_UD.toString(),
                                                                 DeviceActionEnum.OPEN.toString());
                                }
                            } else {
                                if(actionPermHolder.actionDownEnabled) {
                                operation =
                                        new ExecuteOneActionArgs(device.getDevice_key(),
                                                                 DevicePropertyEnum.MOTOR_UD.toString(),
                                                                 DeviceActionEnum.DOWN.toString());
                                } else if(actionPermHolder.actionCloseEnabled) {
                                    operation =
                                            new ExecuteOneActionArgs(device.getDevice_key(),
                                                                     DevicePropertyEnum.MOTOR_UD.toString(),
                                                                     DeviceActionEnum.CLOSE.toString());
                                }
                            }
                        
                            if (operation != null) {
                                executeAction(operation);
                            }
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewControl.setEnabled(true);
                            setRefreshEnabled(true);
                        }
                    });
                    final Animation animation = ani;
                
                
                    draggableView.post(new Runnable() {
                        @Override public void run() {
                            draggableView.startAnimation(animation);
                            }
                    });
                }
            });
        } else {
            //WIDGET not enabled
            viewControl.setEnabled(false);
        }        
    }

    /**
     * Set only when drag positioning is enabled; the touch listener reads it.
     */
    private int magneticPx;
}
