/*
 * Derives, from a device's list of action descriptors, which motor, slat, lock and on/off switch
 * actions are currently allowed, and keeps one public boolean per action. authorizationManagement
 * scans every descriptor into local flags, compares each one with the stored field, and then
 * overwrites all the fields. As a result, the fields reflect only the latest scan and never build
 * up across calls. The returned boolean is true only when at least one flag changed. The
 * one-argument form delegates to the two-argument form with doStrict false.
 */
package holders.motor;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;
import model.device.IObjectWithAction;

/**
 * All flags start false, so the first scan that finds any permitted action returns true.
 */
public class MotorActionPermHolder implements ActionPermHolder {

    /**
     * Each flag is rewritten by every authorizationManagement call, so a value set directly from
     * outside is lost on the next scan.
     */
    public boolean actionPosEnabled = false;
    public boolean actionUpEnabled = false;
    public boolean actionDownEnabled = false;
    public boolean actionOpenEnabled = false;
    public boolean actionCloseEnabled = false;
    public boolean actionStopEnabled = false;
    public boolean actionAngleEnabled = false;
    public boolean actionAngle180Enabled = false;
    /**
     * The plus and minus slat-angle flags are set only in the non-strict scan, from ANGLE_MOINS or
     * ANGLE_PLUS actions on MOTOR_VA_SLAT_ANGLE_PM.
     */
    public boolean actionPMAngleMoinsEnable = false;
    public boolean actionPMAnglePlusEnable = false;
    /**
     * The lock, unlock, default-unlock, release, default-activation and push flags come only from
     * MOTOR_ON_OFF descriptors in the non-strict scan, so a strict scan always clears them.
     */
    public boolean actionLockEnable = false;
    public boolean actionUnlockEnable = false;
    public boolean actionDefaultUnlockEnable = false;
    public boolean actionLockReleaseEnable = false;
    public boolean actionLockDefaultActivationEnable = false;
    public boolean actionOnOffPushEnable = false;

    /**
     * The TOR flags come only from TOR_SW descriptors in the non-strict scan, so a strict scan
     * always leaves them false.
     */
    public boolean actionTOROnEnabled = false;
    public boolean actionTOROffEnabled = false;
    public boolean actionTOROpenEnabled = false;
    public boolean actionTORCloseEnabled = false;
    public boolean actionTORToggleEnabled = false;

    /**
     * Check properties that can be interracted with. Determine which buttons
     * must be "locked" and which must be "released".
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction objectWithAction) {
        // Non-strict mode requires each flag to come from its expected property and action pair.
        return this.authorizationManagement(objectWithAction, false);
    }

    /**
     * Returns true when any flag differs from the previous call's result. For example, with all
     * fields false and a single MOTOR_UD/UP descriptor, bUpEna becomes true and the call returns
     * true; a second call with the same list returns false.
     */
    @Override
    public boolean authorizationManagement(IObjectWithAction objectWithAction, boolean doStrict) {
        // Every candidate flag starts false, so an action missing from this scan disables it.
        // Several locals share names with fields, which is why the stores below use the this
        // prefix.
        boolean bPosEna = false;
        boolean bUpEna = false;
        boolean bDownEna = false;
        boolean bOpenEna = false;
        boolean bCloseEna = false;
        boolean bStopEna = false;
        boolean bAngleEna = false;
        boolean bAngle180Ena = false;
        boolean anglePMPlusEnable = false;
        boolean anglePMMoinsEnable = false;
        boolean actionLockEnable = false;
        boolean actionUnlockEnable = false;
        boolean actionDefaultUnlockEnable = false;
        boolean actionLockReleaseEnable = false;
        boolean actionLockDefaultActivationEnable = false;
        boolean actionTOROnEnabled = false;
        boolean actionTOROffEnabled = false;
        boolean actionTOROpenEnabled = false;
        boolean actionTORCloseEnabled = false;
        boolean actionTORToggleEnabled = false;
        boolean actionOnOffPushEnable = false;

        // A null object or a null action list leaves every local false. That clears all fields,
        // and the call returns true if any field had been set.
        if (objectWithAction != null && objectWithAction.getActions() != null) {
            for (IActionDescriptor act : objectWithAction.getActions()) {
                // Strict mode matches by property first: MOTOR_VA_POS with any action enables
                // positioning, MOTOR_VA_SLAT_ANGLE with any action enables both position and
                // angle, and any other property falls back to matching the action alone. This
                // branch never sets the angle-180, plus/minus, lock, push or TOR flags.
                if (doStrict) {
                    // On MOTOR_UD, the strict branch accepts OPEN, CLOSE, UP, DOWN, VALUE and
                    // STOP, and VALUE here enables positioning.
                    if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
                        if (act.getAction_clsid() == DeviceActionEnum.OPEN) {
                            bOpenEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE) {
                            bCloseEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.UP) {
                            bUpEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.DOWN) {
                            bDownEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                            bPosEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.STOP) {
                            bStopEna = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_POS) {
                        bPosEna = true;
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE) {
                        bPosEna = true;
                        bAngleEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                        bOpenEna = true;
                        bCloseEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.OPEN) {
                        bOpenEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE) {
                        bCloseEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.UP) {
                        bUpEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.DOWN) {
                        bDownEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                        bPosEna = true;
                    } else if (act.getAction_clsid() == DeviceActionEnum.STOP) {
                        bStopEna = true;
                    }
                } else {
                    // Non-strict mode requires each flag's expected property together with its
                    // expected action, and ignores any other pair; VALUE and STOP on MOTOR_UD set
                    // nothing here.
                    if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_UD) {
                        if (act.getAction_clsid() == DeviceActionEnum.OPEN) {
                            bOpenEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE) {
                            bCloseEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.UP) {
                            bUpEna = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.DOWN) {
                            bDownEna = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_POS) {
                        // Only VALUE on the position property enables positioning.
                        if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                            bPosEna = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_SW_STOP) {
                        // STOP must come from MOTOR_SW_STOP here, whereas the strict branch
                        // accepts STOP on any property it reaches.
                        if (act.getAction_clsid() == DeviceActionEnum.STOP) {
                            bStopEna = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE) {
                        if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                            bAngleEna = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_180) {
                        if (act.getAction_clsid() == DeviceActionEnum.VALUE) {
                            bAngle180Ena = true;
                        }
                    } else if (act.getAction_clsid() == DeviceActionEnum.ANGLE_MOINS) {
                        // The action is tested before the property here, but only after the
                        // property branches above have failed. For example, ANGLE_MOINS on
                        // MOTOR_UD enters the MOTOR_UD branch and sets nothing.
                        if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM) {
                            anglePMMoinsEnable = true;
                        }
                    } else if (act.getAction_clsid() == DeviceActionEnum.ANGLE_PLUS) {
                        if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_VA_SLAT_ANGLE_PM) {
                            anglePMPlusEnable = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.MOTOR_ON_OFF) {
                        // MOTOR_ON_OFF carries both the lock-related actions and the push action.
                        if (act.getAction_clsid() == DeviceActionEnum.LOCK) {
                            actionLockEnable = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.UNLOCK) {
                            actionUnlockEnable = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.DEFAULT_UNLOCK) {
                            actionDefaultUnlockEnable = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.LOCK_RELEASE) {
                            actionLockReleaseEnable = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.LOCK_DEFAULT_ACTIVATION) {
                            actionLockDefaultActivationEnable = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.PUSH) {
                            actionOnOffPushEnable = true;
                        }
                    } else if (act.getProp_clsid() == DevicePropertyEnum.TOR_SW) {
                        // On TOR_SW, OPEN and CLOSE set the TOR flags, not the motor open and
                        // close flags.
                        if (act.getAction_clsid() == DeviceActionEnum.ON) {
                            actionTOROnEnabled = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OFF) {
                            actionTOROffEnabled = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.OPEN) {
                            actionTOROpenEnabled = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.CLOSE) {
                            actionTORCloseEnabled = true;
                        } else if (act.getAction_clsid() == DeviceActionEnum.TOGGLE) {
                            actionTORToggleEnabled = true;
                        }

                    }
                }
            }
        }

        // Every comparison reads the previous field values before any of them is overwritten;
        // doing the stores first would make the method always return false.
        boolean refresh = false;
        if (this.actionPosEnabled != bPosEna) {
            refresh = true;
        }
        if (this.actionUpEnabled != bUpEna) {
            refresh = true;
        }
        if (this.actionDownEnabled != bDownEna) {
            refresh = true;
        }
        if (this.actionOpenEnabled != bOpenEna) {
            refresh = true;
        }
        if (this.actionCloseEnabled != bCloseEna) {
            refresh = true;
        }
        if (this.actionStopEnabled != bStopEna) {
            refresh = true;
        }
        if (this.actionAngleEnabled != bAngleEna) {
            refresh = true;
        }
        if (this.actionAngle180Enabled != bAngle180Ena) {
            refresh = true;
        }

        if (this.actionPMAngleMoinsEnable != anglePMMoinsEnable) {
            refresh = true;
        }
        if (this.actionPMAnglePlusEnable != anglePMPlusEnable) {
            refresh = true;
        }
        if (this.actionLockEnable != actionLockEnable) {
            refresh = true;
        }
        if (this.actionUnlockEnable != actionUnlockEnable) {
            refresh = true;
        }
        if (this.actionDefaultUnlockEnable != actionDefaultUnlockEnable) {
            refresh = true;
        }
        if (this.actionLockReleaseEnable != actionLockReleaseEnable) {
            refresh = true;
        }
        if (this.actionLockDefaultActivationEnable != actionLockDefaultActivationEnable) {
            refresh = true;
        }
        if (this.actionTOROnEnabled != actionTOROnEnabled) {
            refresh = true;
        }
        if (this.actionTOROffEnabled != actionTOROffEnabled) {
            refresh = true;
        }
        if (this.actionTOROpenEnabled != actionTOROpenEnabled) {
            refresh = true;
        }
        if (this.actionTORCloseEnabled != actionTORCloseEnabled) {
            refresh = true;
        }
        if (this.actionTORToggleEnabled != actionTORToggleEnabled) {
            refresh = true;
        }
        if (this.actionOnOffPushEnable != actionOnOffPushEnable) {
            refresh = true;
        }

        // All fields are replaced whether or not refresh is true, so the holder mirrors only the
        // latest scan.
        this.actionPosEnabled = bPosEna;
        this.actionUpEnabled = bUpEna;
        this.actionDownEnabled = bDownEna;
        this.actionOpenEnabled = bOpenEna;
        this.actionCloseEnabled = bCloseEna;
        this.actionStopEnabled = bStopEna;
        this.actionAngleEnabled = bAngleEna;
        this.actionAngle180Enabled = bAngle180Ena;
        this.actionPMAngleMoinsEnable = anglePMMoinsEnable;
        this.actionPMAnglePlusEnable = anglePMPlusEnable;
        this.actionLockEnable = actionLockEnable;
        this.actionUnlockEnable = actionUnlockEnable;
        this.actionDefaultUnlockEnable = actionDefaultUnlockEnable;
        this.actionLockReleaseEnable = actionLockReleaseEnable;
        this.actionLockDefaultActivationEnable = actionLockDefaultActivationEnable;
        this.actionOnOffPushEnable = actionOnOffPushEnable;
        this.actionTOROnEnabled = actionTOROnEnabled;
        this.actionTOROffEnabled = actionTOROffEnabled;
        this.actionTOROpenEnabled = actionTOROpenEnabled;
        this.actionTORCloseEnabled = actionTORCloseEnabled;
        this.actionTORToggleEnabled = actionTORToggleEnabled;

        // True means at least one permission changed since the previous call.
        return refresh;
    }
}
