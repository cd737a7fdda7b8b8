/*
 * Holds a parsed theme (palette, default style names and style lists) and answers color and style
 * lookups through static methods. Each constructor call stores the new object as the static
 * instance, so the most recently constructed Theme is the one every static method uses. make must
 * run after the fields are filled: it builds the palette map and one name-keyed map per style
 * kind, and until then every style lookup finds nothing. Style getters fall back to the default
 * style named in app, and color getters finish in getColor or return 0.
 */
package com.belritix.theme.model;

import android.graphics.Color;
import android.support.annotation.ColorInt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Theme {

    /**
     * Set on every constructor call and never cleared; getColor reads it without a null check, so
     * a Theme must be constructed before any color is resolved.
     */
    private static Theme instance;

    Colors color;
    Apps app;
    List<ItemStyle> item;
    List<WidgetStyle> widget;
    List<ButtonStyle> button;
    List<StepperStyle> stepper;
    List<SliderStyle> slider;
    List<ToggleStyle> toggle;
    /**
     * Built by make and keyed by each style's name; transient so they stay out of the serialized
     * form.
     */
    private transient Map<String, ItemStyle> mapItemStyle;
    private transient Map<String, WidgetStyle> mapWidgetStyle;
    private transient Map<String, ButtonStyle> mapButtonStyle;
    private transient Map<String, StepperStyle> mapStepperStyle;
    private transient Map<String, SliderStyle> mapSliderStyle;
    private transient Map<String, ToggleStyle> mapToggleStyle;

    public Theme() {
        System.out.println("Theme : New Instance !!");
        instance = this;
    }

    public static Theme getInstance() { return instance; }

    @ColorInt
    public static int getColor(String key) {
        // A palette name is tried first; otherwise the key is read as a hex literal.
        if ((instance.color != null) && instance.color.hasColor(key)) {
            return instance.color.getColor(key);
        }
        if (key != null) {
            // A "0x" prefix is rewritten to "#", so "0xff00ff" becomes "#ff00ff".
            if (key.startsWith("0x"))
                key = "#" + key.substring(2);
            if (key.startsWith("#")) {
                // left-pad short hex values with zeros
                if (key.length() < 7) {
                    // Padding keeps the "#" and fills zeros up to seven characters: "#fff" takes
                    // fill.substring(0, 4), which is "#000", plus "fff", giving "#000fff"; a bare
                    // "#" becomes "#000000".
                    String fill = "#000000";
                    String rightComponents = key.substring(1);
                    String leftComponent = fill.substring(0, 8 - key.length());
                    key = leftComponent + rightComponents;
                }
                // Seven- and nine-character keys pass through unchanged; Color.parseColor throws
                // IllegalArgumentException for lengths it does not accept, such as eight.
                return Color.parseColor(key);
            }
        }
        // A null key, or a non-hex name missing from the palette, gives 0.
        return 0;
    }

    @ColorInt
    public static int getItemStyleColor(String style, String property) {
        // Looks up the named style, falls back to the app default, reads the field named by
        // property as a color key and resolves it. For example, property "textPrimaryColor"
        // holding "primary" returns the palette's primary color. A missing style, default or
        // property gives 0.
        if (instance != null) {
            ItemStyle itemStyle = instance.getItemStyle(style);
            if (itemStyle == null) {
                itemStyle = instance.getItemStyleDefault();
            }
            if (itemStyle != null) {
                String colorKey = itemStyle.getProperty(property);
                if (colorKey != null) {
                    // getColor runs once for this log line and again for the return value.
                    System.out.println("getItemStyleColor : styleName=" + style + ", property=" + property + ", colorKey=" + colorKey + ", color=" + getColor(colorKey));
                    return getColor(colorKey);
                }
            }
        }
        return 0;
    }

    @ColorInt
    public static int getItemStyleColorDefault(String property) {
        // Passes the default style's own name, so the fallback inside getItemStyleColor lands on
        // the same style.
        if ((instance != null) && (instance.app != null)) {
            return getItemStyleColor(instance.app.listItemDefaultStyle, property);
        }
        return 0;
    }

    @ColorInt
    public static int getWidgetStyleColor(String style, String property) {
        // Same lookup and fallback as getItemStyleColor, applied to the widget style maps.
        if (instance != null) {
            WidgetStyle widgetStyle = instance.getWidgetStyle(style);
            if (widgetStyle == null) {
                widgetStyle = instance.getWidgetStyleDefault();
            }
            if (widgetStyle != null) {
                String colorKey = widgetStyle.getProperty(property);
                if (colorKey != null) {
                    System.out.println("getWidgetStyleColor : styleName=" + style + ", property=" + property + ", colorKey=" + colorKey + ", color=" + getColor(colorKey));
                    return getColor(colorKey);
                }
            }
        }
        return 0;
    }

    @ColorInt
    public static int getWidgetStyleColorDefault(String property) {
        // Without app this returns 0 and does no lookup.
        if ((instance != null) && (instance.app != null)) {
            return getWidgetStyleColor(instance.app.widgetDefaultStyle, property);
        }
        return 0;
    }

    public static ButtonStyle getButtonStyle(String style) {
        if (instance != null) {
            ButtonStyle button = null;
            // A missing name, or a name mapped to null, falls back to the app's
            // buttonDefaultStyle; the result is still null if that default is missing too.
            if ((instance.mapButtonStyle != null) && instance.mapButtonStyle.containsKey(style)) {
                button = instance.mapButtonStyle.get(style);
            }
            if (button == null) {
                button = instance.getButtonStyleDefault();
            }
            return button;
        }
        return null;
    }

    @ColorInt
    public static int getButtonStyleColor(String style, String property) {
        if (instance != null) {
            // property must match a ButtonStyle field name; numeric fields come back as strings
            // such as "2", which getColor turns into 0.
            ButtonStyle button = getButtonStyle(style);
            if (button != null) {
                String colorKey = button.getProperty(property);
                if (colorKey != null) {
                    System.out.println("getButtonStyleColor : styleName=" + style + ", property=" + property + ", colorKey=" + colorKey + ", color=" + getColor(colorKey));
                    return getColor(colorKey);
                }
            }
        }
        return 0;
    }

    public static StepperStyle getStepperStyle(String style) {
        if (instance != null) {
            StepperStyle stepper = null;
            // Stepper lookup follows the same named-then-default rule as getButtonStyle.
            if ((instance.mapStepperStyle != null) && instance.mapStepperStyle.containsKey(style)) {
                stepper = instance.mapStepperStyle.get(style);
            }
            if (stepper == null) {
                stepper = instance.getStepperStyleDefault();
            }
            return stepper;
        }
        return null;
    }

    public static SliderStyle getSliderStyle(String style) {
        if (instance != null) {
            SliderStyle slider = null;
            // Same named-then-default rule, for sliders.
            if ((instance.mapSliderStyle != null) && instance.mapSliderStyle.containsKey(style)) {
                slider = instance.mapSliderStyle.get(style);
            }
            if (slider == null) {
                slider = instance.getSliderStyleDefault();
            }
            return slider;
        }
        return null;
    }

    public static ToggleStyle getToggleStyle(String style) {
        if (instance != null) {
            ToggleStyle toggle = null;
            // Same named-then-default rule, for toggles.
            if ((instance.mapToggleStyle != null) && instance.mapToggleStyle.containsKey(style)) {
                toggle = instance.mapToggleStyle.get(style);
            }
            if (toggle == null) {
                toggle = instance.getToggleStyleDefault();
            }
            return toggle;
        }
        return null;
    }

    public void make() {
        System.out.println("Theme : make !!");
        // The palette map is built first; the style maps are recreated on every call, so calling
        // make again drops entries for styles removed from the lists.
        if (color != null) {
            color.make();
        }

        mapItemStyle = new HashMap<>();
        mapWidgetStyle = new HashMap<>();
        mapButtonStyle = new HashMap<>();
        mapStepperStyle = new HashMap<>();
        mapSliderStyle = new HashMap<>();
        mapToggleStyle = new HashMap<>();

        if (item != null) {
            for (ItemStyle aItem : item) {
                // Each style snapshots its fields here, so later edits to a style's fields are not
                // seen by getProperty until make runs again; when styles share a name, only the
                // last one stays in the map.
                aItem.make();
                mapItemStyle.put(aItem.name, aItem);
            }
        }

        if (widget != null) {
            for (WidgetStyle aWidget : widget) {
                aWidget.make();
                mapWidgetStyle.put(aWidget.name, aWidget);
            }
        }

        if (button != null) {
            for (ButtonStyle aButton : button) {
                aButton.make();
                mapButtonStyle.put(aButton.name, aButton);
            }
        }

        if (stepper != null) {
            for (StepperStyle aStepper : stepper) {
                aStepper.make();
                mapStepperStyle.put(aStepper.name, aStepper);
            }
        }

        if (slider != null) {
            for (SliderStyle aSlider : slider) {
                aSlider.make();
                mapSliderStyle.put(aSlider.name, aSlider);
            }
        }

        if (toggle != null) {
            for (ToggleStyle aToggle : toggle) {
                aToggle.make();
                mapToggleStyle.put(aToggle.name, aToggle);
            }
        }
    }

    public ItemStyle getItemStyle(String style) {
        // Returns null before make or for an unknown name; unlike the static getters, it does not
        // fall back to a default.
        if ((mapItemStyle != null) && mapItemStyle.containsKey(style)) {
            return mapItemStyle.get(style);
        }
        return null;
    }

    public ItemStyle getItemStyleDefault() {
        ItemStyle itemStyle = null;
        // Null when app is missing or its default name is not registered.
        if (app != null) {
            itemStyle = getItemStyle(app.listItemDefaultStyle);
        }
        return itemStyle;
    }

    public WidgetStyle getWidgetStyle(String style) {
        if ((mapWidgetStyle != null) && mapWidgetStyle.containsKey(style)) {
            return mapWidgetStyle.get(style);
        }
        return null;
    }

    public WidgetStyle getWidgetStyleDefault() {
        WidgetStyle widgetStyle = null;
        if (app != null) {
            widgetStyle = getWidgetStyle(app.widgetDefaultStyle);
        }
        return widgetStyle;
    }

    public ButtonStyle getButtonStyleDefault() {
        ButtonStyle buttonStyle = null;
        // A plain get gives the same result as containsKey followed by get, returning null for an
        // unknown default name.
        if ((app != null) && (mapButtonStyle != null)) {
            buttonStyle = mapButtonStyle.get(app.buttonDefaultStyle);
        }
        return buttonStyle;
    }

    public StepperStyle getStepperStyleDefault() {
        StepperStyle stepperStyle = null;
        if ((app != null) && (mapStepperStyle != null)) {
            stepperStyle = mapStepperStyle.get(app.stepperDefaultStyle);
        }
        return stepperStyle;
    }

    public SliderStyle getSliderStyleDefault() {
        SliderStyle sliderStyle = null;
        if ((app != null) && (mapSliderStyle != null)) {
            sliderStyle = mapSliderStyle.get(app.sliderDefaultStyle);
        }
        return sliderStyle;
    }

    public ToggleStyle getToggleStyleDefault() {
        ToggleStyle toggleStyle = null;
        if ((app != null) && (mapToggleStyle != null)) {
            toggleStyle = mapToggleStyle.get(app.toggleDefaultStyle);
        }
        return toggleStyle;
    }

    @Override
    public String toString() {
        // Only color, app, item, widget and button are included, and style entries are appended
        // with no separator between them.
        StringBuilder s = new StringBuilder();

        s.append("Theme");
        if (color != null) {
            s.append( " " + color.toString());
        }
        if (app != null) {
            s.append(" "+ app.toString());
        }
        if (item != null) {
            if (item.size() > 0) {
                for (ItemStyle it : item) {
                    s.append("ItemStyle " + it.toString());
                }
            }
        }
        if (widget != null) {
            if (widget.size() > 0) {
                for (WidgetStyle it : widget) {
                    s.append("WidgetStyle " + it.toString());
                }
            }
        }
        if (button != null) {
            if (button.size() > 0) {
                for (ButtonStyle it : button) {
                    s.append("ButtonStyle " + it.toString());
                }
            }
        }
        return String.valueOf(s);
    }

}
