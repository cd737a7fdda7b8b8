/*
 * An abstract detail panel for an LED lighting device that turns permission flags into visible
 * controls and turns a LightingStateHolder into control values. refreshViewAction runs first: it
 * decides which sections are shown (on/off, colour and temperature pickers, dimmer, cold and warm
 * white, extra buttons) and attaches all listeners. refreshView then copies device state into
 * those controls, but skips the update while an interaction is running or within about 3 s of a
 * send. User input changes the shared state object, posts a forced refresh, and reaches the device
 * through executeAction. Dimmer and white values are sent by a one-shot Timer 1 s after release.
 * Colour presets are kept as one comma-separated string in SharedPreferences.
 */
package com.belritix.ui.lighting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.google.TemperaturePickerBarView;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;
import com.belritix.ui.DetailsViewHolder;

import core.LocaleManager;

import holders.lighting.LEDActionPermHolder;
import holders.lighting.LightingStateHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import model.action.DeviceActionEnum;
import model.action.PropertyValueEnum;
import model.device.DevicePropertyEnum;
import model.device.DeviceTypeEnum;
import model.device.IDeviceDescriptor;
import model.lighting.philipshue.ColorModeEnum;

/**
 * Subclasses bind the public view fields and supply the full-screen dialog display. Values read
 * and written by the listeners live in fields of this holder, so one instance serves one panel at
 * a time. Fields left at null here are optional views: the code tests them for null before use in
 * most places.
 */
public abstract class LightingLedDetailsViewHolder extends DetailsViewHolder<LightingStateHolder, LEDActionPermHolder> {
    public ViewGroup llOnOffContainer;
    public ViewGroup llContainerConsigne;
    public ViewGroup llContainerConsigneBtn = null;
    public ViewGroup llContainerExtra = null;
    /**
     * When present, this image is tinted with PorterDuff SRC_IN, so only its opaque pixels take
     * the current light colour. It is made invisible when the light is known to be off.
     */
    public ImageView ivMask = null;
    public ImageView ivLamp;
    public HorizontalScrollView svPreset;
    public ImageButton bTune = null;
    public ImageButton bPalette = null;
    public TextView tvRedValue;
    public TextView tvGreenValue;
    public TextView tvBlueValue;
    public TextView tvHexaColor;
    public ViewGroup llContainerWhiteCold;
    public ViewGroup llContainerWhiteWarm;
    public View vgContainerState;
    public View vgContainerWhite;
    public View ibPlus;
    public View ibMinus;
    public SeekBar sbRedValue;
    public SeekBar sbGreenValue;
    public SeekBar sbBlueValue;
    public SeekBar sbValue;
    public SeekBar sbValueCold;
    public SeekBar sbValueWarm;
    public TextView tvTitleDimmer;
    public TextView tvTitleWhite;
    public TextView tvPercentage;
    /**
     * These four step buttons are handled as a group. The code tests only ivDecrementCold (or
     * ivDecrementWarm) for null before changing the visibility or enabled state of its siblings,
     * so a layout must bind all four or none.
     */
    public ImageView ivIncrementCold = null;
    public ImageView ivDecrementCold = null;
    public ImageView ivIncrementWarm = null;
    public ImageView ivDecrementWarm = null;
    public TextView tvValueCold;
    public TextView tvValueWarm;
    public ViewGroup rlColorContainer;
    public ViewGroup rlColorPicker;
    public ViewGroup rlTemperaturePicker;
    /**
     * Last size passed to generateColorPickerView. A later call with the same width and height
     * returns early, so the picker bar is not rebuilt when the layout is refreshed.
     */
    private int colorPickerBarWidth;
    /**
     * Requested picker size for the smart-app layout. Nothing in this class assigns these two
     * fields. While the width stays 0, refreshViewAction builds no pickers and attaches no RGB
     * slider listeners in that layout.
     */
    protected int colorPickerBarWidthRequested;
    protected int colorPickerBarHeightRequested;
    /**
     * Only the width is cached for the temperature bar, so a call that changes just the height is
     * ignored once the width has been used.
     */
    private int temperaturePickerBarWidth;
    private int colorPickerBarHeight;
    public ViewGroup rlColorAdjustContainer;
    public View vColorAdjustM3;
    public View vColorAdjustM2;
    public View vColorAdjustM1;
    public View vSeparator0;
    public View vSeparator1;
    public View vSeparator2;
    public View vSeparator3;

    public View vColorAdjust0;
    public View vColorAdjustP1;
    public View vColorAdjustP2;
    public View vColorAdjustP3;
    public ViewGroup vgColorControlsContainer;
    public ViewGroup vgColorPresetsContainer;
    public ViewGroup vgColorSliders;
    public Button bOn;
    public Button bOff;
    public ImageButton bAddPreset = null;
    public ImageButton bDeletePreset = null;
    public ViewGroup vgPresetContainer = null;
    public Button bScenes;
    public Button bGroups;

    /**
     * Time in ms of the last dimmer, cold or warm send. 0 means nothing has been sent yet.
     * refreshView ignores device state for 2990 ms after any of them, so a stale poll cannot pull
     * a slider back to its old position.
     */
    protected long lastSendDimmer = 0;
    protected long lastSendCold = 0;
    protected long lastSendWarm = 0;


    /**
     * Local copy of the dimmer level that the +/- buttons and the seek bar edit. percentage runs
     * from 0 to 100 with percentage_unity appended for display. brightness runs from 1 to 254 and
     * is shown without a unit.
     */
    public Integer percentage = null;
    public String percentage_unity = "%";
    public Integer brightness = null;
    /**
     * The white levels are only updated from sbValueCold or sbValueWarm once they are non-null.
     * The stop-tracking handlers then overwrite them with the bar's progress before sending.
     */
    public Integer whiteCold = null;
    public Integer whiteWarm = null;
    /**
     * The pending one-shot send for the dimmer. It is cancelled and recreated on each release, and
     * cancelled by every repeat step, so a held button sends only once.
     */
    private Timer incrementationTimer;
    private TimerTask incrementationTimerTask;
    /**
     * Created when the field is initialised, so it is bound to the looper of the thread that
     * builds the holder. The repeat runnables therefore run on that thread.
     */
    private Handler incrementationHandler = new Handler();
    /**
     * True while a dimmer +/- button is held. The repeat runnables keep posting themselves only
     * while it stays true, and release clears it.
     */
    private boolean touched = false;
    private boolean touchedWhiteCold = false;
    private boolean touchedWhiteWarm = false;
    private Timer whiteColdTimer;
    private TimerTask whiteColdTimerTask;
    private Handler incrementationHandlerWhiteCold = new Handler();
    private Timer whiteWarmTimer;
    private TimerTask whiteWarmTimerTask;
    private Handler incrementationHandlerWhiteWarm = new Handler();
    /**
     * PREF_COLOR_PRESET names the preference file. PREF_COLOR_PRESET_KEY is the key for the
     * comma-joined preset list inside that file.
     */
    public static final String PREF_COLOR_PRESET = "PREF_COLOR_PRESET";
    public static final String PREF_COLOR_PRESET_KEY = "PREF_COLOR_PRESET_KEY";
    private SharedPreferences settings = null;
    /**
     * Each entry is either a plain colour int in decimal, or a mode name, an underscore and a
     * value. The list stays null until it is loaded from preferences or the first preset is added.
     */
    private List<String> color_preset = null;
    /**
     * When true, preset buttons delete themselves on click instead of applying their colour. Any
     * deletion switches this mode off again.
     */
    private boolean delete_preset_mode = false;
    /**
     * Selects whether the RGB sliders or the picker, swatches and temperature bar are visible. The
     * tune and palette buttons set it.
     */
    private boolean sliders_mode = false;
    /**
     * Lets one refresh pass the inited gate below. refreshViewForced sets it, and it is cleared
     * only when a PHILIPS_HUE device with RGB or CT permission completes a refresh.
     */
    private boolean fromUserInteraction = false;
    /**
     * Switches between the fixed dp sizes of the standard layout and the requested sizes, presets
     * and sliders of the smart-app layout.
     */
    private final boolean isSmartApp;
    /**
     * Becomes true after the first full refresh of a PHILIPS_HUE device with RGB or CT permission.
     * After that, plain refreshes update only the on/off buttons.
     */
    private boolean inited = false;

    /**
     * Stores the layout mode. The views are bound later, outside this class.
     */
    public LightingLedDetailsViewHolder(boolean isSmartApp) {
        this.isSmartApp = isSmartApp;
    }

    /**
     * Sets fromUserInteraction before refreshing, so the colour, slider and text parts are redrawn
     * even after inited has turned plain refreshes into on/off-only updates. The UI listeners post
     * this through the main looper after each local change.
     */
    public void refreshViewForced(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder) {
        fromUserInteraction = true;
        refreshView(context, device, dataObject, actionPermHolder);

    }

    /**
     * Pushes a device state into the controls. Guards run first, in this order: view not bound,
     * interaction in progress, a recent send. The on/off buttons are then updated. Everything else
     * is skipped once inited is set, unless the refresh is forced. The view fields percentage,
     * brightness and the white levels are overwritten here, so the +/- handlers continue from the
     * device value.
     */
    @Override
    public void refreshView(Context context, IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder) {
        if (!isViewInited())
            return;

        if (isInteractionStarted) {
            //si une interaction est en cours : on n'actualise pas l'ihm
            return;
        }

        // For example, a send at t=10 000 ms blocks refreshes until t=12 990. Because the Timer
        // task sets lastSendDimmer again when it actually sends 1 s after release, the quiet
        // period ends about 4 s after the user lets go.
        if (lastSendDimmer > 0 && System.currentTimeMillis() - lastSendDimmer < 2990) {
            //si on a récemment envoyé une action, on ne traite pas le refresh
            return;
        }

        if (lastSendCold > 0 && System.currentTimeMillis() - lastSendCold < 2990) {
            //si on a récemment envoyé une action, on ne traite pas le refresh
            return;
        }

        if (lastSendWarm > 0 && System.currentTimeMillis() - lastSendWarm < 2990) {
            //si on a récemment envoyé une action, on ne traite pas le refresh
            return;
        }

        // These copies are taken before the inited gate, so the +/- buttons and the timed sends
        // always start from the latest accepted device values.
        percentage = dataObject.percentage;
        brightness = dataObject.brightness;
        percentage_unity = dataObject.percentage_unity;
        whiteCold = dataObject.whiteCold;
        whiteWarm = dataObject.whiteWarm;
        // The cases resolve in order. On is true and the percentage is missing or above 0: On is
        // selected. On is unknown and the percentage is above 0: On. On is false, or the
        // percentage is exactly 0: Off. Anything else, such as isOn null with no percentage,
        // selects neither button.
        if (dataObject.isOn != null && dataObject.isOn && (dataObject.percentage == null || dataObject.percentage > 0)) {
            bOn.setSelected(true);
            bOff.setSelected(false);
        } else if (dataObject.isOn == null && dataObject.percentage != null && dataObject.percentage > 0) {
            //Si on ne sait pas si on est On, on ne regarde que le % (supérieur à 0 : On)
            bOn.setSelected(true);
            bOff.setSelected(false);
        } else {
            if (dataObject.isOn != null && !dataObject.isOn) {
                bOn.setSelected(false);
                bOff.setSelected(true);
            } else if (dataObject.percentage != null && dataObject.percentage == 0) {
                bOn.setSelected(false);
                bOff.setSelected(true);
            } else {
                bOn.setSelected(false);
                bOff.setSelected(false);
            }
        }

        // Beyond this point only first or forced refreshes continue. Without this return, device
        // polls would keep moving the colour controls under the user.
        if (inited && !fromUserInteraction) {
            return;
        }

        // A known colour with the light on or unknown shows that colour. No colour with the light
        // known on shows a fixed opaque tint. Every other case hides the mask.
        if (ivMask != null) {
            if (dataObject.color != null && (dataObject.isOn == null || dataObject.isOn)) {
                ivMask.setVisibility(View.VISIBLE);
                // colorFinale is used when the dimmer action is allowed or colorDimmed is missing.
                // Otherwise the mask shows colorDimmed.
                ivMask.setColorFilter((actionPermHolder.actionDimmerEnabled || dataObject.colorDimmed == null ? dataObject.colorFinale : dataObject.colorDimmed), PorterDuff.Mode.SRC_IN);
            } else if (dataObject.color == null && dataObject.isOn != null && dataObject.isOn) {
                ivMask.setVisibility(View.VISIBLE);
                ivMask.setColorFilter(Color.argb(255, 255, 204, 0), PorterDuff.Mode.SRC_IN);
            } else {
                ivMask.setVisibility(View.INVISIBLE);
            }
        }

        // The seven swatches are filled with the state's precomputed neighbouring colours, with
        // colorRGB in the middle. Their click handlers are attached in generateColorPickerView.
        if (rlColorAdjustContainer != null && dataObject.color != null) {
            vColorAdjustM3.setBackgroundColor(dataObject.colorM3);
            vColorAdjustM2.setBackgroundColor(dataObject.colorM2);
            vColorAdjustM1.setBackgroundColor(dataObject.colorM1);
            vColorAdjust0.setBackgroundColor(dataObject.colorRGB);
            vColorAdjustP1.setBackgroundColor(dataObject.colorP1);
            vColorAdjustP2.setBackgroundColor(dataObject.colorP2);
            vColorAdjustP3.setBackgroundColor(dataObject.colorP3);
        }

        if (bAddPreset != null && dataObject.color != null) {
            bAddPreset.setBackgroundColor(dataObject.color);
        }

        if (tvHexaColor != null && dataObject.color != null) {
            // The hex text keeps only the last six digits, which drops the alpha byte. For
            // example, 0xFF336699 gives "ff336699", shown as "336699". A colour with alpha 0 gives
            // fewer than six digits and is shown unpadded.
            String hexa_color = Integer.toHexString(dataObject.color);
            String hexa_color_6 = (hexa_color != null && hexa_color.length() > 6 ? hexa_color.substring(hexa_color.length() - 6, hexa_color.length()) : hexa_color);
            tvHexaColor.setText(hexa_color_6);
        }

        if (vgColorSliders != null && dataObject.color != null) {
            tvRedValue.setText(String.valueOf(dataObject.red));
            tvGreenValue.setText(String.valueOf(dataObject.green));
            tvBlueValue.setText(String.valueOf(dataObject.blue));
            // The slider bars are left alone while any of them is held. The numeric labels above
            // are still updated, so the text tracks state during a drag.
            if (!sbRedValue.isPressed() && !sbGreenValue.isPressed() && !sbBlueValue.isPressed()) {
                //pour ne pas sauter l'action pour l'instant immédiat suivant d'appui sur les déclencheurs
                if (lastSendDimmer != 0 && System.currentTimeMillis() - lastSendDimmer < 2990) {
                    //si on doit encore attendre un peu pour traiter le refresh
                    stopInteraction(); //vu qu'on peut arriver là après un drag
                } else {
                    sbRedValue.setProgress(dataObject.red);
                    sbGreenValue.setProgress(dataObject.green);
                    sbBlueValue.setProgress(dataObject.blue);
                }
            }
        }

        // If the device reports it is off, the displayed level is forced to 0, even when the
        // device still reports a stored level. Percentage wins over brightness when both are
        // present.
        if (percentage != null) {
            if (dataObject.isOn != null && !dataObject.isOn)
                percentage = 0;
            tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
        } else if (brightness != null) {
            if (dataObject.isOn != null && !dataObject.isOn)
                brightness = 0;
            tvPercentage.setText(String.valueOf(brightness));
        } else {
            tvPercentage.setText("");
        }

        if (percentage != null && !sbValue.isPressed()) {
            //pour ne pas sauter l'action pour l'instant immédiat suivant d'appui sur les déclencheurs
            if (lastSendDimmer != 0 && System.currentTimeMillis() - lastSendDimmer < 2990) {
                //si on doit encore attendre un peu pour traiter le refresh
                stopInteraction(); //vu qu'on peut arriver là après un drag
            } else {
                // The bar range is switched here as well as in refreshViewAction, because the same
                // sbValue carries either a 0..100 percentage or a 253-step brightness.
                if (sbValue.getMax() != 100)
                    sbValue.setMax(100);
                sbValue.setProgress(percentage);
            }
        }

        if (brightness != null && !sbValue.isPressed()) {
            //pour ne pas sauter l'action pour l'instant immédiat suivant d'appui sur les déclencheurs
            if (lastSendDimmer != 0 && System.currentTimeMillis() - lastSendDimmer < 2990) {
                //si on doit encore attendre un peu pour traiter le refresh
                stopInteraction(); //vu qu'on peut arriver là après un drag
            } else {
                if (sbValue.getMax() != 253)
                    sbValue.setMax(253);
                // Brightness 1..254 maps to progress 0..253. For example, brightness 128 is drawn
                // at progress 127, and onProgressChanged adds the 1 back.
                sbValue.setProgress(brightness - 1);
            }
        }

        // Cold and warm white use their own send times, so dragging one channel does not stop the
        // other from following the device.
        if (dataObject.whiteCold != null && !sbValueCold.isPressed()) {
            //pour ne pas sauter l'action pour l'instant immédiat suivant d'appui sur les déclencheurs
            if (lastSendCold != 0 && System.currentTimeMillis() - lastSendCold < 2990) {
                //si on doit encore attendre un peu pour traiter le refresh
                stopInteraction(); //vu qu'on peut arriver là après un drag
            } else {
                sbValueCold.setProgress(dataObject.whiteCold);
                if (tvValueCold != null) {
                    tvValueCold.setText("" + dataObject.whiteCold);
                }
            }
        }

        if (dataObject.whiteWarm != null && !sbValueWarm.isPressed()) {
            //pour ne pas sauter l'action pour l'instant immédiat suivant d'appui sur les déclencheurs
            if (lastSendWarm != 0 && System.currentTimeMillis() - lastSendWarm < 2990) {
                //si on doit encore attendre un peu pour traiter le refresh
                stopInteraction(); //vu qu'on peut arriver là après un drag
            } else {
                sbValueWarm.setProgress(dataObject.whiteWarm);
                if (tvValueWarm != null) {
                    tvValueWarm.setText("" + dataObject.whiteWarm);
                }
            }
        }
        // Only this device type ever sets inited. Other devices therefore get a full refresh on
        // every call, and fromUserInteraction stays set once forced.
        if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
            if (actionPermHolder.actionHueRGBEnabled || actionPermHolder.actionHueCTEnabled) {
                inited = true;
                fromUserInteraction = false;
            }
        }
    }

    /**
     * Builds the panel from the permission holder: section visibility, separators, localised
     * labels, picker sizes and every listener. It should run again whenever permissions change,
     * because listeners capture the dataObject and permissions passed in. refreshView only fills
     * values into what this method made visible.
     */
    @Override
    public void refreshViewAction(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder) {
        if (!isViewInited())
            return;

        // Counts the sections shown so far. Separators 0 to 3 are only made visible when an
        // earlier section exists, so the first visible section has no line above it.
        int currentActionCount = 0;
        // Labels are looked up through LocaleManager with keys in braces, so they follow the app
        // locale rather than the Android resources.
        bOn.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-ON}", context));
        bOff.setText(LocaleManager.getLocalizedString("{CLSID-LBL-POWER-OFF}", context));
        if (bScenes != null) {
            bScenes.setText(LocaleManager.getLocalizedString("{CLSID-LBL-SCENES}", context));
        }
        if (bGroups != null) {
            bGroups.setText(LocaleManager.getLocalizedString("{CLSID-LBL-GROUPS}", context));
        }

        // The on/off row needs both generic switch actions or both hue switch actions. One
        // direction alone hides the row, and the buttons are disabled further down.
        if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionHueOnEnabled && actionPermHolder.actionHueOffEnabled)) {
            llOnOffContainer.setVisibility(View.VISIBLE);
            currentActionCount++;
        } else {
            llOnOffContainer.setVisibility(View.GONE);
        }


        // Colour is offered if a combined RGB action, a hue RGB action, or all three
        // single-channel actions are allowed. For example, only R and G permitted gives no colour
        // picker.
        boolean isColorShowed = actionPermHolder.actionValueRGBEnabled | actionPermHolder.actionHueRGBEnabled | (actionPermHolder.actionValueREnabled && actionPermHolder.actionValueGEnabled && actionPermHolder.actionValueBEnabled);
        // With neither colour nor temperature allowed, the state block becomes a fixed 88 dp card
        // with 4 dp vertical margins and 8 dp padding. In layouts without rlColorContainer, both
        // pickers are hidden directly instead.
        if (!(isColorShowed || actionPermHolder.actionHueCTEnabled)) {
            if (vSeparator0 != null) {
                vSeparator0.setVisibility(View.GONE);
            }
            if (rlColorContainer != null) {
                rlColorContainer.setVisibility(View.GONE);
            } else {
                rlColorPicker.setVisibility(View.GONE);
                rlTemperaturePicker.setVisibility(View.GONE);
            }
            if (vgContainerState != null) {
                vgContainerState.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionHelper.convertOneDpToPixel(88, context));
                params.setMargins(DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(4, context));
                vgContainerState.setLayoutParams(params);
                vgContainerState.setPadding(DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context));
            }
        } else {
            // The smart-app layout loads presets and sizes its pickers from the requested
            // dimensions. The standard layout uses fixed sizes and has no sliders or presets.
            if (this.isSmartApp) {
                // Preferences are read only once per holder, when settings is still null. Later
                // preset changes are kept in color_preset and written back, so the list is not
                // re-read. Presets are loaded only on API 11 and newer.
                if (settings == null) {
                    settings = context.getSharedPreferences(PREF_COLOR_PRESET, Context.MODE_PRIVATE);
                    if (settings.contains(PREF_COLOR_PRESET_KEY) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        String preset_string = settings.getString(PREF_COLOR_PRESET_KEY, null);
                        if (preset_string != null) {
                            // The split pattern also drops spaces around commas, so "a , b" yields
                            // ["a", "b"]. The ArrayList copy is needed because Arrays.asList
                            // returns a fixed-size list and presets are added and removed later.
                            color_preset = new ArrayList<>(Arrays.asList(preset_string.split("\\s*,\\s*")));
                        }
                    }
                }
                // With no requested width, the smart layout builds nothing here. The pickers stay
                // empty and the RGB slider bars keep any listeners from earlier calls.
                if (colorPickerBarWidthRequested != 0) {
                    if (rlTemperaturePicker != null && actionPermHolder.actionHueCTEnabled) {
                        // The temperature bar is 40 dp wider than the colour bar and 90 dp tall.
                        // For example, a 200 dp request becomes 240 dp × 90 dp, converted to
                        // pixels by DimensionHelper.
                        int temperatureWidth = colorPickerBarWidthRequested + DimensionHelper.convertOneDpToPixel(40, context);
                        int temperatureHeight = DimensionHelper.convertOneDpToPixel(90, context);
                        generateTemperaturePickerView(context, device, dataObject, actionPermHolder, (temperatureWidth), (temperatureHeight));
                        if (rlColorContainer != null) {
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(4, context));
                            rlColorContainer.setLayoutParams(params);
                        }
                        // For temperature-only devices, the colour controls and preset strip are
                        // hidden. The temperature bar is then the only picker in the colour
                        // container.
                        if (!isColorShowed) {
                            vgColorControlsContainer.setVisibility(View.GONE);
                            vgColorPresetsContainer.setVisibility(View.GONE);
                        }
                    }
                    // Both the picker and the preset strip are rebuilt. The picker returns early
                    // if its cached size matches, while presets are always redrawn from
                    // color_preset.
                    if (rlColorPicker != null && isColorShowed) {
                        vgColorControlsContainer.setVisibility(View.VISIBLE);
                        vgColorPresetsContainer.setVisibility(View.VISIBLE);
                        generateColorPickerView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                        generateColorPresetView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                    }

                    // Dragging a bar only updates dataObject and redraws locally; the colour is
                    // sent once, on release. For PHILIPS_HUE the other two channels are re-read
                    // from their bars, so the sent colour matches all three sliders.
                    sbRedValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                if (dataObject.colorMode != null)
                                    dataObject.colorMode = ColorModeEnum.XY;
                                dataObject.red = sbRedValue.getProgress();
                                dataObject.green = sbGreenValue.getProgress();
                                dataObject.blue = sbBlueValue.getProgress();
                                dataObject.generateLEDColor();
                            }
                            if (dataObject != null) {
                                executeColorAction(dataObject, actionPermHolder, dataObject.color);
                            }

                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Programmatic setProgress calls from refreshView arrive with fromUser
                        // false and are ignored here. Without this check, each refresh would
                        // rewrite the state and post another refresh.
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (!fromUser)
                                return;
                            // The colour mode is switched to XY only when one is already known. A
                            // null mode stays null, so devices without modes are unaffected.
                            if (dataObject.colorMode != null)
                                dataObject.colorMode = ColorModeEnum.XY;
                            dataObject.red = progress;
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                dataObject.green = sbGreenValue.getProgress();
                                dataObject.blue = sbBlueValue.getProgress();
                            }
                            dataObject.generateLEDColor();
                            // The forced refresh is posted to the main looper instead of being
                            // called directly, so the redraw happens after this touch callback
                            // returns.
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewForced(context, device, dataObject, actionPermHolder);
                                }
                            });
                            refreshTimer(3000);
                        }
                    });

                    // Same flow as the red bar, with green as the channel taken from progress and
                    // red and blue re-read from their bars for PHILIPS_HUE.
                    sbGreenValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                if (dataObject.colorMode != null)
                                    dataObject.colorMode = ColorModeEnum.XY;
                                dataObject.red = sbRedValue.getProgress();
                                dataObject.green = sbGreenValue.getProgress();
                                dataObject.blue = sbBlueValue.getProgress();
                                dataObject.generateLEDColor();
                            }
                            if (dataObject != null) {
                                executeColorAction(dataObject, actionPermHolder, dataObject.color);
                            }

                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (!fromUser)
                                return;
                            if (dataObject.colorMode != null)
                                dataObject.colorMode = ColorModeEnum.XY;
                            dataObject.green = progress;
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                dataObject.red = sbRedValue.getProgress();
                                dataObject.blue = sbBlueValue.getProgress();
                            }
                            dataObject.generateLEDColor();
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewForced(context, device, dataObject, actionPermHolder);
                                }
                            });
                            refreshTimer(3000);

                        }
                    });

                    // Same flow as the red bar for the blue channel. This listener additionally
                    // skips the send while the combined colour is still null.
                    sbBlueValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                if (dataObject.colorMode != null)
                                    dataObject.colorMode = ColorModeEnum.XY;
                                dataObject.red = sbRedValue.getProgress();
                                dataObject.green = sbGreenValue.getProgress();
                                dataObject.blue = sbBlueValue.getProgress();
                                dataObject.generateLEDColor();
                            }
                            if (dataObject != null && dataObject.color != null) {
                                executeColorAction(dataObject, actionPermHolder, dataObject.color);
                            }

                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (!fromUser)
                                return;
                            if (dataObject.colorMode != null)
                                dataObject.colorMode = ColorModeEnum.XY;
                            dataObject.blue = progress;
                            if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
                                dataObject.red = sbRedValue.getProgress();
                                dataObject.green = sbGreenValue.getProgress();
                            }
                            dataObject.generateLEDColor();
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewForced(context, device, dataObject, actionPermHolder);
                                }
                            });
                            refreshTimer(3000);

                        }
                    });
                }
            } else {
                // The standard layout uses fixed picker sizes: temperature at 190 × 40 dp and
                // colour at 190 × 70 dp. The size caches stop rebuilds on repeated calls.
                if (rlTemperaturePicker != null && actionPermHolder.actionHueCTEnabled) {
                    generateTemperaturePickerView(context, device, dataObject, actionPermHolder, DimensionHelper.convertOneDpToPixel(190, context), DimensionHelper.convertOneDpToPixel(40, context));
                }
                if (rlColorPicker != null && isColorShowed) {
                    generateColorPickerView(context, device, dataObject, actionPermHolder, DimensionHelper.convertOneDpToPixel(190, context), DimensionHelper.convertOneDpToPixel(70, context));
                }
            }
            // The colour section counts as shown even in the smart layout with no requested size,
            // so later separators still appear.
            if (currentActionCount > 0 && vSeparator0 != null) {
                vSeparator0.setVisibility(View.VISIBLE);
            }
            currentActionCount++;
            if (rlColorContainer != null) {
                rlColorContainer.setVisibility(View.VISIBLE);
            }
            if (rlColorPicker != null) {
                rlColorPicker.setVisibility(isColorShowed ? View.VISIBLE : View.GONE);
            }
            if (rlTemperaturePicker != null) {
                rlTemperaturePicker.setVisibility(actionPermHolder.actionHueCTEnabled ? View.VISIBLE : View.GONE);
            }
            if (vgContainerState != null) {
                // The state block is hidden only when both colour and temperature are available.
                // In the smart layout, the 88 dp card drops its bottom margin and padding when it
                // sits directly above the colour picker.
                vgContainerState.setVisibility((isColorShowed && actionPermHolder.actionHueCTEnabled) ? View.GONE : View.VISIBLE);
                if (this.isSmartApp) {
                    if (!isColorShowed || !actionPermHolder.actionHueCTEnabled) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionHelper.convertOneDpToPixel(88, context));
                        params.setMargins(DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(4, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(isColorShowed ? 0f : 4f, context));
                        vgContainerState.setLayoutParams(params);
                        vgContainerState.setPadding(DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(isColorShowed ? 0f : 8f, context));
                    }
                }
            }
        }

        // The preset and mode buttons are wired only when the add button exists. The smart layouts
        // that have it must also bind bTune, bPalette, bDeletePreset, svPreset and
        // vgPresetContainer.
        if (bAddPreset != null) {
            bTune.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sliders_mode = true;
                    generateColorSlidersView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                }
            });
            bPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sliders_mode = false;
                    generateColorSlidersView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                }
            });
            bDeletePreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling redraws every preset. In delete mode each preset shows a delete
                    // icon and removes itself on click.
                    delete_preset_mode = !delete_preset_mode;
                    generateColorPresetView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                }
            });
            bAddPreset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (color_preset == null) {
                        color_preset = new ArrayList<>();
                    }
                    // In CT mode the temperature is stored, otherwise the colour int. Either is
                    // prefixed with the mode name and "_" when a mode is known. If the needed
                    // value is null, nothing is added or saved.
                    if (dataObject.colorMode != null && dataObject.colorMode == ColorModeEnum.CT) {
                        if (dataObject.temperature == null)
                            return;
                        color_preset.add(((dataObject.colorMode != null) ? dataObject.colorMode.toString() + "_" : "") + dataObject.temperature);
                    } else {
                        if (dataObject.color == null)
                            return;
                        color_preset.add(((dataObject.colorMode != null) ? dataObject.colorMode.toString() + "_" : "") + dataObject.color);
                    }
                    // The whole list is rewritten as one comma-joined string, skipping empty
                    // items. commit writes synchronously, so the value is on disk before the
                    // preset strip is rebuilt.
                    if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        String preset_string = "";
                        for (String item : color_preset) {
                            if (!TextUtils.isEmpty(item)) {
                                if (!preset_string.equals(""))
                                    preset_string += ",";
                                preset_string += item;
                            }
                        }
                        editor.putString(PREF_COLOR_PRESET_KEY, preset_string);
                        editor.commit();
                    }
                    generateColorPresetView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                    // After the strip is rebuilt, a one-time layout listener scrolls to the end so
                    // the new preset is visible. It waits for a non-zero width and removes itself
                    // first, so it runs once per add.
                    final ViewTreeObserver vto = svPreset.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @SuppressWarnings("deprecation")
                            @Override
                            public void onGlobalLayout() {
                                if (svPreset.getWidth() == 0)
                                    return;
                                ViewTreeObserver obs = svPreset.getViewTreeObserver();
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    obs.removeOnGlobalLayoutListener(this);
                                } else {
                                    obs.removeGlobalOnLayoutListener(this);
                                }
                                if (obs.isAlive()) {
                                    // Each preset takes 40 dp plus an 8 dp gap, and the first has
                                    // no gap. For example, 10 presets need 472 dp, which is 944 px
                                    // at density 2; in a 600 px strip that scrolls by 344 px, and
                                    // a total below the strip width scrolls to 0.
                                    int widthSpace = color_preset.size() * 48 - 8;
                                    int x = svPreset.getWidth();
                                    if (DimensionHelper.convertOneDpToPixel(widthSpace, context) - x < 0)
                                        x = 0;
                                    else
                                        x = DimensionHelper.convertOneDpToPixel(widthSpace, context) - x;
                                    svPreset.scrollTo(x, 0);
                                }
                            }
                        });
                    }
                }
            });
        }

        // Either dimmer kind shows the same seek bar and +/- buttons. Which value they edit is
        // chosen in the listeners by testing actionDimmerEnabled first.
        if (actionPermHolder.actionDimmerEnabled || actionPermHolder.actionHueBrightnessEnabled) {
            if (currentActionCount > 0 && vSeparator1 != null) {
                vSeparator1.setVisibility(View.VISIBLE);
            }
            llContainerConsigne.setVisibility(View.VISIBLE);
            currentActionCount++;
            // With a white channel present, the dimmer gets a "brightness" title and the extra
            // button row is hidden, which keeps the white section's titles consistent.
            if (actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled) {
                tvTitleDimmer.setText(LocaleManager.getLocalizedString("{CLSID-LBL-BRIGHTNESS}", context).toUpperCase());
                tvTitleDimmer.setVisibility(View.VISIBLE);
                if (llContainerConsigneBtn != null) {
                    llContainerConsigneBtn.setVisibility(View.GONE);
                }
            } else {
                tvTitleDimmer.setVisibility(View.GONE);
                if (llContainerConsigneBtn != null) {
                    llContainerConsigneBtn.setVisibility(View.VISIBLE);
                }
            }
            if (this.isSmartApp) {
                // The masked screen size class is compared against LARGE, so the +/- buttons
                // appear only on large and xlarge screens. In the standard layout their visibility
                // is left as the layout defines it.
                if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    ibPlus.setVisibility(View.VISIBLE);
                    ibMinus.setVisibility(View.VISIBLE);
                } else {
                    ibPlus.setVisibility(View.GONE);
                    ibMinus.setVisibility(View.GONE);
                }
            }
        } else {
            if (vSeparator1 != null) {
                vSeparator1.setVisibility(View.GONE);
            }
            llContainerConsigne.setVisibility(View.GONE);
            tvTitleDimmer.setVisibility(View.GONE);
            if (llContainerConsigneBtn != null) {
                llContainerConsigneBtn.setVisibility(View.GONE);
            }
        }

        // Cold and warm rows are shown independently. The step buttons appear only on large
        // screens, and the buttons of a hidden channel are always gone.
        if ((actionPermHolder.actionValueCWEnabled || actionPermHolder.actionValueWWEnabled)) {
            if (vgContainerWhite != null) {
                vgContainerWhite.setVisibility(View.VISIBLE);
            }
            if (currentActionCount > 0 && vSeparator2 != null) {
                vSeparator2.setVisibility(View.VISIBLE);
            }
            tvTitleWhite.setVisibility(View.VISIBLE);
            currentActionCount++;
            tvTitleWhite.setText(LocaleManager.getLocalizedString("{CLSID-LBL-WHITE}", context).toUpperCase());
            if (actionPermHolder.actionValueCWEnabled && actionPermHolder.actionValueWWEnabled) {
                llContainerWhiteCold.setVisibility(View.VISIBLE);
                llContainerWhiteWarm.setVisibility(View.VISIBLE);
                if (ivDecrementCold != null) {
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        ivDecrementCold.setVisibility(View.VISIBLE);
                        ivIncrementCold.setVisibility(View.VISIBLE);
                        ivDecrementWarm.setVisibility(View.VISIBLE);
                        ivIncrementWarm.setVisibility(View.VISIBLE);
                    } else {
                        ivDecrementCold.setVisibility(View.GONE);
                        ivIncrementCold.setVisibility(View.GONE);
                        ivDecrementWarm.setVisibility(View.GONE);
                        ivIncrementWarm.setVisibility(View.GONE);
                    }
                }
            } else if (actionPermHolder.actionValueCWEnabled) {
                llContainerWhiteCold.setVisibility(View.VISIBLE);
                llContainerWhiteWarm.setVisibility(View.GONE);
                if (ivDecrementCold != null) {
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        ivDecrementCold.setVisibility(View.VISIBLE);
                        ivIncrementCold.setVisibility(View.VISIBLE);
                    } else {
                        ivDecrementCold.setVisibility(View.GONE);
                        ivIncrementCold.setVisibility(View.GONE);
                    }
                    ivDecrementWarm.setVisibility(View.GONE);
                    ivIncrementWarm.setVisibility(View.GONE);
                }
            } else if (actionPermHolder.actionValueWWEnabled) {
                llContainerWhiteCold.setVisibility(View.GONE);
                llContainerWhiteWarm.setVisibility(View.VISIBLE);
                if (ivDecrementCold != null) {
                    if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        ivDecrementWarm.setVisibility(View.VISIBLE);
                        ivIncrementWarm.setVisibility(View.VISIBLE);
                    } else {
                        ivDecrementWarm.setVisibility(View.GONE);
                        ivIncrementWarm.setVisibility(View.GONE);
                    }
                    ivDecrementCold.setVisibility(View.GONE);
                    ivIncrementCold.setVisibility(View.GONE);
                }
            }
        } else {
            // This branch still increments the counter, so the extra section separator below
            // appears even when the white section is hidden.
            if (currentActionCount > 0 && vSeparator2 != null) {
                vSeparator2.setVisibility(View.GONE);
            }
            tvTitleWhite.setVisibility(View.GONE);
            if (vgContainerWhite != null) {
                vgContainerWhite.setVisibility(View.GONE);
            }
            llContainerWhiteCold.setVisibility(View.GONE);
            llContainerWhiteWarm.setVisibility(View.GONE);
            currentActionCount++;
        }

        // The scenes and groups row exists only for PHILIPS_HUE devices. Its visibility is checked
        // again at the end to decide whether those buttons get listeners.
        if (device.getDevc_clsid() == DeviceTypeEnum.PHILIPS_HUE) {
            if (currentActionCount > 0 && vSeparator3 != null) {
                vSeparator3.setVisibility(View.VISIBLE);
            }
            if (llContainerExtra != null) {
                llContainerExtra.setVisibility(View.VISIBLE);
            }
        } else {
            if (vSeparator3 != null) {
                vSeparator3.setVisibility(View.GONE);
            }
            if (llContainerExtra != null) {
                llContainerExtra.setVisibility(View.GONE);
            }
        }

        // On and Off share one permission test. If either half of a pair is missing, both buttons
        // are disabled and keep any listener from an earlier call.
        if ((actionPermHolder.actionOffEnabled && actionPermHolder.actionOnEnabled) || (actionPermHolder.actionHueOnEnabled && actionPermHolder.actionHueOffEnabled)) {
            bOn.setEnabled(true);
            bOff.setEnabled(true);
            bOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isOn is changed only when it was already known, so an unknown state stays
                    // unknown. The posted refresh then shows the new selection before the device
                    // answers.
                    if (dataObject.isOn != null) {
                        dataObject.isOn = true;
                    }
                    // The generic switch property is used when its action is allowed; otherwise
                    // the hue switch property is used. The permission test above guarantees one of
                    // the two pairs is allowed.
                    final String propertyToPerform = (actionPermHolder.actionOnEnabled ? DevicePropertyEnum.LEDRGB_SW.toString() : DevicePropertyEnum.LEDHUE_SW.toString());
                    final String actionToPerform = DeviceActionEnum.ON.toString();
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, dataObject, actionPermHolder);
                        }
                    });
                    if (actionToPerform != null) {
                        executeAction(propertyToPerform, actionToPerform, 0, null);
                    }
                }
            });
            bOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataObject.isOn != null) {
                        dataObject.isOn = false;
                    }
                    final String propertyToPerform = (actionPermHolder.actionOffEnabled ? DevicePropertyEnum.LEDRGB_SW.toString() : DevicePropertyEnum.LEDHUE_SW.toString());
                    final String actionToPerform = DeviceActionEnum.OFF.toString();
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshView(context, device, dataObject, actionPermHolder);
                        }
                    });
                    if (actionToPerform != null) {
                        executeAction(propertyToPerform, actionToPerform, 0, null);
                    }
                }
            });
        } else {
            bOn.setEnabled(false);
            bOff.setEnabled(false);
        }

        //valeur dimmer
        if (actionPermHolder.actionDimmerEnabled || actionPermHolder.actionHueBrightnessEnabled) {
            // Any click listener is dropped, so only the touch listener below drives this button:
            // a press changes the value by one, and holding repeats every 200 ms.
            ibPlus
                    .setOnClickListener(null);
            ibPlus.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent m) {
                    // The first step happens immediately on press. updateIncrement then repeats
                    // every 200 ms while touched stays true. Release or cancel goes through
                    // onStopTrackingTouch, which stops the repeats and schedules the send.
                    if (m.getAction() == MotionEvent.ACTION_DOWN) {
                        //appui
                        if (actionPermHolder.actionDimmerEnabled) {
                            startInteraction();
                            // A missing percentage starts at 0, so the first press shows 1%. At
                            // 100 nothing changes and no repeat is scheduled, but release still
                            // schedules a send.
                            if (percentage == null)
                                percentage = 0;
                            if (percentage < 100) {
                                percentage = Math.min(100, percentage + 1);
                                tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
                                sbValue.setProgress(percentage);

                                //simulation dragage sb
                                touched = true;
                                incrementationHandler.postDelayed(updateIncrement, 200);
                            }
                        } else if (actionPermHolder.actionHueBrightnessEnabled) {
                            startInteraction();
                            // A missing brightness starts at 1, so the first press shows 2. The
                            // seek bar is set to brightness - 1 because its range is 0..253.
                            if (brightness == null)
                                brightness = 1;
                            if (brightness < 254) {
                                brightness = Math.min(254, brightness + 1);
                                tvPercentage.setText(String.valueOf(brightness));
                                sbValue.setProgress(brightness - 1);

                                //simulation dragage sb
                                touched = true;
                                incrementationHandler.postDelayed(updateIncrement, 200);
                            }
                        }
                    } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                        onStopTrackingTouch(actionPermHolder);
                    }
                    // Returning false leaves the event unconsumed, so the view still receives it
                    // for its own pressed-state handling.
                    return false;
                }

            });
            ibMinus.setOnClickListener(null);
            ibMinus.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View arg0, MotionEvent m) {
                    if (m.getAction() == MotionEvent.ACTION_DOWN) {
                        //appui
                        if (actionPermHolder.actionDimmerEnabled) {
                            startInteraction();
                            // The minus button starts from the top of the range when the value is
                            // unknown: 100 gives 99%, and 254 gives 253. Values never go below 0%
                            // or brightness 1.
                            if (percentage == null)
                                percentage = 100;
                            if (percentage > 0) {
                                percentage = Math.max(0, percentage - 1);
                                tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
                                sbValue.setProgress(percentage);

                                //simulation dragage sb
                                touched = true;
                                incrementationHandler.postDelayed(updateDecrement, 200);
                            }
                        } else if (actionPermHolder.actionHueBrightnessEnabled) {
                            startInteraction();
                            if (brightness == null)
                                brightness = 254;
                            if (brightness > 1) {
                                brightness = Math.max(1, brightness - 1);
                                tvPercentage.setText(String.valueOf(brightness));
                                sbValue.setProgress(brightness - 1);
                                //simulation dragage sb
                                touched = true;
                                incrementationHandler.postDelayed(updateDecrement, 200);
                            }
                        }
                    } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                        //relachage
                        onStopTrackingTouch(actionPermHolder);
                    }
                    return false;
                }

            });

            // The bar edits the local value while it is dragged. The send happens only on release,
            // through the outer onStopTrackingTouch, with the same 1 s delay as the buttons.
            sbValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    LightingLedDetailsViewHolder.this.onStopTrackingTouch(actionPermHolder);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    startInteraction();
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser)
                        return;
                    if (actionPermHolder.actionDimmerEnabled) {
                        percentage = progress;
                        tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
                    } else if (actionPermHolder.actionHueBrightnessEnabled) {
                        // Progress 0..253 maps back to brightness 1..254. For example, progress 0
                        // sends brightness 1, so the hue bar cannot reach zero.
                        brightness = progress + 1;
                        tvPercentage.setText(String.valueOf(brightness));
                    }
                }
            });

            // The range is chosen from the permissions, not from the state. A device with both
            // dimmer kinds gets 253 here, while refreshView resets it to 100 when a percentage
            // arrives.
            sbValue.setMax(actionPermHolder.actionHueBrightnessEnabled ? 253 : 100);
        }

        //valeur cold
        if (actionPermHolder.actionValueCWEnabled) {
            // The cold channel follows the dimmer pattern: the bar and step buttons change only
            // the view, and onStopTrackingTouchWhiteCold reads the bar and schedules the send 1 s
            // later.
            sbValueCold.setEnabled(true);
            sbValueCold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    onStopTrackingTouchWhiteCold(actionPermHolder);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    startInteraction();
                    if (tvValueCold != null) {
                        tvValueCold.setText("" + seekBar.getProgress());
                    }
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser)
                        return;
                    // whiteCold stays null until the device has reported a cold value. The release
                    // handler sets it from the bar anyway, so sending does not depend on this
                    // update.
                    if (whiteCold != null) {
                        whiteCold = progress;
                    }
                    if (tvValueCold != null) {
                        tvValueCold.setText("" + seekBar.getProgress());
                    }
                }
            });
            if (ivDecrementCold != null) {
                ivDecrementCold.setEnabled(true);
                ivDecrementCold.setOnClickListener(null);
                // One step is applied on press if the bar is above 0, then
                // updateDecrementWhiteCold repeats every 200 ms. The bar's own maximum is the
                // upper limit for the increment button.
                ivDecrementCold.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent m) {
                        if (m.getAction() == MotionEvent.ACTION_DOWN) {
                            //appui
                            if (sbValueCold.getProgress() > 0) {
                                startInteraction();
                                sbValueCold.setProgress(sbValueCold.getProgress() - 1);
                                if (tvValueCold != null) {
                                    tvValueCold.setText("" + sbValueCold.getProgress());
                                }
                                //simulation dragage sb
                                touchedWhiteCold = true;
                                incrementationHandlerWhiteCold.postDelayed(updateDecrementWhiteCold, 200);
                            }
                        } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                            //relachage
                            onStopTrackingTouchWhiteCold(actionPermHolder);
                        }
                        return false;
                    }
                });
                ivIncrementCold.setEnabled(true);
                ivIncrementCold.setOnClickListener(null);
                ivIncrementCold.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent m) {
                        if (m.getAction() == MotionEvent.ACTION_DOWN) {
                            //appui
                            if (sbValueCold.getProgress() < sbValueCold.getMax()) {
                                startInteraction();
                                sbValueCold.setProgress(sbValueCold.getProgress() + 1);
                                if (tvValueCold != null) {
                                    tvValueCold.setText("" + sbValueCold.getProgress());
                                }

                                //simulation dragage sb
                                touchedWhiteCold = true;
                                incrementationHandlerWhiteCold.postDelayed(updateIncrementWhiteCold, 200);
                            }
                        } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                            //relachage
                            onStopTrackingTouchWhiteCold(actionPermHolder);
                        }
                        return false;
                    }

                });
            }
        } else {
            sbValueCold.setEnabled(false);
            if (ivDecrementCold != null) {
                ivDecrementCold.setEnabled(false);
                ivIncrementCold.setEnabled(false);
            }
        }

        //valeur warm
        if (actionPermHolder.actionValueWWEnabled) {
            // Identical to the cold channel for warm white. The warm step buttons write
            // tvValueWarm without a null check, unlike the cold ones.
            sbValueWarm.setEnabled(true);
            sbValueWarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onStopTrackingTouch(SeekBar seekBar) {
                    onStopTrackingTouchWhiteWarm(actionPermHolder);
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                    startInteraction();
                    if (tvValueWarm != null) {
                        tvValueWarm.setText("" + seekBar.getProgress());
                    }
                }

                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser)
                        return;
                    if (whiteWarm != null) {
                        whiteWarm = progress;
                    }
                    if (tvValueWarm != null) {
                        tvValueWarm.setText("" + seekBar.getProgress());
                    }
                }
            });
            if (ivDecrementWarm != null) {
                ivDecrementWarm.setEnabled(true);
                ivDecrementWarm.setOnClickListener(null);
                ivDecrementWarm.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent m) {
                        if (m.getAction() == MotionEvent.ACTION_DOWN) {
                            //appui
                            if (sbValueWarm.getProgress() > 0) {
                                startInteraction();
                                sbValueWarm.setProgress(sbValueWarm.getProgress() - 1);
                                tvValueWarm.setText("" + sbValueWarm.getProgress());

                                //simulation dragage sb
                                touchedWhiteWarm = true;
                                incrementationHandlerWhiteWarm.postDelayed(updateDecrementWhiteWarm, 200);
                            }
                        } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                            //relachage
                            onStopTrackingTouchWhiteWarm(actionPermHolder);
                        }
                        return false;
                    }
                });
                ivIncrementWarm.setEnabled(true);
                ivIncrementWarm.setOnClickListener(null);
                ivIncrementWarm.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent m) {
                        if (m.getAction() == MotionEvent.ACTION_DOWN) {
                            //appui
                            if (sbValueWarm.getProgress() < sbValueWarm.getMax()) {
                                startInteraction();
                                sbValueWarm.setProgress(sbValueWarm.getProgress() + 1);
                                tvValueWarm.setText("" + sbValueWarm.getProgress());

                                //simulation dragage sb
                                touchedWhiteWarm = true;
                                incrementationHandlerWhiteWarm.postDelayed(updateIncrementWhiteWarm, 200);
                            }
                        } else if (m.getAction() == MotionEvent.ACTION_UP || m.getAction() == MotionEvent.ACTION_CANCEL) {
                            //relachage
                            onStopTrackingTouchWhiteWarm(actionPermHolder);
                        }
                        return false;
                    }

                });
            }
        } else {
            sbValueWarm.setEnabled(false);
            if (ivDecrementWarm != null) {
                ivDecrementWarm.setEnabled(false);
                ivIncrementWarm.setEnabled(false);
            }
        }


        // The scenes and groups dialogs need a FragmentActivity for the support fragment manager.
        // Other contexts leave both buttons without listeners.
        if (llContainerExtra != null && llContainerExtra.getVisibility() == View.VISIBLE) {
            if (context instanceof FragmentActivity) {
                bScenes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //utilisation de la fullscreen pour les petits ecrans
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        // Pixels are divided by density to get dp. For example, 1080 × 1920 px at
                        // density 3 is 360 × 640 dp. The smallest side, 360, is below 600, so a
                        // full-screen dialog is used.
                        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
                        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
                        float smallestWidthDp = Math.min(widthDp, heightDp);
                        if (smallestWidthDp >= 600) {
                            // In the standard layout the scenes dialog starts an interaction and
                            // ends it on dismiss, so refreshes are held back while the dialog is
                            // open.
                            if (!LightingLedDetailsViewHolder.this.isSmartApp) {
                                startInteraction();
                            }
                            DialogFragment newFragment = HueSceneListDialog.newInstance(device.getDevice_key());
                            if (!LightingLedDetailsViewHolder.this.isSmartApp) {
                                ((HueSceneListDialog) newFragment).setOnDismissListener(new HueSceneListDialog.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        stopInteraction();
                                    }
                                });
                            }
                            newFragment.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), null);
                        } else {
                            DialogFragment newFragment = HueSceneListDialog.newInstance(device.getDevice_key());
                            showDialogFragmentInFullscreen(context, newFragment);
                        }
                    }
                });
                // Same size rule as the scenes button, but the groups dialog never starts or stops
                // an interaction.
                bGroups.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //utilisation de la fullscreen pour les petits ecrans
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        float heightDp = displayMetrics.heightPixels / displayMetrics.density;
                        float widthDp = displayMetrics.widthPixels / displayMetrics.density;
                        float smallestWidthDp = Math.min(widthDp, heightDp);
                        if (smallestWidthDp >= 600) {
                            DialogFragment newFragment = HueGroupListDialog.newInstance(device.getDevice_key());
                            newFragment.show(((FragmentActivity) context).getSupportFragmentManager().beginTransaction(), null);
                        } else {
                            DialogFragment newFragment = HueGroupListDialog.newInstance(device.getDevice_key());
                            showDialogFragmentInFullscreen(context, newFragment);
                        }
                    }
                });
            }
        }
    }

    /**
     * Implemented by subclasses to show a dialog full screen on devices whose smallest side is
     * under 600 dp.
     */
    public abstract void showDialogFragmentInFullscreen(Context context, DialogFragment newFragment);

    /**
     * Rebuilds the colour picker bar at the given pixel size. It returns when both sizes are zero
     * or negative, or when the size equals the last one built. Dragging only updates state and
     * redraws, picking a colour sends it, and the seven swatch views get click handlers that each
     * send their neighbouring colour.
     */
    protected synchronized void generateColorPickerView(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder, final int width, final int height) {
        if (width <= 0 && height <= 0) {
            return;
        }
        if (this.colorPickerBarWidth == width && this.colorPickerBarHeight == height) {
            return;
        }
        this.colorPickerBarWidth = width;
        this.colorPickerBarHeight = height;
        if (rlColorPicker.getChildCount() >= 0) {
            rlColorPicker.removeAllViews();
        }
        // Called while a colour is being dragged. Only the state object is updated and redrawn,
        // and the send waits for the pick callback below.
        ColorPickerBarView.OnColorChangedListener onColorChangedListener = new ColorPickerBarView.OnColorChangedListener() {
            public void colorChanged(int color) {
                if (dataObject.colorMode != null)
                    dataObject.colorMode = ColorModeEnum.XY;
                dataObject.red = Color.red(color);
                dataObject.green = Color.green(color);
                dataObject.blue = Color.blue(color);
                dataObject.generateLEDColor();
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshViewForced(context, device, dataObject, actionPermHolder);
                    }
                });
                refreshTimer(3000);
            }
        };
        OnPickingColorListener OnPickingColorListener = new OnPickingColorListener() {
            @Override
            public void colorPicked(int color) {
                executeColorAction(dataObject, actionPermHolder, color);
            }
        };

        // The bar starts at colorRGB, or at 0 when the state has no colour yet.
        ColorPickerBarView ColorPickerBarView = new ColorPickerBarView(context, onColorChangedListener, OnPickingColorListener, (dataObject.colorRGB == null ? 0 : dataObject.colorRGB), width, height);
        // The smart layout also gives the RGB slider panel the picker's height, so switching
        // between sliders and picker keeps the panel height the same.
        if (this.isSmartApp) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            rlColorPicker.setLayoutParams(params);
            if (vgColorSliders != null) {
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                vgColorSliders.setLayoutParams(params1);
            }
        } else {
            //putting new params (size) to the pickerView
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            rlColorPicker.setLayoutParams(params);
        }
        if (rlColorAdjustContainer != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimensionHelper.convertOneDpToPixel(40, context), height);
            rlColorAdjustContainer.setLayoutParams(params);
            // Below 224 dp of height, the outermost swatches M3 and P3 are hidden. The five
            // remaining swatches then fill the 40 dp wide column.
            if (height < DimensionHelper.convertOneDpToPixel(224, context)) {
                vColorAdjustM3.setVisibility(View.GONE);
                vColorAdjustP3.setVisibility(View.GONE);
            } else {
                vColorAdjustM3.setVisibility(View.VISIBLE);
                vColorAdjustP3.setVisibility(View.VISIBLE);
            }
            // Each swatch sends the colour stored in the state at click time, not at build time.
            // It then forces a redraw that recolours all swatches around the new colour.
            vColorAdjustM3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorM3;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            vColorAdjustM2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorM2;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            vColorAdjustM1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorM1;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            // The centre swatch sends dataObject.color, while refreshView paints it with colorRGB.
            vColorAdjust0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.color;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            vColorAdjustP1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorP1;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            vColorAdjustP2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorP2;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
            vColorAdjustP3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int color = dataObject.colorP3;
                    executeColorAction(dataObject, actionPermHolder, color);
                    Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshViewForced(context, device, dataObject, actionPermHolder);
                        }
                    });
                    refreshTimer(3000);
                }
            });
        }
        rlColorPicker.addView(ColorPickerBarView);
    }

    /**
     * Rebuilds the temperature bar when its width changes. A drag sets CT mode and the temperature
     * locally and redraws; a pick sends the temperature through executeTemperatureAction.
     */
    protected synchronized void generateTemperaturePickerView(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder, final int width, final int height) {
        if (width <= 0 && height <= 0) {
            return;
        }
        if (this.temperaturePickerBarWidth == width) {
            return;
        }
        this.temperaturePickerBarWidth = width;
        if (rlTemperaturePicker.getChildCount() >= 0) {
            rlTemperaturePicker.removeAllViews();
        }
        TemperaturePickerBarView.OnTemperatureChangedListener onTemperatureChangedListener = new TemperaturePickerBarView.OnTemperatureChangedListener() {
            public void temperatureChanged(int temperature) {
                // Unlike the colour path, a drag always sets CT mode, even when the state had no
                // mode before.
                dataObject.colorMode = ColorModeEnum.CT;
                dataObject.temperature = temperature;
                dataObject.generateLEDColor();
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshViewForced(context, device, dataObject, actionPermHolder);
                    }
                });
                refreshTimer(3000);
            }
        };
        TemperaturePickerBarView.OnPickingTemperatureListener OnPickingTemperatureListener = new TemperaturePickerBarView.OnPickingTemperatureListener() {
            @Override
            public void temperaturePicked(int temperature) {
                executeTemperatureAction(dataObject, actionPermHolder, temperature);
            }
        };

        TemperaturePickerBarView TemperaturePickerBarView = new TemperaturePickerBarView(context, onTemperatureChangedListener, OnPickingTemperatureListener,
                (dataObject.temperature == null ? 0 : dataObject.temperature), width,
                height);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        rlTemperaturePicker.setLayoutParams(params);
        rlTemperaturePicker.addView(TemperaturePickerBarView);
    }

    /**
     * Recreates one 40 dp button per stored preset, with 8 dp gaps after the first. Each button
     * applies its colour or temperature, or deletes itself in delete mode. The strip is rebuilt
     * from scratch on every call, so listeners and icons always match the current list and mode.
     */
    protected synchronized void generateColorPresetView(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder, final int width, final int height) {
        if (width <= 0 && height <= 0) {
            return;
        }
        if (color_preset != null) {
            vgPresetContainer.removeAllViews();
            int margin = 0;
            for (final String finalColor : color_preset) {
                String real_color = finalColor;
                String colorMode = null;
                // An underscore after the first character marks a prefixed entry. The first two
                // characters are taken as the mode and everything after the third as the value, so
                // "ct_366" gives mode "ct" and value "366". Only the mode "ct" is treated as a
                // temperature.
                if (finalColor.indexOf("_") > 0) {
                    colorMode = finalColor.substring(0, 2);
                    real_color = finalColor.substring(3);
                }
                if (TextUtils.isEmpty(real_color)) {
                    continue;
                }
                ImageButton ibPreset = new ImageButton(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DimensionHelper.convertOneDpToPixel(40, context), DimensionHelper.convertOneDpToPixel(40, context));
                params.setMargins(DimensionHelper.convertOneDpToPixel(margin, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(0, context), DimensionHelper.convertOneDpToPixel(0, context));
                ibPreset.setLayoutParams(params);
                ibPreset.setPadding(DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context), DimensionHelper.convertOneDpToPixel(8, context));
                // A value that is not a number leaves the button without a background. The button
                // is still added, and clicking it throws from parseInt in the listener.
                try {
                    if (colorMode != null && colorMode.equals("ct")) {
                        final int value = Integer.parseInt(real_color);
                        ibPreset.setBackgroundColor(dataObject.interpTemperature(value));
                    } else {
                        final int value = Integer.parseInt(real_color);
                        ibPreset.setBackgroundColor(value);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (delete_preset_mode) {
                    ibPreset.setImageResource(R.drawable.ic_delete_white_24dp);
                    ibPreset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // remove deletes the first equal entry, so one click removes only one
                            // of several duplicate presets. The save here joins every remaining
                            // item without skipping empty ones.
                            color_preset.remove(finalColor);
                            delete_preset_mode = false;
                            if (settings != null) {
                                SharedPreferences.Editor editor = settings.edit();
                                String preset_string = "";
                                for (String item : color_preset) {
                                    if (!preset_string.equals(""))
                                        preset_string += ",";
                                    preset_string += item;
                                }
                                editor.putString(PREF_COLOR_PRESET_KEY, preset_string);
                                editor.commit();
                            }
                            generateColorPresetView(context, device, dataObject, actionPermHolder, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                        }
                    });
                } else {
                    final String finalRealColor = real_color;
                    final String finalMode = colorMode;
                    ibPreset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Temperature presets go through the CT action and colour presets
                            // through executeColorAction. Both then force a redraw so the picker
                            // and swatches show the applied value.
                            int value = Integer.parseInt(finalRealColor);
                            if (finalMode != null && finalMode.equals("ct")) {
                                executeTemperatureAction(dataObject, actionPermHolder, value);
                            } else {
                                executeColorAction(dataObject, actionPermHolder, value);
                            }
                            Handler uiHandler = new Handler(Looper.getMainLooper());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshViewForced(context, device, dataObject, actionPermHolder);
                                }
                            });
                            refreshTimer(3000);
                        }
                    });
                }
                vgPresetContainer.addView(ibPreset);
                margin = 8;
            }
        }
    }

    /**
     * Shows either the RGB sliders or the picker set, and swaps the tune and palette buttons to
     * match. The size arguments are used only for the early return.
     */
    protected synchronized void generateColorSlidersView(final Context context, final IDeviceDescriptor device, final LightingStateHolder dataObject, final LEDActionPermHolder actionPermHolder, final int width, final int height) {
        if (width <= 0 && height <= 0) {
            return;
        }
        if (sliders_mode) {
            bTune.setVisibility(View.GONE);
            bPalette.setVisibility(View.VISIBLE);
            vgColorSliders.setVisibility(View.VISIBLE);
            rlColorAdjustContainer.setVisibility(View.GONE);
            rlColorPicker.setVisibility(View.GONE);
            if (rlTemperaturePicker != null) {
                rlTemperaturePicker.setVisibility(View.GONE);
            }
        } else {
            bTune.setVisibility(View.VISIBLE);
            bPalette.setVisibility(View.GONE);
            vgColorSliders.setVisibility(View.GONE);
            rlColorAdjustContainer.setVisibility(View.VISIBLE);
            rlColorPicker.setVisibility(View.VISIBLE);
            if (rlTemperaturePicker != null) {
                rlTemperaturePicker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits an ARGB int into the state's channels and sends them in the first form the
     * permissions allow: one combined RGB value, one hex string, or separate R, G and B values.
     * For example, 0xFF336699 gives red 51, green 102, blue 153.
     */
    private void executeColorAction(LightingStateHolder dataObject, LEDActionPermHolder actionPermHolder, int color) {
        if (dataObject.colorMode != null)
            dataObject.colorMode = ColorModeEnum.XY;
        dataObject.red = Color.red(color);
        dataObject.green = Color.green(color);
        dataObject.blue = Color.blue(color);
        dataObject.generateLEDColor();
        // The combined action sends all three channels in one XML argument list, named by the
        // PropertyValueEnum entries.
        if (actionPermHolder.actionValueRGBEnabled) {
            executeAction(
                    DevicePropertyEnum.LEDRGB_VA_RGB.toString(),
                    DeviceActionEnum.VALUE.toString(),
                    0,
                    "<Args><Arg><name>"
                            + PropertyValueEnum.RED.toString()
                            + "</name><value>"
                            + dataObject.red
                            + "</value></Arg><Arg><name>"
                            + PropertyValueEnum.GREEN.toString()
                            + "</name><value>"
                            + dataObject.green
                            + "</value></Arg><Arg><name>"
                            + PropertyValueEnum.BLUE.toString()
                            + "</name><value>"
                            + dataObject.blue
                            + "</value></Arg></Args>");
        } else if (actionPermHolder.actionHueRGBEnabled) {
            // The hue form sends the last six hex digits, without alpha. Colours whose hex text is
            // shorter than six digits, for example alpha 0 and red 0, send nothing.
            String hexColor = Integer.toHexString(color);
            if (hexColor != null && hexColor.length() > 5) {
                hexColor = hexColor.substring(hexColor.length() - 6,
                        hexColor.length());

                executeAction(
                        DevicePropertyEnum.LEDHUE_VA_RGB.toString(),
                        DeviceActionEnum.ACTION.toString(),
                        0,
                        "<Args><Arg><name>"
                                + PropertyValueEnum.COLOR.toString()
                                + "</name><value>" + hexColor
                                + "</value></Arg></Args>");
            }
        } else {
            // With neither combined action allowed, each permitted channel is sent as a separate
            // action. Each call carries COLOR as the argument name.
            if (actionPermHolder.actionValueREnabled) {
                executeAction(
                        DevicePropertyEnum.LEDRGB_VA_R.toString(),
                        DeviceActionEnum.VALUE.toString(),
                        0,
                        "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString()
                                + "</name><value>" + dataObject.red
                                + "</value></Arg></Args>");
            }
            if (actionPermHolder.actionValueGEnabled) {
                executeAction(
                        DevicePropertyEnum.LEDRGB_VA_G.toString(),
                        DeviceActionEnum.VALUE.toString(),
                        0,
                        "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString()
                                + "</name><value>" + dataObject.green
                                + "</value></Arg></Args>");
            }
            if (actionPermHolder.actionValueBEnabled) {
                executeAction(
                        DevicePropertyEnum.LEDRGB_VA_B.toString(),
                        DeviceActionEnum.VALUE.toString(),
                        0,
                        "<Args><Arg><name>" + PropertyValueEnum.COLOR.toString()
                                + "</name><value>" + dataObject.blue
                                + "</value></Arg></Args>");
            }
        }
    }

    /**
     * The state is updated even when CT is not permitted. The action is only sent with
     * actionHueCTEnabled. A null mode stays null here.
     */
    private void executeTemperatureAction(LightingStateHolder dataObject, LEDActionPermHolder actionPermHolder, int temperature) {
        if (dataObject.colorMode != null)
            dataObject.colorMode = ColorModeEnum.CT;
        dataObject.temperature = temperature;
        dataObject.generateLEDColor();
        if (actionPermHolder.actionHueCTEnabled) {
            executeAction(
                    DevicePropertyEnum.LEDHUE_VA_CT.toString(),
                    DeviceActionEnum.ACTION.toString(),
                    0,
                    "<Args><Arg><name>"
                            + PropertyValueEnum.VALUE.toString()
                            + "</name><value>" + temperature
                            + "</value></Arg></Args>");
        }
    }

    /**
     * Runs on release of the dimmer bar or a +/- button. It stops the repeats, marks a send time,
     * ends the interaction and schedules one send 1 s later. Each new release cancels the previous
     * Timer, so a quick series of presses sends only the final value.
     */
    private synchronized void onStopTrackingTouch(final LEDActionPermHolder actionPermHolder) {

        touched = false;
        if (incrementationHandler != null) {
            incrementationHandler.removeCallbacks(updateIncrement);
            incrementationHandler.removeCallbacks(updateDecrement);
        }
        // Both the Timer and its task are cancelled. A cancelled Timer cannot schedule again, so a
        // fresh one is created below.
        if (incrementationTimer != null) {
            incrementationTimer.cancel();
        }
        if (incrementationTimerTask != null) {
            incrementationTimerTask.cancel();
        }
        // The send time is set before the actual send, so refreshView already ignores polls during
        // the 1 s wait.
        lastSendDimmer = System.currentTimeMillis();
        stopInteraction();
        incrementationTimer = new Timer();
        // The task runs on the Timer's own background thread. It reads percentage or brightness at
        // send time, so changes made during the wait are included.
        incrementationTimerTask = new TimerTask() {
            @Override
            public void run() {
                lastSendDimmer = System.currentTimeMillis();
                if (actionPermHolder.actionDimmerEnabled) {
                    executeAction(
                            DevicePropertyEnum.LEDRGB_VA_POS.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args><Arg><name>"
                                    + PropertyValueEnum.PERCENTAGE.toString()
                                    + "</name><value>" + percentage
                                    + "</value></Arg></Args>");
                } else if (actionPermHolder.actionHueBrightnessEnabled) {
                    executeAction(
                            DevicePropertyEnum.LEDHUE_VA_BRIGHTNESS.toString(),
                            DeviceActionEnum.ACTION.toString(),
                            0,
                            "<Args><Arg><name>"
                                    + PropertyValueEnum.VALUE.toString()
                                    + "</name><value>" + brightness
                                    + "</value></Arg></Args>");
                }

            }
        };
        // The 1 s delay is also the debounce window: a new press inside it cancels this task
        // through updateIncrement or updateDecrement.
        incrementationTimer.schedule(incrementationTimerTask, 1000);
    }

    /**
     * Cold-white version of the dimmer release. Here the value is first taken from the bar, so the
     * send works even when the device never reported a cold level.
     */
    private synchronized void onStopTrackingTouchWhiteCold(final LEDActionPermHolder actionPermHolder) {

        touchedWhiteCold = false;
        whiteCold = sbValueCold.getProgress();
        if (incrementationHandlerWhiteCold != null) {
            incrementationHandlerWhiteCold.removeCallbacks(updateIncrementWhiteCold);
            incrementationHandlerWhiteCold.removeCallbacks(updateDecrementWhiteCold);
        }
        if (whiteColdTimer != null) {
            whiteColdTimer.cancel();
        }
        if (whiteColdTimerTask != null) {
            whiteColdTimerTask.cancel();
        }
        lastSendCold = System.currentTimeMillis();
        stopInteraction();
        whiteColdTimer = new Timer();
        whiteColdTimerTask = new TimerTask() {
            @Override
            public void run() {
                lastSendCold = System.currentTimeMillis();
                if (actionPermHolder.actionValueCWEnabled) {
                    executeAction(
                            DevicePropertyEnum.LEDRGB_VA_CW.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args><Arg><name>"
                                    + PropertyValueEnum.COLOR.toString()
                                    + "</name><value>" + whiteCold
                                    + "</value></Arg></Args>");
                }
            }
        };
        whiteColdTimer.schedule(whiteColdTimerTask, 1000);
    }

    /**
     * Warm-white version of the release, with its own timer and send time, so both white channels
     * can be pending at once.
     */
    private synchronized void onStopTrackingTouchWhiteWarm(final LEDActionPermHolder actionPermHolder) {

        touchedWhiteWarm = false;
        whiteWarm = sbValueWarm.getProgress();
        if (incrementationHandlerWhiteWarm != null) {
            incrementationHandlerWhiteWarm.removeCallbacks(updateIncrementWhiteWarm);
            incrementationHandlerWhiteWarm.removeCallbacks(updateDecrementWhiteWarm);
        }
        if (whiteWarmTimer != null) {
            whiteWarmTimer.cancel();
        }
        if (whiteWarmTimerTask != null) {
            whiteWarmTimerTask.cancel();
        }
        lastSendWarm = System.currentTimeMillis();
        stopInteraction();
        whiteWarmTimer = new Timer();
        whiteWarmTimerTask = new TimerTask() {
            @Override
            public void run() {
                lastSendWarm = System.currentTimeMillis();
                if (actionPermHolder.actionValueWWEnabled) {
                    executeAction(
                            DevicePropertyEnum.LEDRGB_VA_WW.toString(),
                            DeviceActionEnum.VALUE.toString(),
                            0,
                            "<Args><Arg><name>"
                                    + PropertyValueEnum.COLOR.toString()
                                    + "</name><value>" + whiteWarm
                                    + "</value></Arg></Args>");
                }
            }
        };
        whiteWarmTimer.schedule(whiteWarmTimerTask, 1000);
    }

    /**
     * Repeat step for a held plus button. Each run cancels any pending send, steps the value and
     * posts itself again after 200 ms. The percentage branch wins whenever a percentage below 100
     * exists. The chain stops at the limit or once touched is false.
     */
    private Runnable updateIncrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (touched && percentage != null && percentage < 100) {
                percentage = Math.min(100, percentage + 1);
                tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
                sbValue.setProgress(percentage);
                incrementationHandler.postDelayed(updateIncrement, 200);
            } else if (touched && brightness != null && brightness < 254) {
                brightness = Math.min(254, brightness + 1);
                tvPercentage.setText(String.valueOf(brightness));
                sbValue.setProgress(brightness - 1);
                incrementationHandler.postDelayed(updateIncrement, 200);
            }
        }
    };
    /**
     * Repeat step for a held minus button: down to 0% or brightness 1, with the same
     * cancel-and-repost cycle.
     */
    private Runnable updateDecrement = new Runnable() {
        public void run() {
            if (incrementationTimer != null) {
                incrementationTimer.cancel();
            }
            if (incrementationTimerTask != null) {
                incrementationTimerTask.cancel();
            }
            if (touched && percentage != null && percentage > 0) {
                percentage = Math.max(0, percentage - 1);
                tvPercentage.setText(String.valueOf(percentage) + (percentage_unity != null ? percentage_unity : ""));
                sbValue.setProgress(percentage);
                incrementationHandler.postDelayed(updateDecrement, 200);
            } else if (touched && brightness != null && brightness > 1) {
                brightness = Math.max(1, brightness - 1);
                tvPercentage.setText(String.valueOf(brightness));
                sbValue.setProgress(brightness - 1);
                incrementationHandler.postDelayed(updateDecrement, 200);
            }
        }
    };
    /**
     * The white repeat runnables post `this` instead of the field, and are bounded by the bar's
     * 0..max range rather than by fixed numbers.
     */
    private Runnable updateIncrementWhiteCold = new Runnable() {
        public void run() {
            if (whiteColdTimer != null) {
                whiteColdTimer.cancel();
            }
            if (whiteColdTimerTask != null) {
                whiteColdTimerTask.cancel();
            }
            if (touchedWhiteCold && sbValueCold.getProgress() < sbValueCold.getMax()) {
                sbValueCold.setProgress(sbValueCold.getProgress() + 1);
                if (tvValueCold != null) {
                    tvValueCold.setText("" + sbValueCold.getProgress());
                }
                incrementationHandlerWhiteCold.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateDecrementWhiteCold = new Runnable() {
        public void run() {
            if (whiteColdTimer != null) {
                whiteColdTimer.cancel();
            }
            if (whiteColdTimerTask != null) {
                whiteColdTimerTask.cancel();
            }
            if (touchedWhiteCold && sbValueCold.getProgress() > 0) {
                sbValueCold.setProgress(sbValueCold.getProgress() - 1);
                if (tvValueCold != null) {
                    tvValueCold.setText("" + sbValueCold.getProgress());
                }
                incrementationHandlerWhiteCold.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateIncrementWhiteWarm = new Runnable() {
        public void run() {
            if (whiteWarmTimer != null) {
                whiteWarmTimer.cancel();
            }
            if (whiteWarmTimerTask != null) {
                whiteWarmTimerTask.cancel();
            }
            if (touchedWhiteWarm && sbValueWarm.getProgress() < sbValueWarm.getMax()) {
                sbValueWarm.setProgress(sbValueWarm.getProgress() + 1);
                if (tvValueWarm != null) {
                    tvValueWarm.setText("" + sbValueWarm.getProgress());

                }
                incrementationHandlerWhiteWarm.postDelayed(this, 200);
            }
        }
    };
    private Runnable updateDecrementWhiteWarm = new Runnable() {
        public void run() {
            if (whiteWarmTimer != null) {
                whiteWarmTimer.cancel();
            }
            if (whiteWarmTimerTask != null) {
                whiteWarmTimerTask.cancel();
            }
            if (touchedWhiteWarm && sbValueWarm.getProgress() > 0) {
                sbValueWarm.setProgress(sbValueWarm.getProgress() - 1);
                if (tvValueWarm != null) {
                    tvValueWarm.setText("" + sbValueWarm.getProgress());
                }
                incrementationHandlerWhiteWarm.postDelayed(this, 200);
            }
        }
    };

    /**
     * Converts a colour int to a chromaticity pair x, y, returned as a two-element list. Alpha is
     * ignored. Pure black makes the sum X + Y + Z zero, so both values come out as NaN.
     */
    public static List<Float> getRGBtoXY(int color) {
        float red, green, blue;
        double dRed, dGreen, dBlue;
        float X, Y, Z;

        red = Color.red(color);
        green = Color.green(color);
        blue = Color.blue(color);
        // red is a float, so dividing by 255 keeps the fraction: 51 gives 0.2. The next lines
        // apply the gamma curve, which is linear (divided by 12.92) up to 0.04045 and a 2.4 power
        // above it.
        dRed = (double) (red / 255);
        dGreen = (double) (green / 255);
        dBlue = (double) (blue / 255);

        // gamma correction
        dRed = (dRed > 0.04045) ? (float) Math.pow((dRed + 0.055) / 1.055, 2.4) : (float) (dRed / 12.92);
        dGreen = (dGreen > 0.04045) ? (float) Math.pow((dGreen + 0.055) / 1.055, 2.4) : (float) (dGreen / 12.92);
        dBlue = (dBlue > 0.04045) ? (float) Math.pow((dBlue + 0.055) / 1.055, 2.4) : (float) (dBlue / 12.92);

        // convert
        X = (float) (dRed * 0.649926 + dGreen * 0.103455 + dBlue * 0.197109);
        Y = (float) (dRed * 0.234327 + dGreen * 0.743075 + dBlue * 0.022598);
        Z = (float) (dRed * 0 + dGreen * 0.053077 + dBlue * 1.035763);

        // Normalising by the sum gives the chromaticity. For white, every channel is 1, so X =
        // 0.95049, Y = 1.0 and Z = 1.08884. That gives x ≈ 0.3127 and y ≈ 0.3290.
        float x = X / (X + Y + Z);
        float y = Y / (X + Y + Z);

        Float[] xy = new Float[]{x, y};

        // The result is a new mutable list, so callers may change it freely.
        return new ArrayList<>(Arrays.asList(xy));
    }


}
