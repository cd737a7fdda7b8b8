/*
 * Turns string color keys and border widths into an Android StateListDrawable background and a
 * ColorStateList for content, resolving every key through Theme.getColor. Pressed, focused and
 * selected states share the selected look, disabled has its own, and every other state gets the
 * default. Theme.getColor reads Theme's static instance, so a Theme must exist before either
 * getter is called; keys it cannot resolve become color 0.
 */
package com.belritix.theme.model;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class ButtonStyle extends BaseStyle {

    public String backgroundColor;
    public String backgroundColorDisabled;
    public String backgroundColorSelected;

    public String borderColor;
    public String borderColorDisabled;
    public String borderColorSelected;
    /**
     * Border widths go to setStroke as pixels; zero or a negative value means no border is drawn.
     */
    public int borderWidth;
    public int borderWidthDisabled;
    public int borderWidthSelected;

    public String contentColor;
    public String contentColorDisabled;
    public String contentColorSelected;

    public int fontSize;

    /**
     * Key under which Theme.make registers this style.
     */
    public String name;

    public StateListDrawable getBackgroundDrawable() {

        GradientDrawable defaultDrawable = new GradientDrawable();
        defaultDrawable.setShape (GradientDrawable.OVAL);
        defaultDrawable.setColor(Theme.getColor(backgroundColor));
        if (borderWidth > 0) {
            defaultDrawable.setStroke(borderWidth, Theme.getColor(borderColor));
        }

        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape (GradientDrawable.OVAL);
        selectedDrawable.setColor(Theme.getColor(backgroundColorSelected));
        if (borderWidthSelected > 0) {
            selectedDrawable.setStroke(borderWidthSelected, Theme.getColor(borderColorSelected));
        }

        GradientDrawable disabledDrawable = new GradientDrawable();
        disabledDrawable.setShape (GradientDrawable.OVAL);
        disabledDrawable.setColor(Theme.getColor(backgroundColorDisabled));
        if (borderWidthDisabled > 0) {
            disabledDrawable.setStroke(borderWidthDisabled, Theme.getColor(borderColorDisabled));
        }

        // Android uses the first entry whose states match, so order matters: a pressed or focused
        // disabled button shows the selected drawable, and the empty catch-all set must stay last.
        StateListDrawable stateBgDrawable = new StateListDrawable();
        stateBgDrawable.addState(new int[] {android.R.attr.state_pressed}, selectedDrawable);
        stateBgDrawable.addState(new int[] {android.R.attr.state_focused}, selectedDrawable);
        stateBgDrawable.addState(new int[] {android.R.attr.state_selected}, selectedDrawable);
        stateBgDrawable.addState(new int[] {-android.R.attr.state_enabled}, disabledDrawable);
        stateBgDrawable.addState(new int[] {}, defaultDrawable);
        return stateBgDrawable;
    }

    public ColorStateList getContentColorStateList() {

        // Same order and first-match rule as the background; the colors array below must line up
        // index by index with these state sets.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{android.R.attr.state_focused}, // focused
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{} // default
        };

        int[] colors = new int[]{
                Theme.getColor(contentColorSelected),
                Theme.getColor(contentColorSelected),
                Theme.getColor(contentColorSelected),
                Theme.getColor(contentColorDisabled),
                Theme.getColor(contentColor)
        };

        return new ColorStateList(states, colors);
    }


}
