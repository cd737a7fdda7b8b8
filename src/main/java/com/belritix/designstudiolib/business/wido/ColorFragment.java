/*
 * Shows a color picker bar for a widget output and, on OK, sends the picked color as a six-digit
 * hex string in a single action. generateColorPickerView builds the picker once the container has
 * a size, and it is called both from a global layout listener and once directly. The picker's
 * change listener stores the red, green and blue parts, generateLEDColor packs them into colorRGB,
 * and a post to the main thread paints the preview view. onCreate dismisses any instance that has
 * no output. OK sends nothing until a color has been picked.
 */
package com.belritix.designstudiolib.business.wido;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.ColorPickerBarView;
import com.google.OnPickingColorListener;
import com.belritix.designstudiolib.R;
import com.belritix.designstudiolib.model.WidgetDescriptor;
import com.belritix.designstudiolib.model.WidgetOutput;

import core.LocaleManager;

import model.state.GetterTypeEnum;

import net.gartania.coreservices.request.ExecuteOneActionRequest;

public class ColorFragment extends DialogFragment {
    /**
     * Each channel stays null until the picker reports a color, and colorRGB stays null until all
     * three channels are set.
     */
    public Integer blue = null;
    public Integer red = null;
    public Integer green = null;
    public Integer colorRGB = null;
    private Context context;
    private TextView tvLabel;
    private ViewGroup rlColorPicker;
    private View vCurrentColor;
    private GetterTypeEnum type;
    private WidgetOutput output;
    private WidgetDescriptor widgetDescriptor;

    /** Used by the framework to re-create the shown dialog (rotation, restore); onCreate closes it. */
    public ColorFragment() {
    }

    public ColorFragment(Context context, GetterTypeEnum type, WidgetOutput output, WidgetDescriptor widgetDescriptor) {
        this.context = context;
        this.type = type;
        this.output = output;
        this.widgetDescriptor = widgetDescriptor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Re-created by the framework, it has no output to send to: close instead of showing.
        if (output == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity())
                .setPositiveButton(LocaleManager.getLocalizedString("{CLSID-LBL-OK}"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int id) {
                        // Example: colorRGB 0xFF3366CC gives "ff3366cc", whose last six characters
                        // "3366cc" drop the alpha byte. A null colorRGB formats 0 as "0", which is
                        // never sent.
                        String color = Integer.toHexString(ColorFragment.this.colorRGB != null ? ColorFragment.this.colorRGB : 0);
                        if (color != null && color.length() > 5) {
                            color = color.substring(color.length() - 6, color.length());
                        }
                        dialog.dismiss();
                        // An action is sent only after a color has been picked. Otherwise OK just
                        // closes the dialog.
                        if (ColorFragment.this.colorRGB != null &&
                                color != null) {

                            String targetName = "value";
                            // The argument name defaults to "value", or takes the first
                            // descriptor's name when the list is not empty.
                            if (ColorFragment.this.output.getAction().getDescriptor() != null &&
                                    ColorFragment.this.output.getAction().getDescriptor().size() > 0)
                                targetName = ColorFragment.this.output.getAction().getDescriptor().get(0).name;

                            ExecuteOneActionRequest.executeAsync(new ExecuteOneActionRequest.ExecuteOneActionArgs(
                                    ColorFragment.this.output.getAction().getTargetKey(),
                                    ColorFragment.this.output.getAction().getProp_clsid_cdata(),
                                    ColorFragment.this.output.getAction().getAction_clsid_cdata(),
                                    ColorFragment.this.output.getAction().getTargetPropertyNumber(),
                                    "<Args><Arg><name>" + targetName + "</name><value>" + color + "</value></Arg></Args>"));

                        }
                        // Runs whether or not an action was sent.
                        checkFullscreen();
                    }
                });

        View customView = this.getActivity().getLayoutInflater().inflate(R.layout.wido_color, null);
        tvLabel = (TextView) customView.findViewById(R.id.tvLabel);
        rlColorPicker = (ViewGroup) customView.findViewById(R.id.rlColorPicker);
        vCurrentColor = customView.findViewById(R.id.vCurrentColor);
        tvLabel.setText(LocaleManager.getLocalizedString(output.getAction().getDescriptor().get(0).label));

        // If the container already has a width, its size is taken now. Otherwise the layout
        // listener below supplies it.
        if (rlColorPicker.getWidth() > 0) {
            colorPickerBarWidthRequested = rlColorPicker.getWidth();
            colorPickerBarHeightRequested = rlColorPicker.getHeight();
        }

        ViewTreeObserver vto = rlColorPicker.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes with zero height are skipped. The listener is never
                            // removed, so each later pass calls generateColorPickerView, which
                            // rebuilds only when the size has changed.
                            if (rlColorPicker.getHeight() == 0)
                                return;
                            ViewTreeObserver vto = rlColorPicker.getViewTreeObserver();
                            if (vto.isAlive()) {
                                colorPickerBarWidthRequested = rlColorPicker.getWidth();
                                colorPickerBarHeightRequested = rlColorPicker.getHeight();

                                generateColorPickerView(context, colorPickerBarWidthRequested, colorPickerBarHeightRequested);
                            }
                        }
                    }
            );
        }

        // This direct call builds the picker only if a size was read above. With both values at 0
        // it returns at once.
        generateColorPickerView(context, colorPickerBarWidthRequested, colorPickerBarHeightRequested);

        builder.setView(customView);

        return builder.create();
    }

    /**
     * Builds the picker at most once per size. It returns when width and height are both
     * non-positive, or when the size equals the one last built. A single positive dimension is
     * enough to go ahead.
     */
    protected synchronized void generateColorPickerView(Context context, int width, int height) {
        // not ready yet
        if (width <= 0 && height <= 0)
            return;

        // already done
        if (this.colorPickerBarWidth == width && this.colorPickerBarHeight == height)
            return;

        // The size is recorded before building, so a repeat call with the same size returns early.
        this.colorPickerBarWidth = width;
        this.colorPickerBarHeight = height;

        // Any earlier picker is removed first, so the container holds only the picker built here.
        if (this.rlColorPicker.getChildCount() >= 0) {
            this.rlColorPicker.removeAllViews();
        }

        ColorPickerBarView.OnColorChangedListener onColorChangedRGBLed = new ColorPickerBarView.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                red = Color.red(color);
                green = Color.green(color);
                blue = Color.blue(color);

                // colorRGB is updated only once all three channels are non-null, which they are
                // after the assignments above.
                ColorFragment.this.generateLEDColor();

                // The preview update is posted to the main looper, so it runs on the UI thread
                // whichever thread the picker calls from.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (colorRGB != null) {
                            vCurrentColor.setBackgroundColor(colorRGB);
                        }
                    }
                });
            }
        };
        // Final picks are ignored; only the change listener updates colorRGB.
        OnPickingColorListener onPickingColorRGBLed = new OnPickingColorListener() {

            @Override
            public void colorPicked(int color) {
            }
        };

        ColorPickerBarView colorPickerBarView = new ColorPickerBarView(context, onColorChangedRGBLed, onPickingColorRGBLed, 0, width, height);

        this.rlColorPicker.addView(colorPickerBarView);
    }

    /**
     * The requested size comes from the container's layout. The private pair records the size
     * generateColorPickerView last built, and it starts at 0 by default.
     */
    protected int colorPickerBarWidthRequested;
    protected int colorPickerBarHeightRequested;
    private int colorPickerBarWidth;
    private int colorPickerBarHeight;

    public void generateLEDColor() {
        if (red == null || green == null || blue == null)
            return;

        // Packs an opaque ARGB value. Example: red 51, green 102 and blue 204 give 0xFF3366CC.
        colorRGB = 255 << 24 | // Alpha 
                red << 16 | // Red
                green << 8 | // Greeen
                blue;
    }

    private void checkFullscreen() {
    }
}
