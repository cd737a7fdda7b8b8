/*
 * Shows a motor device's state as an icon with optional text labels, and turns a single tap into a
 * device command. refreshUI picks the icon and labels from the MotorStateHolder fields.
 * refreshUIControls shows or hides the foreground from the MotorActionPermHolder flags.
 * getCustomOnClickListenerManagement chooses a property and an action, flips the matching state
 * field in advance, queues a redraw and calls executeAction. Both holders are single instances
 * handed to the base class through getActionPermHolder and getStateHolder, and this class both
 * reads and writes their fields. For the STORE_BANNE and ECRAN_DE_CINEMA device classes, the
 * mapping between up/down, high/low or 0/100 percent and the opened/closed icons is reversed in
 * several branches.
 */
package com.belritix.designstudiolib.business.motor;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.SmallWidgetDisp;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.model.device.DeviceTypeDisplayEnum;

import core.LocaleManager;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.StateDescriptor;

/**
 * Small motor display.
 */
public class SmallMotorDisp extends SmallWidgetDisp {

    /**
     * Instance of class to manage action permission.
     */
    MotorActionPermHolder actionPermHolder = new MotorActionPermHolder();

    /**
     * Instance of class to manage the view states.
     */
    MotorStateHolder stateHolder = new MotorStateHolder();

    /**
     * Constructor.
     *
     * @param ctx        Context of the current activity.
     * @param dev        Widget's device.
     * @param widget     Widget's instance.
     * @param isPageStatic True on a static page.
     */
    public SmallMotorDisp(Project ctx, DeviceDescriptor dev, WidgetDescriptor widget, boolean isPageStatic) {
        super(ctx, dev, widget, isPageStatic);
        // Inflates the layout with this view as root and attaches it, so the findViewById calls
        // below search the newly added children.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        // Get views references
        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);

        // Called explicitly once every view field above is assigned, so the base class hook runs
        // with the icon and label views already found.
        onFinishInflate();
    }

    /**
     * @return The model's action permission holder.
     */
    @Override
    protected ActionPermHolder getActionPermHolder() {
        // Returns the same instance on every call, so any update made to the flags through this
        // reference changes the checks made in this class.
        return actionPermHolder;
    }

    /**
     * @return The model's state holder.
     */
    @Override
    protected StateHolder getStateHolder() {
        // The same single instance that refreshUI reads and the click handler changes, so a change
        // made through either path shows up in the other.
        return stateHolder;
    }

    /**
     * Refresh the states of the units properties.
     */
    @Override
    protected void refreshUI() {
        // Resolves the icon set for the device class; every branch below only chooses among its
        // OnOpened, OffClosed, Intermediate and Deft resource ids.
        DeviceTypeDisplayEnum displayEnum = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());

        // The state fields are tried in a fixed priority: percentage, isOpened, isLocked, isUp,
        // posState, actionState. Only the first non-null one decides the icon, and if all are null
        // the default icon is used.
        if (stateHolder.percentage != null) {
            // Check the percentage
            if (stateHolder.percentage == 0) {
                // CASE 1 : Screen, Banner
                if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                        device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                    // For STORE_BANNE or ECRAN_DE_CINEMA, 0 percent shows the off/closed icon,
                    // while other classes show the opened icon at 0, so the same value reads as
                    // opposite states depending on the class.
                    ivWidgetState.setImageResource(displayEnum.getResIdOffClosed());
                } else {
                    ivWidgetState.setImageResource(displayEnum.getResIdOnOpened());
                }
            } else if (stateHolder.percentage == 100) {
                // 100 percent is the mirror case: the opened icon for those two classes and the
                // closed icon otherwise. Any other value, such as 37, or one outside 0 to 100,
                // shows the intermediate icon.
                if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                        device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                    ivWidgetState.setImageResource(displayEnum.getResIdOnOpened());
                } else {
                    ivWidgetState.setImageResource(displayEnum.getResIdOffClosed());
                }
            } else {
                // Intermediate
                ivWidgetState.setImageResource(displayEnum.getResIdIntermediate());
            }
        } else if (stateHolder.isOpened != null) {
            ivWidgetState.setImageResource(stateHolder.isOpened ?
                    displayEnum.getResIdOnOpened() : displayEnum.getResIdOffClosed());
        } else if (stateHolder.isLocked != null) {
            // A locked device shows the off/closed icon and an unlocked one shows the opened icon.
            ivWidgetState.setImageResource(!stateHolder.isLocked ?
                    displayEnum.getResIdOnOpened() : displayEnum.getResIdOffClosed());
        } else if (stateHolder.isUp != null) {
            // isUp true shows off/closed for STORE_BANNE and ECRAN_DE_CINEMA but opened for every
            // other class, so up lines up with 0 percent in both cases.
            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                    device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                ivWidgetState.setImageResource(stateHolder.isUp ?
                        displayEnum.getResIdOffClosed() : displayEnum.getResIdOnOpened());
            } else {
                ivWidgetState.setImageResource(stateHolder.isUp ?
                        displayEnum.getResIdOnOpened() : displayEnum.getResIdOffClosed());
            }
        } else if (stateHolder.posState != null) {
            // POSSTATE_HIGH follows the same class rule as isUp true, POSSTATE_LOW follows isUp
            // false, and POSSTATE_INTERMEDIATE matches a percentage between the ends.
            switch (stateHolder.posState) {
                case POSSTATE_HIGH:
                    if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                            device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                        ivWidgetState.setImageResource(displayEnum.getResIdOffClosed());
                    } else {
                        ivWidgetState.setImageResource(displayEnum.getResIdOnOpened());
                    }
                    break;
                case POSSTATE_LOW:
                    if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                            device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                        ivWidgetState.setImageResource(displayEnum.getResIdOnOpened());
                    } else {
                        ivWidgetState.setImageResource(displayEnum.getResIdOffClosed());
                    }
                    break;
                case POSSTATE_INTERMEDIATE:
                    ivWidgetState.setImageResource(displayEnum.getResIdIntermediate());
                    break;
            }
        } else if (stateHolder.actionState != null) {
            // Only actionState 1 shows the opened icon; 2, 0 or any other number shows off/closed.
            ivWidgetState.setImageResource(stateHolder.actionState == 1 ?
                    displayEnum.getResIdOnOpened() : displayEnum.getResIdOffClosed());
        } else {
            // Reached only when every state field checked above is null.
            ivWidgetState.setImageResource(displayEnum.getResIdDeft());
        }

        // UPDATE THE STATE INFORMATION
        if (stateHolder.percentage != null) {
            // A. POSITION STATE
            rlStateLabelContainer.setVisibility(View.VISIBLE);

            // The leading empty string makes the whole expression a string concatenation of the
            // number and its unit text.
            tvWidgetMainStateLabel.setText("" + stateHolder.percentage + stateHolder.percentage_unity);

            // Angle
            if (stateHolder.angle != null) {
                tvWidgetSubStateLabel.setVisibility(View.VISIBLE);

                // The 180 flag is tested before the 90 flag, so when both are set the wider scale
                // wins. For example, a stored angle of 50 displays as 90 degrees on the 0 to 180
                // scale and as 45 on the 0 to 90 scale.
                if (actionPermHolder.actionAngle180Enabled) {
                    // 0 - 180
                    tvWidgetSubStateLabel.setText("" + ((stateHolder.angle * 180) / 100) + "°");
                } else if (actionPermHolder.actionAngleEnabled) {
                    // 0 - 90
                    tvWidgetSubStateLabel.setText("" + ((stateHolder.angle * 90) / 100) + "°");
                } else {
                    // With no angle permission, the raw stored value is shown with its own unit
                    // and is not converted to degrees.
                    tvWidgetSubStateLabel.setText(stateHolder.angle + stateHolder.angle_unity);
                }
            } else {
                tvWidgetSubStateLabel.setVisibility(View.GONE);
            }
        } else if (stateHolder.actionState != null) {
            // B. EXECUTION STATE
            rlStateLabelContainer.setVisibility(View.VISIBLE);

            DeviceTypeEnum clsid = device.getDevc_clsid();
            String labelRes = "";

            // Only STORE_BANNE swaps the meaning of 1 and 2 here (1 closing, 2 opening).
            // ECRAN_DE_CINEMA takes the else branch like every other class, unlike the icon logic
            // above.
            if (clsid == DeviceTypeEnum.STORE_BANNE) {
                // CASE BANNE
                switch (stateHolder.actionState) {
                    case 1:
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-CLOSING}");
                        break;
                    case 2:
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-OPENING}");
                        break;
                    default:
                        // Any actionState other than 1 or 2, including 0, is labelled with the
                        // ARRETE key.
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-ARRETE}");
                        break;
                }
            } else {
                switch (stateHolder.actionState) {
                    case 1:
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-OPENING}");
                        break;
                    case 2:
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-CLOSING}");
                        break;
                    default:
                        labelRes = LocaleManager.getLocalizedString("{CLSID-LBL-ARRETE}");
                        break;
                }
            }

            tvWidgetMainStateLabel.setText(labelRes);
        } else {
            // With neither percentage nor actionState there is no text to show, so the whole label
            // container is hidden even when isOpened, isUp or isLocked chose the icon.
            rlStateLabelContainer.setVisibility(View.GONE);
        }

        // Refresh UI in details
        super.refreshUI();
    }

    /**
     * Update the UI controls on the view according to action permissions.
     */
    @Override
    protected void refreshUIControls() {
        // Tests twenty permission flags. actionOnOffPushEnable is not among them, so a widget
        // whose only permission is that one has its foreground hidden here, while the click and
        // long-click checks count it as an action.
        if (!actionPermHolder.actionPosEnabled && !actionPermHolder.actionUpEnabled && !actionPermHolder.actionDownEnabled &&
                !actionPermHolder.actionOpenEnabled && !actionPermHolder.actionCloseEnabled && !actionPermHolder.actionStopEnabled &&
                !actionPermHolder.actionAngleEnabled && !actionPermHolder.actionAngle180Enabled && !actionPermHolder.actionPMAngleMoinsEnable &&
                !actionPermHolder.actionPMAnglePlusEnable && !actionPermHolder.actionLockEnable && !actionPermHolder.actionUnlockEnable &&
                !actionPermHolder.actionDefaultUnlockEnable && !actionPermHolder.actionLockReleaseEnable && !actionPermHolder.actionLockDefaultActivationEnable &&
                !actionPermHolder.actionTOROnEnabled && !actionPermHolder.actionTOROffEnabled && !actionPermHolder.actionTOROpenEnabled &&
                !actionPermHolder.actionTORCloseEnabled && !actionPermHolder.actionTORToggleEnabled) {
            // CASE OF BINARY OUTPUT, INPUT => Remove the foreground if has no action to do
            if (vForeground != null) {
                // The null checks leave layouts without a foreground view untouched.
                vForeground.setVisibility(View.GONE);
            }
        } else {
            if (vForeground != null) {
                vForeground.setVisibility(View.VISIBLE);
            }
        }

        super.refreshUIControls();
    }

    /**
     * Build actions to send and their values depending of the action permission.
     *
     * @return True if the touch event has been consumed.
     */
    @Override
    protected boolean getCustomOnClickListenerManagement() {
        // Returning true consumes the tap. With all twenty-one flags false, the tap is swallowed
        // and no command is sent.
        if (!actionPermHolder.actionPosEnabled && !actionPermHolder.actionUpEnabled && !actionPermHolder.actionDownEnabled &&
                !actionPermHolder.actionOpenEnabled && !actionPermHolder.actionCloseEnabled && !actionPermHolder.actionStopEnabled &&
                !actionPermHolder.actionAngleEnabled && !actionPermHolder.actionAngle180Enabled && !actionPermHolder.actionPMAngleMoinsEnable &&
                !actionPermHolder.actionPMAnglePlusEnable && !actionPermHolder.actionLockEnable && !actionPermHolder.actionUnlockEnable &&
                !actionPermHolder.actionDefaultUnlockEnable && !actionPermHolder.actionLockReleaseEnable && !actionPermHolder.actionLockDefaultActivationEnable &&
                !actionPermHolder.actionTOROnEnabled && !actionPermHolder.actionTOROffEnabled && !actionPermHolder.actionTOROpenEnabled &&
                !actionPermHolder.actionTORCloseEnabled && !actionPermHolder.actionTORToggleEnabled && !actionPermHolder.actionOnOffPushEnable) {
            // CASE OF BINARY OUTPUT, INPUT => Nothing can be done
            return true;
        }

        // Enable by default except if the action is manage otherwise and the touch event is consumed
        // MANAGE ACTION NOT POSSIBLE (PUSH BUTTON / WHEEL)
        if (actionPermHolder.actionPosEnabled || actionPermHolder.actionStopEnabled ||
                actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled ||
                actionPermHolder.actionPMAngleMoinsEnable || actionPermHolder.actionPMAnglePlusEnable ||
                actionPermHolder.actionOnOffPushEnable) {
            // Don't do nothing, the touch event is managed by another View
            return false;
        } else {
            // Tap toggling is handled here only in two cases. Either a complete pair of opposite
            // actions (or TOR toggle) is allowed together with a state field that tells which way
            // to go, or a lock action and an unlock action are both allowed and isLocked is known.
            // For example, actionOpenEnabled alone with isOpened set falls through to return
            // false.
            if ((actionPermHolder.actionOpenEnabled && actionPermHolder.actionCloseEnabled ||
                    actionPermHolder.actionUpEnabled && actionPermHolder.actionDownEnabled ||
                    actionPermHolder.actionTOROnEnabled && actionPermHolder.actionTOROffEnabled ||
                    actionPermHolder.actionTORToggleEnabled ||
                    actionPermHolder.actionTOROpenEnabled && actionPermHolder.actionTORCloseEnabled) &&
                    (stateHolder.isOpened != null || stateHolder.isUp != null || stateHolder.actionState != null) ||
                    (actionPermHolder.actionLockEnable || actionPermHolder.actionLockDefaultActivationEnable) &&
                            (actionPermHolder.actionLockReleaseEnable || actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable) &&
                            stateHolder.isLocked != null) {

                // No action if there is a current error to display
                if (hasError()) {
                    // The tap is still reported as consumed, so it is not passed on to other
                    // handling.
                    return true;
                }

                // Lock mode enable => Disable lock mode and exit
                if (isLocked) {
                    // This isLocked is the widget's own field, distinct from stateHolder.isLocked.
                    // A tap while it is set only leaves that mode and closes the current small
                    // widget control, and no command is sent.
                    disableLockMode();
                    // Remove the previous action
                    ((Project) context).getCurrentFragment().getCurrentSmallWidgetControl().closeNow();
                    return true;
                }

                // Both stay null unless a branch below matches; a null action ends in return false
                // at the bottom.
                String action = null;
                String property = null;
                // The toggle pairs take precedence over the lock pair when both qualify, because
                // this test is made first.
                if ((actionPermHolder.actionOpenEnabled && actionPermHolder.actionCloseEnabled ||
                        actionPermHolder.actionUpEnabled && actionPermHolder.actionDownEnabled ||
                        actionPermHolder.actionTOROnEnabled && actionPermHolder.actionTOROffEnabled ||
                        actionPermHolder.actionTORToggleEnabled ||
                        actionPermHolder.actionTOROpenEnabled && actionPermHolder.actionTORCloseEnabled) &&
                        (stateHolder.isOpened != null || stateHolder.isUp != null || stateHolder.actionState != null)) {

                    // When both open/close pairs are allowed, MOTOR_UD is used; TOR_SW is chosen
                    // only when the TOR open/close pair is the one allowed. The first non-null
                    // field among isOpened, isUp and actionState decides the direction. That field
                    // is flipped before sending, so the queued redraw already shows the target
                    // state.
                    if (actionPermHolder.actionOpenEnabled && actionPermHolder.actionCloseEnabled ||
                            actionPermHolder.actionTOROpenEnabled && actionPermHolder.actionTORCloseEnabled) {
                        // OPEN / CLOSE
                        property = ((actionPermHolder.actionOpenEnabled && actionPermHolder.actionCloseEnabled) ?
                                DevicePropertyEnum.MOTOR_UD.toString() : DevicePropertyEnum.TOR_SW.toString());

                        if (stateHolder.isOpened != null && stateHolder.isOpened) {
                            // If opened => Close
                            stateHolder.isOpened = false;
                            action = DeviceActionEnum.CLOSE.toString();
                        } else if (stateHolder.isOpened != null && !stateHolder.isOpened) {
                            // if closed => Open
                            stateHolder.isOpened = true;
                            action = DeviceActionEnum.OPEN.toString();
                        } else if (stateHolder.isUp != null && stateHolder.isUp) {
                            // If up => Down
                            stateHolder.isUp = false;

                            // CASE BANNE
                            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                                    device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                // For STORE_BANNE and ECRAN_DE_CINEMA, going from up to down sends
                                // OPEN. This is consistent with refreshUI drawing up as closed for
                                // those classes.
                                action = DeviceActionEnum.OPEN.toString();
                            } else {
                                action = DeviceActionEnum.CLOSE.toString();
                            }
                        } else if (stateHolder.isUp != null && !stateHolder.isUp) {
                            // If down => Up
                            stateHolder.isUp = true;

                            // CASE BANNE
                            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                                    device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                // Mirror case: down to up sends CLOSE for those two classes and
                                // OPEN for the rest.
                                action = DeviceActionEnum.CLOSE.toString();
                            } else {
                                action = DeviceActionEnum.OPEN.toString();
                            }
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 1) {
                            // actionState 1 flips to 2 and sends CLOSE, and 2 flips to 1 and sends
                            // OPEN. Any other value, such as 0, matches neither branch, so action
                            // stays null.
                            stateHolder.actionState = 2;
                            action = DeviceActionEnum.CLOSE.toString();
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 2) {
                            stateHolder.actionState = 1;
                            action = DeviceActionEnum.OPEN.toString();
                        }
                    } else if (actionPermHolder.actionUpEnabled && actionPermHolder.actionDownEnabled) {
                        // UP / DOWN
                        property = DevicePropertyEnum.MOTOR_UD.toString();

                        // Same field priority as above, but with UP/DOWN on MOTOR_UD and no
                        // class-specific inversion: isUp true and isOpened true both send DOWN.
                        if (stateHolder.isUp != null && stateHolder.isUp) {
                            // If up => Down
                            stateHolder.isUp = false;
                            action = DeviceActionEnum.DOWN.toString();
                        } else if (stateHolder.isUp != null && !stateHolder.isUp) {
                            // If down => Up
                            stateHolder.isUp = true;
                            action = DeviceActionEnum.UP.toString();
                        } else if (stateHolder.isOpened != null && stateHolder.isOpened) {
                            // If opened => close
                            stateHolder.isOpened = false;
                            action = DeviceActionEnum.DOWN.toString();
                        } else if (stateHolder.isOpened != null && !stateHolder.isOpened) {
                            // If closed => Open
                            stateHolder.isOpened = true;
                            action = DeviceActionEnum.UP.toString();
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 1) {
                            // actionState follows the same 1 to 2 and 2 to 1 cycle, with 1 sending
                            // DOWN and 2 sending UP.
                            stateHolder.actionState = 2;
                            action = DeviceActionEnum.DOWN.toString();
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 2) {
                            stateHolder.actionState = 1;
                            action = DeviceActionEnum.UP.toString();
                        }
                    } else if (actionPermHolder.actionTOROnEnabled && actionPermHolder.actionTOROffEnabled || actionPermHolder.actionTORToggleEnabled) {
                        // Reached when TOR on and off are both allowed or when TOR toggle is
                        // allowed. Each direction sends the explicit ON or OFF action when that
                        // one is permitted and TOGGLE otherwise. For example, toggle-only with
                        // isOpened true sends TOGGLE.
                        property = DevicePropertyEnum.TOR_SW.toString();
                        // If opened => Close
                        if (stateHolder.isOpened != null && stateHolder.isOpened) {
                            stateHolder.isOpened = false;
                            action = actionPermHolder.actionTOROffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
                        }
                        // If closed => Open
                        else if (stateHolder.isOpened != null && !stateHolder.isOpened) {
                            stateHolder.isOpened = true;
                            action = actionPermHolder.actionTOROnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
                        }
                        // If up => Down
                        else if (stateHolder.isUp != null && stateHolder.isUp) {
                            stateHolder.isUp = false;

                            // CASE BANNE
                            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                                    device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                // For STORE_BANNE and ECRAN_DE_CINEMA, up to down counts as
                                // switching on, the same inversion used for OPEN/CLOSE above.
                                action = actionPermHolder.actionTOROnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
                            } else {
                                action = actionPermHolder.actionTOROffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
                            }
                        }
                        // If down => Up
                        else if (stateHolder.isUp != null && !stateHolder.isUp) {
                            stateHolder.isUp = true;

                            // CASE BANNE
                            if (device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE ||
                                    device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA) {
                                action = actionPermHolder.actionTOROffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
                            } else {
                                action = actionPermHolder.actionTOROnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
                            }
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 1) {
                            // Here OFF and ON use the same TOGGLE fallback as above.
                            stateHolder.actionState = 2;
                            action = actionPermHolder.actionTOROffEnabled ? DeviceActionEnum.OFF.toString() : DeviceActionEnum.TOGGLE.toString();
                        } else if (stateHolder.actionState != null && stateHolder.actionState == 2) {
                            stateHolder.actionState = 1;
                            action = actionPermHolder.actionTOROnEnabled ? DeviceActionEnum.ON.toString() : DeviceActionEnum.TOGGLE.toString();
                        }
                    }
                } else if ((actionPermHolder.actionLockEnable || actionPermHolder.actionLockDefaultActivationEnable) &&
                        (actionPermHolder.actionLockReleaseEnable || actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable) &&
                        stateHolder.isLocked != null) {
                    // Lock toggling always targets MOTOR_ON_OFF, and the lock state is flipped
                    // before sending, like the direction fields above.
                    property = DevicePropertyEnum.MOTOR_ON_OFF.toString();

                    // If lock => Unlock
                    if (stateHolder.isLocked) {
                        stateHolder.isLocked = false;

                        // Unlock actions are preferred in this order: LOCK_RELEASE, then
                        // DEFAULT_UNLOCK, then plain UNLOCK, which is used whenever neither of the
                        // first two is enabled.
                        if (actionPermHolder.actionLockReleaseEnable) {
                            action = DeviceActionEnum.LOCK_RELEASE.toString();
                        } else if (actionPermHolder.actionDefaultUnlockEnable) {
                            action = DeviceActionEnum.DEFAULT_UNLOCK.toString();
                        } else {
                            action = DeviceActionEnum.UNLOCK.toString();
                        }
                    }
                    // If unlock => Lock
                    else {
                        stateHolder.isLocked = true;
                        // LOCK_DEFAULT_ACTIVATION takes precedence over LOCK when its flag is set;
                        // the outer test guarantees at least one of the two lock flags is true.
                        action = actionPermHolder.actionLockDefaultActivationEnable ?
                                DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString() : DeviceActionEnum.LOCK.toString();
                    }
                }

                // Requires both an action and a device; if either is missing, the method falls
                // through to return false.
                if (action != null && getDevice() != null) {
                    // The redraw is posted to the main looper rather than run inline, so it
                    // happens on a later turn of the main thread's message queue. If this runs on
                    // the main thread, that is after executeAction below has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUI();
                        }
                    });

                    // Sends the chosen action on the chosen property for this device's key, and
                    // the tap is then reported as consumed.
                    executeAction(action, property, null, getDevice().getDevice_key(), "0");
                    return true;
                }
            }
        }

        // Reached in three cases: another view owns the gesture, no complete pair matches, or no
        // action could be derived from the state.
        return false;
    }

    /**
     * @return True if none of action is available.
     */
    @Override
    protected boolean getCustomOnLongClickListenerManagement() {
        // Enable by default except if no action is possible
        return !actionPermHolder.actionPosEnabled && !actionPermHolder.actionUpEnabled && !actionPermHolder.actionDownEnabled &&
                !actionPermHolder.actionOpenEnabled && !actionPermHolder.actionCloseEnabled && !actionPermHolder.actionStopEnabled &&
                !actionPermHolder.actionAngleEnabled && !actionPermHolder.actionAngle180Enabled && !actionPermHolder.actionPMAngleMoinsEnable &&
                !actionPermHolder.actionPMAnglePlusEnable && !actionPermHolder.actionLockEnable && !actionPermHolder.actionUnlockEnable &&
                !actionPermHolder.actionDefaultUnlockEnable && !actionPermHolder.actionLockReleaseEnable && !actionPermHolder.actionLockDefaultActivationEnable &&
                !actionPermHolder.actionTOROnEnabled && !actionPermHolder.actionTOROffEnabled && !actionPermHolder.actionTOROpenEnabled &&
                !actionPermHolder.actionTORCloseEnabled && !actionPermHolder.actionTORToggleEnabled &&
                !actionPermHolder.actionOnOffPushEnable;
    }

    /**
     * Returns true with no work of its own.
     */
    @Override
    protected boolean initStateValue() {
        return true;
    }

    /**
     * Leaves each StateDescriptor it receives unused; refreshUI draws only from the stateHolder
     * fields and the device class.
     */
    @Override
    protected void initOneState(StateDescriptor state) {

    }
}
