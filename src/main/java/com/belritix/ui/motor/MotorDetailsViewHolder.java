/*
 * Binds a motorised device's reported state and its allowed actions to a details panel. The panel
 * has open/close or up/down buttons, a stop button, a column of slat images showing position in
 * tenths, a slider and plus/minus buttons for slat angle, and step buttons for angle. refreshView
 * copies the state holder into fields and updates highlights, texts and slat colours.
 * refreshViewAction chooses which controls are visible and enabled, and attaches listeners that
 * build property, action and argument strings and pass them to executeAction. Drag and angle
 * gestures are bracketed by startInteraction and stopInteraction, stamp lastSend, and schedule the
 * command on a Timer one second later. percentage, angle, angleDisplayed and lastSend are shared
 * by refreshView, the listeners and those timer tasks.
 */
package com.belritix.ui.motor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.motor.MotorActionPermHolder;
import holders.motor.MotorStateHolder;

import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;

/**
 * Subclasses supply the views by filling the public widget fields. Both refresh methods return
 * early until isViewInited reports true. Separator views are null-checked so a layout may omit
 * them, but the containers and buttons are used without checks and must be present.
 */
public abstract class MotorDetailsViewHolder extends DetailsViewHolder<MotorStateHolder, MotorActionPermHolder> {

    private final boolean isSmartApp;

    /**
     * bOpen/bClose and bUp/bDown are alternative pairs: refreshViewAction shows one pair and hides
     * the other, except in push mode, where only bOpen is shown.
     */
    public Button bOpen;
    public Button bClose;
    public ImageButton bStop;
    public ImageButton bUp;
    public ImageButton bDown;

    /**
     * Its children are treated as ImageViews, one per tenth of travel. The touch handler indexes
     * children 0 to 9 with no null check, so it needs at least ten.
     */
    public ViewGroup llContainerLamelle;
    public ViewGroup llContainerPosition;

    public TextView tvPercentage;
    /**
     * Milliseconds of the latest user command, or zero when there is none yet. refreshView ignores
     * device state for 2990 ms after this time. The delayed send tasks stamp it again when they
     * actually fire.
     */
    protected long lastSend = 0;
    /**
     * Position from 0 to 100 shown in tvPercentage, or null when the device reports none. It is
     * written by refreshView and by the slat drag, and read by the delayed position send.
     */
    public Integer percentage = null;
    public String percentage_unity = "%";

    /**
     * Device angle on a 0 to 100 scale, as received from the state holder and as sent back after
     * an angle gesture.
     */
    public Integer angle = null;
    /**
     * Angle in degrees shown in tvAngle: 0 to 180 with the 180 permission, 0 to 90 with the plain
     * angle permission, otherwise the raw value. It stays null until refreshView has seen an
     * angle, and the slider and plus/minus handlers do nothing while it is null.
     */
    public Integer angleDisplayed = null;
    public String angle_unity = "°";

    public SeekBar sbValue;

    /**
     * Copied from the permission holder on each refreshView. onStopTrackingTouchAngle and the
     * repeat runnables read them to choose a maximum of 180 or 90 degrees.
     */
    public boolean actionAngleEnabled = false;
    public boolean actionAngle180Enabled = false;
    public ViewGroup llContainerSeekbar;
    public ViewGroup llContainerMainPosition;
    public ViewGroup llContainerSubPosition;

    public TextView tvAngle;
    public ViewGroup llContainerAnglePM;
    public ImageButton ibPlusAnglePM;
    public ImageButton ibMinusAnglePM;

    public View vSeparator0;
    public View vSeparator1;
    public View vVerticalSeparator0;
    public View vVerticalSeparator1;
    public View vVerticalSeparator2;
    public ImageButton ibPlusAngle;
    public ImageButton ibMinusAngle;

    /**
     * Only stores the flag; no widget is assigned here, so every view field stays null until a
     * subclass sets it.
     */
    public MotorDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Pushes device state into the panel. It leaves the display alone while the user is
     * interacting. If a command was sent less than 2990 ms ago, it ends the interaction and
     * returns, so an older report does not overwrite the value just chosen.
     */
    @Override
    public void refreshView(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {

        if (!isViewInited()) return;

        if (isInteractionStarted) return;

        // Example: lastSend 10000 and the clock at 12000 give 2000 < 2990, so the interaction is
        // ended and nothing is redrawn; at 13000 the difference is 3000 and the refresh proceeds.
        if ((lastSend > 0) && ((System.currentTimeMillis() - lastSend) < 2990)) {
            stopInteraction();
            return;
        }

        percentage = stateHolder.percentage;
        percentage_unity = stateHolder.percentage_unity;

        angle = stateHolder.angle;
        angle_unity = stateHolder.angle_unity;

        actionAngleEnabled = actionPermHolder.actionAngleEnabled;
        actionAngle180Enabled = actionPermHolder.actionAngle180Enabled;

        // Highlight precedence: isOpened when known, then isLocked when isOpened is null, then
        // actionState 1 (open) or 2 (close); anything else clears both buttons. For STORE_BANNE
        // and ECRAN_DE_CINEMA the end values swap: open stays highlighted unless percentage is 0,
        // while for other types it stays highlighted unless percentage is 100. A null percentage
        // always highlights.
        if ((stateHolder.isOpened != null) && stateHolder.isOpened) {
            if ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) ||
                    (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
                bOpen.setSelected((percentage == null) || (percentage != 0));
            } else {
                bOpen.setSelected((percentage == null) || (percentage != 100));
            }
            bClose.setSelected(false);
        } else if ((stateHolder.isOpened == null) && (stateHolder.isLocked != null) && stateHolder.isLocked) {
            bOpen.setSelected(true);
            bClose.setSelected(false);
        } else if ((stateHolder.isOpened != null) && !stateHolder.isOpened) {
            bOpen.setSelected(false);
            if ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) ||
                    (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
                bClose.setSelected((percentage == null) || (percentage == 0));
            } else {
                bClose.setSelected((percentage == null) || (percentage == 100));
            }
        } else if ((stateHolder.isOpened == null) && (stateHolder.isLocked != null) && !stateHolder.isLocked) {
            bOpen.setSelected(false);
            bClose.setSelected(true);
        } else if ((stateHolder.actionState != null) && (stateHolder.actionState == 1)) {
            // open
            if ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) ||
                    (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
                bOpen.setSelected((percentage == null) || (percentage != 0));
            } else {
                bOpen.setSelected((percentage == null) || (percentage != 100));
            }
            bClose.setSelected(false);
        } else if ((stateHolder.actionState != null) && (stateHolder.actionState == 2)) {
            // close
            bOpen.setSelected(false);
            if ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) ||
                    (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) {
                bClose.setSelected((percentage == null) || (percentage == 0));
            } else {
                bClose.setSelected((percentage == null) || (percentage == 100));
            }
        } else {
            bOpen.setSelected(false);
            bClose.setSelected(false);
        }

        // Direction highlights are used only when the device reports a direction but no position;
        // any reported percentage clears both.
        if ((stateHolder.isUp != null) && (stateHolder.percentage == null)) {
            bUp.setSelected(stateHolder.isUp);
            bDown.setSelected(!stateHolder.isUp);
        } else {
            bUp.setSelected(false);
            bDown.setSelected(false);
        }

        if (percentage != null) {
            // Appends the unit only when it is non-null; with percentage 40 and "%" the text reads
            // 40%.
            tvPercentage.setText(stateHolder.percentage + (percentage_unity != null ? percentage_unity : ""));
        } else {
            tvPercentage.setText("");
        }

        // The slat column is redrawn only when it is not pressed, so a drag in progress keeps the
        // colours the user is setting.
        if ((percentage != null) && !llContainerLamelle.isPressed()) {
            if ((lastSend != 0) && ((System.currentTimeMillis() - lastSend) < 2990)) {
                stopInteraction();
            } else {
                managePositionProgress(context);
            }
        }

        // Degrees come from integer division of the 0 to 100 value. For example, 50 gives 90 in
        // 180 mode and 45 in 90 mode, while 33 in 90 mode gives 2970 / 100 = 29.
        if (angle != null) {
            if (!isInteractionStarted) {
                if (actionPermHolder.actionAngle180Enabled) {
                    angleDisplayed = stateHolder.angle * 180 / 100;
                } else if (actionPermHolder.actionAngleEnabled) {
                    angleDisplayed = stateHolder.angle * 90 / 100;
                } else {
                    angleDisplayed = stateHolder.angle;
                }
                // Scaled modes always show a degree sign; otherwise the holder's angle unit is
                // used, or nothing if it is null.
                tvAngle.setText(angleDisplayed + ((actionPermHolder.actionAngle180Enabled || actionPermHolder.actionAngleEnabled) ? "°" : (angle_unity != null ? angle_unity : "")));
            }
        } else {
            tvAngle.setText("");
        }

        // The slider receives the raw 0 to 100 angle, not degrees. It is left alone while held so
        // that the thumb does not jump under the finger.
        if ((angle != null) && (sbValue != null) && !sbValue.isPressed()) {
            if ((lastSend != 0) && ((System.currentTimeMillis() - lastSend) < 2990)) {
                stopInteraction();
            } else {
                sbValue.setProgress(angle);
            }
        }
    }

    /**
     * Colours the slat column from percentage. The level is percentage / 10, rounded; children
     * from that index up turn grey and those below turn green. Example: 47 gives level 5, so
     * children 0 to 4 are green and 5 onward are grey; 100 lights ten. percentage is unboxed here,
     * so callers must ensure it is non-null.
     */
    private void managePositionProgress(Context context) {
        int lamelle_size = (int) (context.getResources().getDimension(R.dimen.taille_lamette));
        int lamelle_margin_top = (int) (context.getResources().getDimension(R.dimen.margintop_lamelle));

        int level = Math.round(((float) percentage) / 10);
        // Goes from the last child down to level. getChildAt returns null for an index past the
        // child count, so a level above the number of slats is skipped by the null check in the
        // second loop.
        for (int i = llContainerLamelle.getChildCount() - 1; i >= level; i--) {
            ImageView lamelle = (ImageView) llContainerLamelle.getChildAt(i);
            if (lamelle != null) {
                lamelle.setImageResource(R.color.material_grey_500);
            }
        }

        for (int i = 0; i < level; i++) {
            ImageView lamelle = (ImageView) llContainerLamelle.getChildAt(i);
            if (lamelle != null) {
                lamelle.setImageResource(R.color.dd_2017_theme_green);
            }
        }
    }

    /**
     * Decides which controls appear and what they send, in three exclusive modes: push only,
     * open/close, or the up/down fallback. Listeners capture the holders passed in and act on
     * those objects until this method runs again. Click handlers update the state holder first,
     * post a refreshView to the main looper, then call executeAction when an action was chosen.
     * Because a click already runs on the main thread, the posted refresh runs after onClick
     * returns.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {
        if (!isViewInited()) return;

        // Stop changes no state; it only requests a redraw and sends STOP on the stop property.
        if (actionPermHolder.actionStopEnabled) {
            bStop.setVisibility(View.VISIBLE);
            bStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String property = DevicePropertyEnum.MOTOR_SW_STOP.toString();
                    String action = DeviceActionEnum.STOP.toString();
                    String args = null;

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    if (action != null) {
                        executeAction(property, action, 0, args);
                    }
                }
            });
        } else {
            bStop.setVisibility(View.GONE);
        }

        // Push mode shows only bOpen, labelled with the generic action text, and each click sends
        // PUSH on the on/off property with no arguments.
        if (actionPermHolder.actionOnOffPushEnable) {
            bUp.setVisibility(View.GONE);
            bDown.setVisibility(View.GONE);
            bOpen.setVisibility(View.VISIBLE);
            bClose.setVisibility(View.GONE);

            bOpen.setText(LocaleManager.getLocalizedString("{CLSID-LBL-ACTION}", context).toUpperCase());
            bOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                    String action = DeviceActionEnum.PUSH.toString();
                    String args = null;

                    executeAction(property, action, 0, args);
                }
            });

        } else if (actionPermHolder.actionOpenEnabled ||
                actionPermHolder.actionTOROnEnabled ||
                actionPermHolder.actionTOROpenEnabled ||
                actionPermHolder.actionLockEnable ||
                actionPermHolder.actionCloseEnabled ||
                actionPermHolder.actionTOROffEnabled ||
                actionPermHolder.actionTORCloseEnabled ||
                actionPermHolder.actionUnlockEnable ||
                actionPermHolder.actionDefaultUnlockEnable ||
                actionPermHolder.actionLockDefaultActivationEnable ||
                actionPermHolder.actionLockReleaseEnable ||
                (actionPermHolder.actionPosEnabled && stateHolder.isOpened != null)) {

            // This mode is chosen when any open, close, TOR or lock permission exists, or when
            // positioning is allowed and the device reports isOpened; otherwise the up/down pair
            // is used.
            bUp.setVisibility(View.GONE);
            bDown.setVisibility(View.GONE);
            bOpen.setVisibility(View.VISIBLE);
            bClose.setVisibility(View.VISIBLE);

            // bOpen carries a lock label only when no open-type permission exists but a lock one
            // does; the default-activation label takes precedence over the plain lock label.
            if ((!actionPermHolder.actionOpenEnabled && !actionPermHolder.actionTOROnEnabled && !actionPermHolder.actionTOROpenEnabled) && (actionPermHolder.actionLockEnable || actionPermHolder.actionLockDefaultActivationEnable)) {
                bOpen.setText(LocaleManager.getLocalizedString(actionPermHolder.actionLockDefaultActivationEnable ? "{CLSID-LBL-LOCK-ACTIVATION}" : "{CLSID-LBL-ACTION-LOCK}", context).toUpperCase());
            } else {
                bOpen.setText(LocaleManager.getLocalizedString("{CLSID-LBL-OPEN}", context).toUpperCase());
            }
            // Mirrors the bOpen rule for bClose: a release or unlock label replaces Close only
            // when no close-type permission exists, and the release label takes precedence.
            if ((!actionPermHolder.actionCloseEnabled && !actionPermHolder.actionTOROffEnabled && !actionPermHolder.actionTORCloseEnabled) && (actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable || actionPermHolder.actionLockReleaseEnable)) {
                bClose.setText(LocaleManager.getLocalizedString(actionPermHolder.actionLockReleaseEnable ? "{CLSID-LBL-LOCK-RELEASE}" : "{CLSID-LBL-ACTION-UNLOCK}", context).toUpperCase());
            } else {
                bClose.setText(LocaleManager.getLocalizedString("{CLSID-LBL-CLOSE}", context).toUpperCase());
            }

            bOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String property = null;
                    String action = null;
                    String args = null;

                    // Precedence for open: OPEN on the motor or TOR property, then TOR ON, then
                    // lock default activation, then lock, then a position command. State fields
                    // are overwritten only when already known, so an unknown state stays null.
                    if (actionPermHolder.actionOpenEnabled || actionPermHolder.actionTOROpenEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = true;
                        property = actionPermHolder.actionOpenEnabled ? DevicePropertyEnum.MOTOR_UD.toString() : DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.OPEN.toString();
                    } else if (actionPermHolder.actionTOROnEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = true;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.ON.toString();
                    } else if (actionPermHolder.actionLockDefaultActivationEnable) {
                        if (stateHolder.isLocked != null)
                            stateHolder.isLocked = true;
                        property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                        action = DeviceActionEnum.LOCK_DEFAULT_ACTIVATION.toString();
                    } else if (actionPermHolder.actionLockEnable) {
                        if (stateHolder.isLocked != null)
                            stateHolder.isLocked = true;
                        property = DevicePropertyEnum.MOTOR_ON_OFF.toString();
                        action = DeviceActionEnum.LOCK.toString();
                    } else if (actionPermHolder.actionPosEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = true;
                        property = DevicePropertyEnum.MOTOR_VA_POS.toString();
                        action = DeviceActionEnum.VALUE.toString();
                        // The position sent for open depends on device type: 100 for STORE_BANNE
                        // and ECRAN_DE_CINEMA, 0 for other types, wrapped in the
                        // Args/Arg/name/value form used by every position and angle command here.
                        args = ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) || (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) ?
                                ("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>100</value></Arg></Args>") : ("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>0</value></Arg></Args>");
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    if (action != null) {
                        executeAction(property, action, 0, args);
                    }
                }
            });

            bClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String property = null;
                    String action = null;
                    String args = null;

                    // Precedence for close: CLOSE on the motor or TOR property, then TOR OFF, then
                    // one of the release or unlock actions, then a position command.
                    if (actionPermHolder.actionCloseEnabled || actionPermHolder.actionTORCloseEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = false;
                        property = actionPermHolder.actionCloseEnabled ? DevicePropertyEnum.MOTOR_UD.toString() : DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.CLOSE.toString();
                    } else if (actionPermHolder.actionTOROffEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = false;
                        property = DevicePropertyEnum.TOR_SW.toString();
                        action = DeviceActionEnum.OFF.toString();
                    } else if (actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable || actionPermHolder.actionLockReleaseEnable) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = false;
                        property = DevicePropertyEnum.MOTOR_ON_OFF.toString();

                        // When several release and unlock permissions are set, LOCK_RELEASE wins
                        // over DEFAULT_UNLOCK, which wins over UNLOCK.
                        if (actionPermHolder.actionLockReleaseEnable)
                            action = DeviceActionEnum.LOCK_RELEASE.toString();
                        else if (actionPermHolder.actionDefaultUnlockEnable)
                            action = DeviceActionEnum.DEFAULT_UNLOCK.toString();
                        else
                            action = DeviceActionEnum.UNLOCK.toString();
                    } else if (actionPermHolder.actionPosEnabled) {
                        if (stateHolder.isOpened != null)
                            stateHolder.isOpened = false;
                        property = DevicePropertyEnum.MOTOR_VA_POS.toString();
                        action = DeviceActionEnum.VALUE.toString();
                        // The close position reverses the open values: 0 for STORE_BANNE and
                        // ECRAN_DE_CINEMA, 100 for other types.
                        args = ((device.getDevc_clsid() == DeviceTypeEnum.STORE_BANNE) || (device.getDevc_clsid() == DeviceTypeEnum.ECRAN_DE_CINEMA)) ?
                                ("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>0</value></Arg></Args>") : ("<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>100</value></Arg></Args>");
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    if (action != null) {
                        executeAction(property, action, 0, args);
                    }
                }
            });
        } else {

            // Fallback mode: the direction pair is shown and the open/close pair hidden.
            bUp.setVisibility(View.VISIBLE);
            bDown.setVisibility(View.VISIBLE);
            bOpen.setVisibility(View.GONE);
            bClose.setVisibility(View.GONE);

            bUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String property = null;
                    String action = null;
                    String args = null;

                    if (actionPermHolder.actionUpEnabled) {
                        if (stateHolder.isUp != null) {
                            stateHolder.isUp = true;
                        }
                        property = DevicePropertyEnum.MOTOR_UD.toString();
                        action = DeviceActionEnum.UP.toString();
                    } else if (actionPermHolder.actionPosEnabled) {
                        if (stateHolder.isUp != null) {
                            stateHolder.isUp = true;
                        }
                        property = DevicePropertyEnum.MOTOR_VA_POS.toString();
                        action = DeviceActionEnum.VALUE.toString();
                        // Up always sends position 0 and down sends 100, whatever the device type.
                        args = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>0</value></Arg></Args>";
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    if (action != null) {
                        executeAction(property, action, 0, args);
                    }
                }
            });

            bDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String property = null;
                    String action = null;
                    String args = null;

                    if (actionPermHolder.actionDownEnabled) {
                        if (stateHolder.isUp != null) {
                            stateHolder.isUp = false;
                        }
                        property = DevicePropertyEnum.MOTOR_UD.toString();
                        action = DeviceActionEnum.DOWN.toString();
                    } else if (actionPermHolder.actionPosEnabled) {
                        if (stateHolder.isUp != null) {
                            stateHolder.isUp = false;
                        }
                        property = DevicePropertyEnum.MOTOR_VA_POS.toString();
                        action = DeviceActionEnum.VALUE.toString();
                        args = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>100</value></Arg></Args>";
                    }

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, stateHolder, actionPermHolder);
                        }
                    });

                    if (action != null) {
                        executeAction(property, action, 0, args);
                    }
                }
            });
        }

        // Enabled states are set after the mode choice and for every mode, so a visible button is
        // disabled when none of its permissions hold.
        bUp.setEnabled(actionPermHolder.actionUpEnabled || actionPermHolder.actionPosEnabled);
        bDown.setEnabled(actionPermHolder.actionDownEnabled || actionPermHolder.actionPosEnabled);

        bOpen.setEnabled(actionPermHolder.actionOpenEnabled || actionPermHolder.actionTOROnEnabled || actionPermHolder.actionTOROpenEnabled
                || actionPermHolder.actionLockEnable || actionPermHolder.actionLockDefaultActivationEnable || actionPermHolder.actionPosEnabled || actionPermHolder.actionOnOffPushEnable);
        bClose.setEnabled(actionPermHolder.actionCloseEnabled || actionPermHolder.actionTOROffEnabled || actionPermHolder.actionTORCloseEnabled
                || actionPermHolder.actionUnlockEnable || actionPermHolder.actionDefaultUnlockEnable || actionPermHolder.actionLockReleaseEnable
                || actionPermHolder.actionPosEnabled);

        // The position area has three layouts: position and angle side by side, angle only, or
        // position only; the area and its separator are hidden when none of the three permissions
        // hold.
        if (actionPermHolder.actionPosEnabled || actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
            if (vSeparator0 != null)
                vSeparator0.setVisibility(View.VISIBLE);
            llContainerPosition.setVisibility(View.VISIBLE);

            if (actionPermHolder.actionPosEnabled && (actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled)) {
                if (vVerticalSeparator0 != null)
                    vVerticalSeparator0.setVisibility(View.VISIBLE);
                if (vVerticalSeparator2 != null)
                    vVerticalSeparator2.setVisibility(View.GONE);
                llContainerMainPosition.setVisibility(View.VISIBLE);
                llContainerSubPosition.setVisibility(View.VISIBLE);
            } else if (actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
                if (vVerticalSeparator0 != null)
                    vVerticalSeparator0.setVisibility(View.VISIBLE);
                if (vVerticalSeparator1 != null)
                    vVerticalSeparator1.setVisibility(View.GONE);
                if (vVerticalSeparator2 != null)
                    vVerticalSeparator2.setVisibility(View.VISIBLE);
                llContainerMainPosition.setVisibility(View.GONE);
                llContainerSubPosition.setVisibility(View.VISIBLE);
            } else {
                if (vVerticalSeparator0 != null)
                    vVerticalSeparator0.setVisibility(View.VISIBLE);
                if (vVerticalSeparator1 != null)
                    vVerticalSeparator1.setVisibility(View.GONE);
                if (vVerticalSeparator2 != null)
                    vVerticalSeparator2.setVisibility(View.VISIBLE);
                llContainerMainPosition.setVisibility(View.VISIBLE);
                llContainerSubPosition.setVisibility(View.GONE);
            }

            // Dragging on the slat column sets a new position locally; nothing is sent until the
            // finger lifts. The listener returns true so that it receives the whole gesture.
            if (actionPermHolder.actionPosEnabled) {
                llContainerLamelle.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        ViewGroup cl = (ViewGroup) v;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_MOVE:
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    startInteraction();
                                }
                                if (v.getHeight() > 0) {
                                    // Clamps the touch y to the column height and scales it to 0
                                    // to 100. Example: height 400 and y 130 give a ratio of 32.5,
                                    // three lit slats from round(3.25), and a percentage of 33
                                    // from round(32.5).
                                    float ratio = (Math.max(0, Math.min(event.getY(), v.getHeight())) * 100.0f) / (v.getHeight());
                                    int count = Math.round(ratio / 10.0f);
                                    // Assumes exactly ten slats at indices 0 to 9.
                                    for (int i = 0; i <= 9; i++) {
                                        ImageView lamelle = (ImageView) cl.getChildAt(i);
                                        if (i < count) {
                                            lamelle.setImageResource(R.color.dd_2017_theme_green);
                                        } else {
                                            lamelle.setImageResource(R.color.material_grey_500);
                                        }
                                    }
                                    percentage = Math.round(ratio);
                                    tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));
                                    break;
                                }
                                break;
                            // Lifting the finger schedules the delayed send through
                            // onStopTrackingTouch; a cancelled gesture only ends the interaction
                            // and sends nothing.
                            case MotionEvent.ACTION_UP:
                                onStopTrackingTouch(context, stateHolder, actionPermHolder);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                stopInteraction();
                                break;
                        }
                        return true;
                    }
                });
            }

            if (actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
                if (sbValue != null) {
                    sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            onStopTrackingTouchAngle(stateHolder, actionPermHolder);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            startInteraction();
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress set from code, including by the repeat runnables below, is
                            // ignored here; only a user drag updates angleDisplayed.
                            if (!fromUser) return;
                            if (angleDisplayed != null) {
                                if (actionPermHolder.actionAngle180Enabled) {
                                    // Converts slider progress to degrees with clamping; progress
                                    // 50 gives 90 in 180 mode and 45 in 90 mode.
                                    angleDisplayed = Math.max(0, Math.min(180, progress * 180 / 100));
                                } else if (actionPermHolder.actionAngleEnabled) {
                                    angleDisplayed = Math.max(0, Math.min(90, progress * 90 / 100));
                                } else {
                                    angleDisplayed = progress;
                                }
                                tvAngle.setText(angleDisplayed + "°");
                            }
                        }
                    });
                }

                if (ibPlusAngle != null) {
                    // The click listener is cleared and a touch listener used instead, so a press
                    // can step once and then repeat.
                    ibPlusAngle.setOnClickListener(null);

                    ibPlusAngle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The first step happens immediately on press.
                                    // updateIncrementAngle then repeats every 200 ms while
                                    // touchedAngle stays true, up to 180 or 90. Returning false
                                    // leaves the event to the button itself.
                                    if (actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
                                        startInteraction();
                                        int amax = actionPermHolder.actionAngle180Enabled ? 180 : 90;
                                        if ((angleDisplayed != null) && (angleDisplayed < amax)) {
                                            angleDisplayed = Math.min(amax, angleDisplayed + 1);
                                            tvAngle.setText(angleDisplayed + "°");
                                            touchedAngle = true;
                                            incrementationHandlerAngle.postDelayed(updateIncrementAngle, 200);
                                        }
                                    }
                                    break;
                                default:
                                    return false;
                                // Release and cancel both end the hold and schedule the angle
                                // send. Other actions, such as moves, hit the default branch and
                                // are passed on untouched.
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouchAngle(stateHolder, actionPermHolder);
                                    break;
                            }
                            return false;
                        }
                    });
                }

                if (ibMinusAngle != null) {
                    ibMinusAngle.setOnClickListener(null);

                    ibMinusAngle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // Mirror of the plus button: steps down by one degree, never
                                    // below 0, then repeats through updateDecrementAngle.
                                    if (actionPermHolder.actionAngleEnabled || actionPermHolder.actionAngle180Enabled) {
                                        startInteraction();
                                        if ((angleDisplayed != null) && (angleDisplayed > 0)) {
                                            angleDisplayed = Math.max(0, angleDisplayed - 1);
                                            tvAngle.setText(angleDisplayed + "°");
                                            touchedAngle = true;
                                            incrementationHandlerAngle.postDelayed(updateDecrementAngle, 200);
                                        }
                                    }
                                    break;
                                default:
                                    return false;
                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    onStopTrackingTouchAngle(stateHolder, actionPermHolder);
                                    break;
                            }
                            return false;
                        }
                    });
                }
            }
        } else {
            if (vSeparator0 != null)
                vSeparator0.setVisibility(View.GONE);
            llContainerPosition.setVisibility(View.GONE);
        }

        // The step buttons send ANGLE_MOINS or ANGLE_PLUS immediately on each click, without the
        // delayed send or a lastSend update.
        if (actionPermHolder.actionPMAngleMoinsEnable || actionPermHolder.actionPMAnglePlusEnable) {
            if (vSeparator1 != null)
                vSeparator1.setVisibility(View.VISIBLE);
            llContainerAnglePM.setVisibility(View.VISIBLE);

            ibMinusAnglePM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String property = null;
                    String action = null;
                    String args = null;

                    if (actionPermHolder.actionPMAngleMoinsEnable) {
                        property = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString();
                        action = DeviceActionEnum.ANGLE_MOINS.toString();
                        executeAction(property, action, 0, args);
                    }
                }
            });

            ibPlusAnglePM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String property = null;
                    String action = null;
                    String args = null;

                    if (actionPermHolder.actionPMAnglePlusEnable) {
                        property = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM.toString();
                        action = DeviceActionEnum.ANGLE_PLUS.toString();
                        executeAction(property, action, 0, args);
                    }
                }
            });
        } else {
            if (vSeparator1 != null)
                vSeparator1.setVisibility(View.GONE);
            llContainerAnglePM.setVisibility(View.GONE);
        }
    }



    /**
     * Cleared when a drag ends; updateIncrement and updateDecrement keep reposting themselves only
     * while it is true.
     */
    private boolean touched = false;
    /**
     * Ends a slat drag. It cancels repeat runnables and any send still pending, redraws the slats
     * from percentage, stamps lastSend and ends the interaction, then schedules one send of the
     * current percentage after 1000 ms on a fresh Timer. A gesture ended within that second
     * cancels the earlier task, so only the last value goes out.
     */
    private synchronized void onStopTrackingTouch(final Context context, final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {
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

        managePositionProgress(context);

        // Stamping before scheduling means a state report arriving during the one-second wait is
        // ignored rather than moving the slats back.
        lastSend = System.currentTimeMillis();
        stopInteraction();

        incrementationTimer = new Timer();
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. It stamps lastSend again so the ignore window
                // extends about three seconds past the actual send, and reads percentage at run
                // time. Example: percentage 33 sends value 33 in the POSITION argument.
                lastSend = System.currentTimeMillis();

                if (actionPermHolder.actionPosEnabled) {
                    String property = DevicePropertyEnum.MOTOR_VA_POS.toString();
                    String action = DeviceActionEnum.VALUE.toString();
                    String args = "<Args><Arg><name>" + PropertyValueEnum.POSITION.toString() + "</name><value>" + percentage + "</value></Arg></Args>";

                    executeAction(property, action, 0, args);
                }
            }
        };

        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }



    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Created with the no-argument constructor, so it binds to the looper of the thread that
     * builds this object; that thread must have one.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * Each run cancels any pending position send, raises percentage by one up to 100, shows it,
     * and reposts itself after 200 ms while touched holds. Starting from 97, three runs reach 100
     * and posting then stops.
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

            if (touched && (percentage < 100)) {
                percentage = Math.min(100, percentage + 1);
                tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));

                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };
    /**
     * Mirror of updateIncrement: lowers percentage by one per 200 ms tick while touched holds,
     * stopping at 0.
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

            if (touched && (percentage > 0)) {
                percentage = Math.max(0, percentage - 1);
                tvPercentage.setText(percentage + (percentage_unity != null ? percentage_unity : ""));

                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };


    /**
     * Set by a press on the plus or minus angle button and cleared when the gesture ends; the
     * angle repeat runnables continue only while it is true.
     */
    private boolean touchedAngle = false;
    /**
     * Ends an angle gesture and converts degrees back to the 0 to 100 scale with integer division,
     * clamped, using the maximum from the field copied in refreshView. Examples: 45 degrees in 90
     * mode gives 50, 45 in 180 mode gives 25, and 29 in 90 mode gives 2900 / 90 = 32. With no
     * angleDisplayed it only ends the interaction and schedules nothing.
     */
    private synchronized void onStopTrackingTouchAngle(final MotorStateHolder stateHolder, final MotorActionPermHolder actionPermHolder) {
        touchedAngle = false;
        if (incrementationHandlerAngle != null) {
            incrementationHandlerAngle.removeCallbacks(updateIncrementAngle);
            incrementationHandlerAngle.removeCallbacks(updateDecrementAngle);
        }
        if (incrementationTimerAngle != null) {
            incrementationTimerAngle.cancel();
        }
        if (incrementationTimerTaskAngle != null) {
            incrementationTimerTaskAngle.cancel();
        }

        if (angleDisplayed == null) {
            stopInteraction();
            return;
        }

        lastSend = System.currentTimeMillis();
        stopInteraction();

        int amax = actionAngle180Enabled ? 180 : 90;
        angle = Math.max(0, Math.min((angleDisplayed * 100) / amax, 100));

        incrementationTimerAngle = new Timer();
        incrementationTimerTaskAngle = new TimerTask() {
            @Override
            public void run() {
                lastSend = System.currentTimeMillis();

                // After one second, the angle is sent on the 180 property when that permission is
                // set, otherwise on the plain angle property. Neither is sent if both permissions
                // are false.
                if (actionPermHolder.actionAngle180Enabled) {
                    String property = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180.toString();
                    String action = DeviceActionEnum.VALUE.toString();
                    String args = "<Args><Arg><name>" + PropertyValueEnum.ANGLE.toString() + "</name><value>" + angle + "</value></Arg></Args>";

                    executeAction(property, action, 0, args);
                } else if (actionPermHolder.actionAngleEnabled) {
                    String property = DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE.toString();
                    String action = DeviceActionEnum.VALUE.toString();
                    String args = "<Args><Arg><name>" + PropertyValueEnum.ANGLE.toString() + "</name><value>" + angle + "</value></Arg></Args>";

                    executeAction(property, action, 0, args);
                }
            }
        };

        incrementationTimerAngle.schedule(incrementationTimerTaskAngle, 1000);
    }

    private TimerTask incrementationTimerTaskAngle;
    private Timer incrementationTimerAngle;
    private Handler incrementationHandlerAngle = new Handler();
    /**
     * Each tick cancels any pending angle send, raises angleDisplayed by one degree up to 180 or
     * 90, and updates the text and the slider. It then reposts itself after 200 ms while
     * touchedAngle holds. The slider update is not marked as from the user, so onProgressChanged
     * ignores it.
     */
    private Runnable updateIncrementAngle = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerAngle != null) {
                incrementationTimerAngle.cancel();
            }
            if (incrementationTimerTaskAngle != null) {
                incrementationTimerTaskAngle.cancel();
            }

            int amax = actionAngle180Enabled ? 180 : 90;
            if (touchedAngle && (angleDisplayed < amax)) {
                angleDisplayed = Math.min(amax, angleDisplayed + 1);
                tvAngle.setText(angleDisplayed + "°");

                if (sbValue != null) {
                    sbValue.setProgress(angleDisplayed);
                }

                incrementationHandlerAngle.postDelayed(updateIncrementAngle, 200);
            }
        }
    };
    /**
     * Mirror of updateIncrementAngle: lowers angleDisplayed by one degree per 200 ms tick while
     * touchedAngle holds, stopping at 0.
     */
    private Runnable updateDecrementAngle = new Runnable() {
        @Override
        public void run() {
            if (incrementationTimerAngle != null) {
                incrementationTimerAngle.cancel();
            }
            if (incrementationTimerTaskAngle != null) {
                incrementationTimerTaskAngle.cancel();
            }

            if (touchedAngle && (angleDisplayed > 0)) {
                angleDisplayed = Math.max(0, angleDisplayed - 1);
                tvAngle.setText(angleDisplayed + "°");

                if (sbValue != null) {
                    sbValue.setProgress(angleDisplayed);
                }

                incrementationHandlerAngle.postDelayed(updateDecrementAngle, 200);
            }
        }
    };
}
