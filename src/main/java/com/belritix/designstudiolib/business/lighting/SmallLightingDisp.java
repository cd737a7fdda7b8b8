/*
 * Shows a lighting device as a small tile: the constructor inflates the tile layout, picks icons
 * and an action-permission holder from the device class, and refreshUI turns the fields of
 * stateHolder into an icon, an optional tinted colour mask and a percentage label.
 * getCustomOnClickListenerManagement handles a tap when only simple on/off switching is allowed:
 * it flips the cached state at once, posts refreshUI to the main thread and sends an ON, OFF or
 * TOGGLE action on channel "0". When finer actions are allowed, or state is unknown, it returns
 * false and the tap is not handled here. The base class reads both holders through
 * getActionPermHolder and getStateHolder.
 */
package com.belritix.designstudiolib.business.lighting;

import android.graphics.PorterDuff;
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

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.action.DeviceActionEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SmallLightingDisp extends SmallWidgetDisp {

    /**
     * Stays null when the device has no class; then neither instanceof branch of
     * getCustomOnClickListenerManagement matches and the tap falls through to return false.
     */
    ActionPermHolder actionPermHolder = null;

    /**
     * State kinds this tile tracks; refreshUI and the click handler read its isOn, isOpened,
     * percentage and color fields, any of which may be null when unknown.
     */
    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[]{
            DeviceStateEnum.LIGHT,
            DeviceStateEnum.SOCKET,
            DeviceStateEnum.OPENED,
            DeviceStateEnum.LED,
            DeviceStateEnum.POSITION_PERCENTAGE,
            DeviceStateEnum.VALUE_LED_RED,
            DeviceStateEnum.VALUE_LED_GREEN,
            DeviceStateEnum.VALUE_LED_BLUE,
            DeviceStateEnum.VALUE_LED_RGB,
            DeviceStateEnum.VALUE_LED_COLD_WHITE,
            DeviceStateEnum.VALUE_LED_WARM_WHITE,
            DeviceStateEnum.DIMMING_LED_RED,
            DeviceStateEnum.DIMMING_LED_GREEN,
            DeviceStateEnum.DIMMING_LED_BLUE,
            DeviceStateEnum.COLOR_RGB,
            DeviceStateEnum.BRIGHTNESS,
            DeviceStateEnum.BATTERY
    });

    public SmallLightingDisp(Project activity, DeviceDescriptor device, WidgetDescriptor widget, boolean isPageStatic) {

        super(activity, device, widget, isPageStatic);

        // attachToRoot is true, so the layout's views become children of this view and the
        // findViewById calls below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.widget_deft_lighting_disp, this, true);

        rlStateIconContainer = (ViewGroup) findViewById(R.id.rlStateIconContainer);
        ivWidgetState = (ImageView) findViewById(R.id.ivWidgetState);
        ivMask = (ImageView) findViewById(R.id.ivMask);

        rlStateLabelContainer = (ViewGroup) findViewById(R.id.rlStateLabelContainer);
        tvWidgetMainStateLabel = (TextView) findViewById(R.id.tvWidgetMainStateLabel);
        tvWidgetSubStateLabel = (TextView) findViewById(R.id.tvWidgetSubStateLabel);


        rlStateIconContainer.setVisibility(View.VISIBLE);
        // LED_RVB and PHILIPS_HUE get an off icon plus a mask image that refreshUI tints, and both
        // use LEDActionPermHolder; every other non-null class uses LightingActionPermHolder and
        // keeps the layout's icons until refreshUI.
        if (device.getDevc_clsid() != null) {
            if (device.getDevc_clsid() == DeviceTypeEnum.LED_RVB) {
                ivWidgetState.setImageResource(R.drawable.icon_led_off);
                ivMask.setImageResource(R.drawable.icon_led_mask);
                actionPermHolder = new LEDActionPermHolder();
            } else {
                if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                    ivWidgetState.setImageResource(R.drawable.philips_hue_off);
                    ivMask.setImageResource(R.drawable.philips_hue_mask);
                    actionPermHolder = new LEDActionPermHolder();
                } else {
                    actionPermHolder = new LightingActionPermHolder();
                }
            }
        }

        // Called by hand because this view is built in code rather than inflated from XML, so the
        // framework does not call onFinishInflate for it.
        onFinishInflate();

    }

    @Override
    protected ActionPermHolder getActionPermHolder() {
        return actionPermHolder;
    }

    @Override
    protected StateHolder getStateHolder() {
        return stateHolder;
    }

    @Override
    protected void initOneState(StateDescriptor stateDescriptor) {
    }

    @Override
    protected boolean initStateValue() {
        return true;
    }

    @Override
    protected void refreshUI() {

        if (device.getDevc_clsid() != null) {
            // Supplies the on/opened and off/closed drawables for this device class, used by every
            // branch of the switch below.
            DeviceTypeDisplayEnum deviceTypeDisplay = DeviceTypeDisplayEnum.getEnumFromDeviceTypeEnum(device.getDevc_clsid());

            switch (device.getDevc_clsid()) {
                case LED_RVB:
                case PHILIPS_HUE:
                    // With a known colour, the mask is tinted with SRC_IN so only its opaque
                    // pixels take the colour, and an unknown on-state (null) counts as on. Without
                    // a colour the icon swaps between on and off drawables, and with neither known
                    // nothing changes.
                    if (stateHolder.color != null) {
                        if (stateHolder.isOn == null || stateHolder.isOn) {
                            ivMask.setVisibility(View.VISIBLE);
                            ivMask.setColorFilter(stateHolder.color, PorterDuff.Mode.SRC_IN);
                        } else {
                            ivMask.setVisibility(View.INVISIBLE);
                        }
                    } else if (stateHolder.isOn != null) {
                        ivWidgetState.setImageResource(stateHolder.isOn ? deviceTypeDisplay.getResIdOnOpened() : deviceTypeDisplay.getResIdOffClosed());
                    }
                    break;
                // Sockets show on only when isOn is exactly true; an unknown state shows the off
                // icon.
                case PRISES_ELECTRIQUES:
                    if (stateHolder.isOn != null && stateHolder.isOn)
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOnOpened());
                    else
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOffClosed());
                    break;
                default:
                    // Shows on when isOn is true and the percentage is unknown or above zero, or
                    // when isOn is unknown and the percentage is above zero. Example: isOn true
                    // with percentage 0 shows off unless isOpened is true; isOn null with
                    // percentage 30 shows on.
                    if (stateHolder.isOn != null && stateHolder.isOn && (stateHolder.percentage == null || stateHolder.percentage > 0))
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOnOpened());
                    else if (stateHolder.isOn == null && stateHolder.percentage != null && stateHolder.percentage > 0)
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOnOpened());
                    else if (stateHolder.isOpened != null && stateHolder.isOpened)
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOnOpened());
                    else
                        ivWidgetState.setImageResource(deviceTypeDisplay.getResIdOffClosed());
                    break;
            }
        } else {
            // Without a device class, the same on rules apply, but isOpened is ignored and fixed
            // lamp drawables are used.
            if (stateHolder.isOn != null && stateHolder.isOn && (stateHolder.percentage == null || stateHolder.percentage > 0))
                ivWidgetState.setImageResource(R.drawable.icon_lampe_on);
            else if (stateHolder.isOn == null && stateHolder.percentage != null && stateHolder.percentage > 0)
                ivWidgetState.setImageResource(R.drawable.icon_lampe_on);
            else
                ivWidgetState.setImageResource(R.drawable.icon_lampe);
        }

        // A switched-off device always reads "0%" whatever its stored level: isOn false with
        // percentage 70 shows "0%", while isOn null with percentage 70 shows "70%". With no
        // percentage the whole label container is removed from layout.
        if (stateHolder.percentage != null) {
            rlStateLabelContainer.setVisibility(View.VISIBLE);
            tvWidgetMainStateLabel.setText((stateHolder.isOn != null && !stateHolder.isOn) ? "0%" : stateHolder.percentage + "%");
        } else {
            rlStateLabelContainer.setVisibility(View.GONE);
        }

        // Runs after this class has set its own icon and label.
        super.refreshUI();
    }

    @Override
    protected boolean getCustomOnClickListenerManagement() {
        // With neither on nor opened state known there is nothing to flip, so the tap is left
        // unhandled.
        if (stateHolder.isOn == null && stateHolder.isOpened == null) {
            return false;
        }

        String action = null;
        String property = null;

        if (actionPermHolder instanceof LightingActionPermHolder) {
            // When a value action is allowed, the tap is not treated as a plain switch.
            if (((LightingActionPermHolder) actionPermHolder).actionValueEnabled) {
                return false;
            }

            // A device in error consumes the tap without sending anything.
            if (hasError()) return true;

            // On a locked tile the first tap only leaves lock mode and closes the current small
            // control; no action is sent.
            if (isLocked) {
                disableLockMode();
                ((Project) context).getCurrentFragment().getCurrentSmallWidgetControl().closeNow();
                return true;
            }

            // Switch actions take priority over dimmer switching when both qualify. Example: isOn
            // true with OFF allowed sets isOn false and sends OFF; with only TOGGLE allowed it
            // sends TOGGLE instead.
            if ((((LightingActionPermHolder) actionPermHolder).actionTOROffEnabled && ((LightingActionPermHolder) actionPermHolder).actionTOROnEnabled) || ((LightingActionPermHolder) actionPermHolder).actionTORToggleEnabled) {
                property = DevicePropertyEnum.TOR_SW.toString();
                if (stateHolder.isOn == null && stateHolder.isOpened == null && ((LightingActionPermHolder) actionPermHolder).actionTORToggleEnabled) {
                    action = DeviceActionEnum.TOGGLE.toString();
                } else if (stateHolder.isOn != null) {
                    if (stateHolder.isOn) {
                        stateHolder.isOn = false;
                        action = (((LightingActionPermHolder) actionPermHolder).actionTOROffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
                    } else {
                        stateHolder.isOn = true;
                        action = (((LightingActionPermHolder) actionPermHolder).actionTOROnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
                    }
                } else if (stateHolder.isOpened != null) {
                    if (stateHolder.isOpened) {
                        stateHolder.isOpened = false;
                        action = (((LightingActionPermHolder) actionPermHolder).actionTOROffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
                    } else {
                        stateHolder.isOpened = true;
                        action = (((LightingActionPermHolder) actionPermHolder).actionTOROnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
                    }
                }
            } else if ((((LightingActionPermHolder) actionPermHolder).actionDIMOffEnabled && ((LightingActionPermHolder) actionPermHolder).actionDIMOnEnabled) || ((LightingActionPermHolder) actionPermHolder).actionDIMToggleEnabled) {
                property = DevicePropertyEnum.DIMMER_SW.toString();
                if (stateHolder.isOn == null && ((LightingActionPermHolder) actionPermHolder).actionDIMToggleEnabled) {
                    action = DeviceActionEnum.TOGGLE.toString();
                } else if (stateHolder.isOn != null) {
                    if (stateHolder.isOn) {
                        stateHolder.isOn = false;
                        action = (((LightingActionPermHolder) actionPermHolder).actionDIMOffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
                    } else {
                        stateHolder.isOn = true;
                        action = (((LightingActionPermHolder) actionPermHolder).actionDIMOnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
                    }
                }
            }

            // The cached state has already been flipped, so the posted refreshUI shows the new
            // icon on the main thread without waiting for the device to report back.
            if (action != null && getDevice() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        refreshUI();
                    }
                });

                executeAction(action, property, null, getDevice().getDevice_key(), "0");

                return true;
            }
        } else if (actionPermHolder instanceof LEDActionPermHolder) {
            // Any colour, value or dimmer control being allowed means the tap is not treated as a
            // plain on/off switch.
            if (((LEDActionPermHolder) actionPermHolder).actionDimmerEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionDimmerREnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionDimmerGEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionDimmerBEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueREnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueGEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueBEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueRGBEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueCWEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionValueWWEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionHueRGBEnabled ||
                    ((LEDActionPermHolder) actionPermHolder).actionHueBrightnessEnabled
                    )
                return false;

            if (hasError()) return true;

            if (isLocked) {
                disableLockMode();
                ((Project) context).getCurrentFragment().getCurrentSmallWidgetControl().closeNow();
                return true;
            }

            // The RGB switch accepts ON/OFF or TOGGLE; the Hue switch below is used only when both
            // its ON and OFF are allowed, has no toggle fallback and sends nothing while isOn is
            // null.
            if ((((LEDActionPermHolder) actionPermHolder).actionOffEnabled &&
                    ((LEDActionPermHolder) actionPermHolder).actionOnEnabled)
                    || ((LEDActionPermHolder) actionPermHolder).actionToggleEnabled)
            {
                property = DevicePropertyEnum.LEDRGB_SW.toString();
                if (stateHolder.isOn == null && ((LEDActionPermHolder) actionPermHolder).actionToggleEnabled) {
                    action = DeviceActionEnum.TOGGLE.toString();
                } else if (stateHolder.isOn != null) {
                    if (stateHolder.isOn) {
                        stateHolder.isOn = false;
                        action = (((LEDActionPermHolder) actionPermHolder).actionOffEnabled ? DeviceActionEnum.OFF : DeviceActionEnum.TOGGLE).toString();
                    } else {
                        stateHolder.isOn = true;
                        action = (((LEDActionPermHolder) actionPermHolder).actionOnEnabled ? DeviceActionEnum.ON : DeviceActionEnum.TOGGLE).toString();
                    }
                }
            }
            else if ((((LEDActionPermHolder) actionPermHolder).actionHueOffEnabled &&
                    ((LEDActionPermHolder) actionPermHolder).actionHueOnEnabled))
            {
                property = DevicePropertyEnum.LEDHUE_SW.toString();
                if (stateHolder.isOn != null) {
                    if (stateHolder.isOn) {
                        stateHolder.isOn = false;
                        action = (DeviceActionEnum.OFF).toString();
                    } else {
                        stateHolder.isOn = true;
                        action = (DeviceActionEnum.ON).toString();
                    }
                }
            }

            // Same flow as the lighting branch: show the flipped state, then send the action on
            // channel "0".
            if (action != null && getDevice() != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        refreshUI();
                    }
                });

                executeAction(action, property, null, getDevice().getDevice_key(), "0");

                return true;
            }
        }


        // Reached when no permission holder exists or no action could be built.
        return false;
    }
}
