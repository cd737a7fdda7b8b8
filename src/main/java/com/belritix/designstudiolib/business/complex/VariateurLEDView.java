/*
 * Shows and controls an RGB LED dimmer: a color picker edits the color held in stateHolder, a
 * tinted mask image displays it, and taps or long presses send commands. Picker drags only update
 * stateHolder and call refreshUI for a local preview, while picking a color sends it to the device
 * as one combined RGB action or as three single-channel actions. refreshUI reads actionPermHolder
 * to decide which listeners to install and whether the picker stays visible, and reads stateHolder
 * to tint the mask. It does nothing until the view is attached.
 */
package com.belritix.designstudiolib.business.complex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.ColorPickerView;
import com.google.OnPickingColorListener;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.activities.Project;
import com.belritix.designstudiolib.business.lighting.LedControlDialog;
import com.belritix.designstudiolib.core.model.device.DeviceDescriptor;
import com.belritix.designstudiolib.model.WidgetDescriptor;

import holders.ActionPermHolder;
import holders.StateHolder;
import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.state.DeviceStateEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

/**
 * Built entirely in its constructor, so the layout, picker and listeners exist before the first
 * refreshUI.
 */
public class VariateurLEDView extends WidgetComplexRelativeView{
	
    /**
     * Regroups all permissions for actions for LED handling
     */
	LEDActionPermHolder actionPermHolder = new LEDActionPermHolder();
    
    /**
     * Built with the state types listed here; its red, green, blue, isOn and color fields are what
     * the picker listeners write and refreshUI reads.
     */
    LightingStateHolder stateHolder = new LightingStateHolder(new DeviceStateEnum[] { DeviceStateEnum.LIGHT,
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
    		DeviceStateEnum.VALUE_LED_WARM_WHITE });
    
	
    /**
     * Color picker container
     */
    private final RelativeLayout rlColorPicker;
    private final RelativeLayout rlLedRGB;
    /**
     * Mask to set color on
     */
    protected ImageView          ivMask;
    /**
     * Main RGB view
     */
    private final ColorPickerView colorPickerView;
    
	public VariateurLEDView(DeviceDescriptor controlledDevice, Context context, WidgetDescriptor widgetDescriptor, float parentScale, boolean isPageStatic) {
		super(context, controlledDevice, widgetDescriptor, parentScale, isPageStatic);
		// Inflate layout
        LayoutInflater.from(context).inflate(R.layout.control_led_rgb, this, true);
        // Views
        rlColorPicker = (RelativeLayout) findViewById(R.id.rlColorPicker);
        rlLedRGB      = (RelativeLayout) findViewById(R.id.rlLedRGB);
        ivMask = (ImageView) findViewById(R.id.ivMask);
        // Color picker
        ColorPickerView.OnColorChangedListener colorChangedListener = new ColorPickerView.OnColorChangedListener() {
            
            @Override
            public void colorChanged(int color) {
                // Drag feedback only: the channels are copied, the derived LED color is rebuilt
                // and the view redrawn, but no command is sent.
                stateHolder.red   = Color.red(color);
                stateHolder.green = Color.green(color);
                stateHolder.blue  = Color.blue(color);
                stateHolder.generateLEDColor();
                refreshUI();
            }
        };
        OnPickingColorListener pickingColorListener = new OnPickingColorListener() {
            
            @Override
            public void colorPicked(int color) {
                // Same channel copy as colorChanged, after which the picked color is sent to the
                // device.
                stateHolder.red   = Color.red(color);
                stateHolder.green = Color.green(color);
                stateHolder.blue  = Color.blue(color);
                stateHolder.generateLEDColor();
                // Send action if need be
                if (actionPermHolder.actionValueRGBEnabled) {
                    final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.LEDRGB_VA_RGB.toString(),
                                                                                                                                                DeviceActionEnum.VALUE.toString(),
                                                                                                                                                "<Args>"
                                                                                                                                                + "<Arg>"
                                                                                                                                                + "<name>" + PropertyValueEnum.RED.toString() + "</name>"
                                                                                                                                                + "<value>" + Integer.toString(stateHolder.red) + "</value>"
                                                                                                                                                + "</Arg>"
                                                                                                                                                + "<Arg>"
                                                                                                                                                + "<name>" + PropertyValueEnum.GREEN.toString() + "</name>"
                                                                                                                                                + "<value>" + Integer.toString(stateHolder.green) + "</value>"
                                                                                                                                                + "</Arg>"
                                                                                                                                                + "<Arg>"
                                                                                                                                                + "<name>" + PropertyValueEnum.BLUE.toString() + "</name>"
                                                                                                                                                + "<value>" + Integer.toString(stateHolder.blue) + "</value>"
                                                                                                                                                + "</Arg>"
                                                                                                                                                + "</Args>");
                    executeAction(executeOneActionArgs);
                }
                else {
                    // Otherwise each channel goes as its own action with a single COLOR argument.
                    final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgsR = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.LEDRGB_VA_R.toString(),
                                                                                                                                                   DeviceActionEnum.VALUE.toString(),
                                                                                                                                                   "<Args>"
                                                                                                                                                   + "<Arg>"
                                                                                                                                                   + "<name>" + PropertyValueEnum.COLOR.toString() + "</name>"
                                                                                                                                                   + "<value>" + Integer.toString(stateHolder.red) + "</value>"
                                                                                                                                                   + "</Arg>"
                                                                                                                                                   + "</Args>");
                    
                    final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgsG = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.LEDRGB_VA_G.toString(),
                                                                                                                                                   DeviceActionEnum.VALUE.toString(),
                                                                                                                                                   "<Args>"
                                                                                                                                                   + "<Arg>"
                                                                                                                                                   + "<name>" + PropertyValueEnum.COLOR.toString() + "</name>"
                                                                                                                                                   + "<value>" + Integer.toString(stateHolder.green) + "</value>"
                                                                                                                                                   + "</Arg>"
                                                                                                                                                   + "</Args>");
                    
                    final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgsB = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(), DevicePropertyEnum.LEDRGB_VA_B.toString(),
                                                                                                                                                   DeviceActionEnum.VALUE.toString(),
                                                                                                                                                   "<Args>"
                                                                                                                                                   + "<Arg>"
                                                                                                                                                   + "<name>" + PropertyValueEnum.COLOR.toString() + "</name>"
                                                                                                                                                   + "<value>" + Integer.toString(stateHolder.blue) + "</value>"
                                                                                                                                                   + "</Arg>"
                                                                                                                                                   + "</Args>");
                    // The three single-channel actions are executed in red, green, blue order.
                    executeAction(executeOneActionArgsR);
                    executeAction(executeOneActionArgsG);
                    executeAction(executeOneActionArgsB);
                }
            }
        };
        // The picker is created in code and added to its container, so it exists before any
        // refreshUI hides it.
        colorPickerView = new ColorPickerView(context, colorChangedListener, pickingColorListener, 0xFFFF0000, 50, 50);
        rlColorPicker.addView(colorPickerView);
        // Called explicitly because this view is constructed in code rather than inflated; every
        // final field is set by this point.
        onFinishInflate();
    }
	
	
	@Override
	public void refreshUI() {
        if (!isAttachedToWindow) {
            return;
        }
        // Long press is wired only when either the combined permission or all three single-channel
        // permissions are present; otherwise the picker is hidden with GONE, which frees its
        // space.
        if (actionPermHolder.actionValueRGBEnabled || (actionPermHolder.actionValueREnabled && actionPermHolder.actionValueGEnabled && actionPermHolder.actionValueBEnabled)) {
            // Listeners are replaced on every refresh, so only the latest one is active.
            setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // The context must be a Project activity for this cast, and the dialog is
                    // created for this device's key.
                    LedControlDialog.newInstance(device.getDevice_key()).show(((Project) context).getSupportFragmentManager().beginTransaction(), null);
                    return true;
                }
            });
        }
        else {
            colorPickerView.setVisibility(GONE);
        }

        // On/off toggle
        if (actionPermHolder.actionOnEnabled && actionPermHolder.actionOffEnabled) {
            setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null isOn is treated as off, so the tap sends ON.
                    if (stateHolder.isOn != null && stateHolder.isOn) {
                        final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                                                                                                                                                    DevicePropertyEnum.LEDRGB_SW.toString(), DeviceActionEnum.OFF.toString());
                        executeAction(executeOneActionArgs);
                    }
                    else {
                        final ExecuteOneActionRequest.ExecuteOneActionArgs executeOneActionArgs = new ExecuteOneActionRequest.ExecuteOneActionArgs(device.getDevice_key(),
                                                                                                                                                    DevicePropertyEnum.LEDRGB_SW.toString(), DeviceActionEnum.ON.toString());
                        executeAction(executeOneActionArgs);
                    }
                    // The local flag flips right after the command and the view redraws at once;
                    // when isOn is null it stays null and no redraw happens here.
                    if (stateHolder.isOn != null) {
                        stateHolder.isOn = !stateHolder.isOn;
                        refreshUI();
                    }
                }
            });
        }

        // Mask coloring
        if ((stateHolder.colorFinale != null || stateHolder.colorDimmed != null || stateHolder.color != null) && ivMask != null) {
            // Shown when a base color exists and isOn is true or null; the tint comes from
            // colorFinale, then colorDimmed, then color, and SRC_IN keeps the mask's shape while
            // replacing its pixels with the tint.
            if (stateHolder.color != null && (stateHolder.isOn == null || stateHolder.isOn)) {
                ivMask.setVisibility(VISIBLE);
                ivMask.setColorFilter((stateHolder.colorFinale != null ? stateHolder.colorFinale
                        : stateHolder.colorDimmed != null ? stateHolder.colorDimmed : stateHolder.color).intValue(),
                        PorterDuff.Mode.SRC_IN);
            }
            else {
                // Example: isOn false, or color null with only colorFinale set, hides the mask
                // while keeping its layout space.
                ivMask.setVisibility(INVISIBLE);
            }
        }
    }


	/**
	 * Returns the LED permission flags that refreshUI and the picking listener read.
	 */
	@Override
	public ActionPermHolder getActionPermHolder() {
		return actionPermHolder;
	}

	/**
	 * Returns the holder that the picker listeners fill and refreshUI reads for the toggle and the
	 * mask.
	 */
	@Override
	public StateHolder getStateHolder() {
		return stateHolder;
	}

	
}
