/*
 * Turns a device's reported states into display fields for a light-like device: on/off, opened,
 * locked, a position percentage, colour channels, white levels, colour temperature and mode,
 * brightness. stateManagement first runs the parent's handling, then looks each state up by its
 * enum name, trying fallback states in a fixed order where several can carry the same meaning, and
 * parses the first value of each into the matching field. Once every input is parsed it calls
 * generateLEDColor, which packs the channels into ARGB colour ints. When a colour-temperature mode
 * is active, it uses interpTemperature to replace the displayed colour.
 */
package holders.lighting;

import android.graphics.Color;

import helpers.EnumHelper;
import helpers.StringHelper;

import holders.StateHolder;

import java.util.List;

import model.device.IObjectWithState;
import model.lighting.philipshue.ColorModeEnum;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;

public class LightingStateHolder extends StateHolder {

    /**
     * Null means no matching state has been read. Fields are never cleared at the start of a pass,
     * so a state missing from a later device keeps the value from an earlier pass.
     */
    public Boolean isOn = null;
    public Boolean isOpened = null;
    public Boolean isLocked = null;

    /**
     * Default unit, replaced by the unit the percentage state reports and restored to "%" when the
     * value fails to parse.
     */
    public Integer percentage = null;
    public String percentage_unity = "%";

    /**
     * Filled from separate channel states or from a six-hex-digit RGB state; generateLEDColor does
     * nothing unless all three are non-null.
     */
    public Integer blue = null;
    public Integer red = null;
    public Integer green = null;
    public Integer redPercentage = null;
    public Integer greenPercentage = null;
    public Integer bluePercentage = null;

    public Integer brightness = null;
    public Integer whiteCold = null;
    public Integer whiteWarm = null;
    /**
     * Derived colours are packed as ARGB with blue in the lowest byte, and only generateLEDColor
     * writes them.
     */
    public Integer color = null;
    public Integer colorRGB = null;
    public Integer colorDimmed = null;
    public Integer colorFinale = null;
    public Integer colorM1 = null;
    public Integer colorM2 = null;
    public Integer colorM3 = null;
    public Integer colorP1 = null;
    public Integer colorP2 = null;
    public Integer colorP3 = null;
    public ColorModeEnum colorMode = null;
    public Integer temperature = null;


    public LightingStateHolder() {

        // The array lists every state that stateManagement reads, plus BATTERY, which this class
        // does not read itself.
        this(new DeviceStateEnum[] {DeviceStateEnum.LIGHT,DeviceStateEnum.SOCKET, DeviceStateEnum.LED, DeviceStateEnum.STATE_HEATER, DeviceStateEnum.STATE_TOWELRAIL, DeviceStateEnum.STATE_FURNACE, DeviceStateEnum.DEVC_CUMULUS, DeviceStateEnum.DEVC_FLOOR_HEATING, DeviceStateEnum.POSITION_PERCENTAGE, DeviceStateEnum.VALUE_LED_RED, DeviceStateEnum.VALUE_LED_GREEN, DeviceStateEnum.VALUE_LED_BLUE, DeviceStateEnum.VALUE_LED_RGB, DeviceStateEnum.VALUE_LED_COLD_WHITE, DeviceStateEnum.VALUE_LED_WARM_WHITE, DeviceStateEnum.DIMMING_LED_RED, DeviceStateEnum.DIMMING_LED_GREEN, DeviceStateEnum.DIMMING_LED_BLUE, DeviceStateEnum.COLOR_RGB, DeviceStateEnum.COLOR_TEMPERATURE, DeviceStateEnum.COLOR_MODE, DeviceStateEnum.BRIGHTNESS, DeviceStateEnum.OPENED, DeviceStateEnum.LOCKED, DeviceStateEnum.LOCKED_ACTIVATED, DeviceStateEnum.STATE_AGAINST_RIDE, DeviceStateEnum.STATE_FILTRATION, DeviceStateEnum.STATE_ELECTROLYSER, DeviceStateEnum.STATE_DEHUMIDIFIER, DeviceStateEnum.STATE_REGULATOR, DeviceStateEnum.POSITION_UD, DeviceStateEnum.BATTERY });
    }

    public LightingStateHolder(DeviceStateEnum [] dses) {
        super(dses);
    }

    @Override
    public void stateManagement(IObjectWithState device, List<DeviceStateEnum> exclude_states, boolean force_getstatus) {
        // The parent's handling runs before any field here is read.
        super.stateManagement(device, exclude_states, force_getstatus);

        if(device != null && device.getStates() != null) {
            // Tries LIGHT, then each on/off-like state in turn, stopping at the first whose
            // descriptor and first value both exist; for example, a socket-only device ends at
            // SOCKET.
            IStateDescriptor onDState = device.getState(exclude_states, DeviceStateEnum.LIGHT.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.SOCKET.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.LED.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_HEATER.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_TOWELRAIL.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_FURNACE.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.DEVC_CUMULUS.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.DEVC_FLOOR_HEATING.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_AGAINST_RIDE.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_FILTRATION.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_ELECTROLYSER.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_DEHUMIDIFIER.toString());
            if(onDState == null || onDState.getValue(0) == null)
                onDState = device.getState(exclude_states, DeviceStateEnum.STATE_REGULATOR.toString());
            if(onDState != null && onDState.getValue(0) != null) {
                // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
                // text, or null, sets isOn to false rather than leaving it unknown.
                isOn = Boolean.parseBoolean(onDState.getValue(0).getValue());
            }

            IStateDescriptor openedDState = device.getState(exclude_states, DeviceStateEnum.OPENED.toString());
            if(openedDState != null && openedDState.getValue(0) != null) {
                isOpened = Boolean.parseBoolean(openedDState.getValue(0).getValue());
            } else {
                // With no OPENED state, the up/down position is used inverted: a position of
                // "true" makes isOpened false.
                IStateDescriptor positionDState = device.getState(exclude_states, DeviceStateEnum.POSITION_UD.toString());
                if(positionDState != null && positionDState.getValue(0) != null) {
                    isOpened = !Boolean.parseBoolean(positionDState.getValue(0).getValue());
                }
            }

            IStateDescriptor lockedDState = device.getState(exclude_states, DeviceStateEnum.LOCKED.toString());
            // LOCKED_ACTIVATED is consulted only when LOCKED is absent or has no first value.
            if(lockedDState == null || lockedDState.getValue(0) == null)
                lockedDState = device.getState(exclude_states, DeviceStateEnum.LOCKED_ACTIVATED.toString());
            if(lockedDState != null && lockedDState.getValue(0) != null) {
                isLocked = Boolean.parseBoolean(lockedDState.getValue(0).getValue());
            }

            IStateDescriptor percentageDState = device.getState(exclude_states, DeviceStateEnum.POSITION_PERCENTAGE.toString());
            if(percentageDState != null && percentageDState.getValue(0) != null) {
                try {
                    // Integer.parseInt also throws NumberFormatException on a null string, so a
                    // missing value lands in the catch as well.
                    percentage = Integer.parseInt(percentageDState.getValue(0).getValue());
                    if (percentageDState.getValue(0).getUnit() != null) {
                        percentage_unity = percentageDState.getValue(0).getUnit();
                    }
                } catch (NumberFormatException e) {
                    // Both fields are reset together, so a bad number never leaves a unit from a
                    // previous parse attached to a null percentage.
                    percentage = null;
                    percentage_unity = "%";
                }
            }

            IStateDescriptor redDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_RED.toString());
            if(redDState != null && redDState.getValue(0) != null) {
                try {
                    red = Integer.parseInt(redDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    red = null;
                }
            }
            IStateDescriptor greenDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_GREEN.toString());
            if(greenDState != null && greenDState.getValue(0) != null) {
                try {
                    green = Integer.parseInt(greenDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    green = null;
                }
            }
            IStateDescriptor blueDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_BLUE.toString());
            if(blueDState != null && blueDState.getValue(0) != null) {
                try {
                    blue = Integer.parseInt(blueDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    blue = null;
                }
            }

            // VALUE_LED_RGB takes priority over COLOR_RGB.
            IStateDescriptor rgbDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_RGB.toString());
            if(rgbDState == null || rgbDState.getValue(0) == null)
                rgbDState = device.getState(exclude_states,DeviceStateEnum.COLOR_RGB.toString());
            // Only a six-character value is decoded. Because this runs after the separate channel
            // parses, a valid hex value overrides them.
            if(rgbDState != null && rgbDState.getValue(0) != null && rgbDState.getValue(0).getValue() != null && rgbDState.getValue(0).getValue().length() == 6) {
                byte[] bytes = StringHelper.hexStringToByteArray(rgbDState.getValue(0).getValue());
                // Masking with 0xFF undoes Java's signed byte: a byte of 0x80 becomes 128 instead
                // of -128. For example, "FF8000" gives red 255, green 128, blue 0.
                red = ((int) bytes[0]) & 0xFF;
                green = ((int) bytes[1]) & 0xFF;
                blue = ((int) bytes[2]) & 0xFF;
            }

            IStateDescriptor temperatureDState = device.getState(exclude_states,DeviceStateEnum.COLOR_TEMPERATURE.toString());
            if(temperatureDState != null && temperatureDState.getValue(0) != null) {
                try {
                    temperature = Integer.parseInt(temperatureDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    temperature = null;
                }
            }

            IStateDescriptor colorModeDState = device.getState(exclude_states,DeviceStateEnum.COLOR_MODE.toString());
            if(colorModeDState != null && colorModeDState.getValue(0) != null) {
                colorMode = EnumHelper.getEnumFromString(ColorModeEnum.class, colorModeDState.getValue(0).getValue());
            }

            IStateDescriptor redPercentageDState = device.getState(exclude_states,DeviceStateEnum.DIMMING_LED_RED.toString());
            if(redPercentageDState != null && redPercentageDState.getValue(0) != null) {
                try {
                    redPercentage = Integer.parseInt(redPercentageDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    redPercentage = null;
                }
            }
            IStateDescriptor greenPercentageDState = device.getState(exclude_states,DeviceStateEnum.DIMMING_LED_GREEN.toString());
            if(greenPercentageDState != null && greenPercentageDState.getValue(0) != null) {
                try {
                    greenPercentage = Integer.parseInt(greenPercentageDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    greenPercentage = null;
                }
            }
            IStateDescriptor bluePercentageDState = device.getState(exclude_states,DeviceStateEnum.DIMMING_LED_BLUE.toString());
            if(bluePercentageDState != null && bluePercentageDState.getValue(0) != null) {
                try {
                    bluePercentage = Integer.parseInt(bluePercentageDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    bluePercentage = null;
                }
            }
            IStateDescriptor cwhiteDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_COLD_WHITE.toString());
            if(cwhiteDState != null && cwhiteDState.getValue(0) != null) {
                try {
                    whiteCold = Integer.parseInt(cwhiteDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    whiteCold = null;
                }
            }
            IStateDescriptor whiteDState = device.getState(exclude_states,DeviceStateEnum.VALUE_LED_WARM_WHITE.toString());
            if(whiteDState != null && whiteDState.getValue(0) != null) {
                try {
                    whiteWarm = Integer.parseInt(whiteDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    whiteWarm = null;
                }
            }
            IStateDescriptor brightnessDState = device.getState(exclude_states,DeviceStateEnum.BRIGHTNESS.toString());
            if(brightnessDState != null && brightnessDState.getValue(0) != null) {
                try {
                    brightness = Integer.parseInt(brightnessDState.getValue(0).getValue());
                } catch (NumberFormatException e) {
                    brightness = null;
                }
            }

            // Runs last so that the derived colours see every channel, white, dimming and mode
            // value parsed in this pass.
            generateLEDColor();
        }
    }

    /**
     * If any of red, green or blue is null, nothing is recomputed and earlier derived colours are
     * left as they were.
     */
    public void generateLEDColor() {
        if(red != null && green != null && blue != null) {
            int rred = red;
            int rgreen = green;
            int rblue = blue;

            // In CT mode with a known temperature, only the displayed channels take the
            // interpolated colour; colorRGB and the lighter and darker variants still use the raw
            // channels.
            if(colorMode == ColorModeEnum.CT && temperature != null) {
                int mrgb = interpTemperature(temperature);
                rred = Color.red(mrgb);
                rgreen = Color.green(mrgb);
                rblue = Color.blue(mrgb);
            }

            color = 0xFF000000 | rred << 16 | rgreen << 8 | rblue;
            colorRGB = 0xFF000000 | red << 16 | green << 8 | blue;
            // The M variants raise each channel by 50, 100 or 150, capped at 255; for red 220,
            // colorM1 has red 255. The P variants lower each channel by the same steps, floored at
            // 0, so the same red gives 170 in colorP1.
            colorM1 = 0xFF000000 | Math.min(255, (red + 50)) << 16 | Math.min(255, green + 50) << 8 | Math.min(255, blue + 50);
            colorM2 = 0xFF000000 | Math.min(255, (red + 100)) << 16 | Math.min(255, green + 100) << 8 | Math.min(255, blue + 100);
            colorM3 = 0xFF000000 | Math.min(255, (red + 150)) << 16 | Math.min(255, green + 150) << 8 | Math.min(255, blue + 150);
            colorP1 = 0xFF000000 | Math.max(0, (red - 50)) << 16 | Math.max(0, green - 50) << 8 | Math.max(0, blue - 50);
            colorP2 = 0xFF000000 | Math.max(0, (red - 100)) << 16 | Math.max(0, green - 100) << 8 | Math.max(0, blue - 100);
            colorP3 = 0xFF000000 | Math.max(0, (red - 150)) << 16 | Math.max(0, green - 150) << 8 | Math.max(0, blue - 150);

            if(whiteCold != null || whiteWarm != null) {
                int white = 0;
                if(whiteCold != null && whiteWarm != null) {
                    // When both whites are known, their integer average is used: cold 100 and warm
                    // 201 give 150.
                    white = ((whiteCold + whiteWarm) / 2);
                } else if(whiteCold != null) {
                    white = whiteCold;
                } else {
                    white = whiteWarm;
                }

                // White only lifts a channel, never lowers it, so red 200 with white 150 stays
                // 200.
                rred = Math.max(rred, white);
                rgreen = Math.max(rgreen, white);
                rblue = Math.max(rblue, white);
            }

            // This is the undimmed result; one of the branches below may overwrite it.
            colorFinale = 0xFF000000 | rred << 16 | rgreen << 8 | rblue;

            // Per-channel dimming is used only when all three percentages are present, and it
            // takes precedence over percentage and brightness. For example, red 200 at 50 percent
            // gives 100, and the alpha stays fully opaque.
            if(redPercentage != null && greenPercentage != null && bluePercentage != null) {
                colorDimmed = 0xFF000000 | ((red * redPercentage / 100) << 16) | ((green * greenPercentage / 100) << 8) | ((blue * bluePercentage / 100));
                colorFinale = 0xFF000000 | ((rred * redPercentage / 100) << 16) | ((rgreen * greenPercentage / 100) << 8) | ((rblue * bluePercentage / 100));
            } else if(percentage != null) {
                // Here dimming goes into the alpha byte instead of the channels: percentage 50
                // gives 50*255/100 = 127, that is 0x7F alpha.
                colorDimmed = ((percentage * 255 / 100) << 24) | (red << 16) | (green << 8) | blue;
                colorFinale = ((percentage * 255 / 100) << 24) | (rred << 16) | (rgreen << 8) | rblue;
            } else if(brightness != null) {
                // Brightness is also placed in the alpha byte, but never below 75, so brightness
                // 40 still yields alpha 75.
                colorDimmed = (Math.max(75, brightness) << 24) | (red << 16) | (green << 8) | blue;
                colorFinale = (Math.max(75, brightness) << 24) | (rred << 16) | (rgreen << 8) | rblue;
            }
        }
    }

    // Interpolates a display color for a color temperature given in mireds
    public int interpTemperature(int mireds) {

        // Three ARGB anchor colours are spread evenly across the clamped mired range.
        int[] COLORS_TEMPERATURE = new int[]{0xFFC9FBFF, 0xFFFFFFFF, 0xFFFFD966};
        final int mired_min = 153, mireds_max = 500;

        // Shifts the input to start at 0 and clamps it to 0..347, so any input below 153 maps to
        // the first anchor and any input above 500 maps to the last.
        mireds -= mired_min;
        if (mireds < 0)
            mireds = 0;
        if (mireds > mireds_max - mired_min)
            mireds = mireds_max - mired_min;
        // With three anchors there are two segments of 347/2 = 173.5 mireds each.
        double step = (double) (mireds_max - mired_min) / (COLORS_TEMPERATURE.length - 1);
        double pos = mireds / step;
        int range = (int) Math.floor(pos);
        // pos is rescaled to the fraction inside segment "range". For example, 300 mireds becomes
        // 147, which is segment 0 at about 0.85 of the way toward the second anchor.
        pos = (mireds - range * step) / step;
        // Only the clamped maximum of 347 reaches range 2. Without this return, range + 1 would
        // index past the array.
        if (range >= COLORS_TEMPERATURE.length - 1)
            return COLORS_TEMPERATURE[COLORS_TEMPERATURE.length - 1];
        int c1 = COLORS_TEMPERATURE[range];
        int c2 = COLORS_TEMPERATURE[range + 1];
        // Each ARGB component, alpha included, is blended separately between the two anchors of
        // the segment.
        return Color.argb(
                ave(Color.alpha(c1), Color.alpha(c2), pos),
                ave(Color.red(c1), Color.red(c2), pos),
                ave(Color.green(c1), Color.green(c2), pos),
                ave(Color.blue(c1), Color.blue(c2), pos)
        );
    }

    /**
     * Linear blend truncated toward zero: pos 0 returns from, pos 1 returns to, and 0 to 255 at
     * 0.5 gives 127.
     */
    private int ave(int from, int to, double pos) {
        return (int) ((double) from * (1.0 - pos) + (double) to * pos);
    }
}
