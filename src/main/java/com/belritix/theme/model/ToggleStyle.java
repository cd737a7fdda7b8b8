/*
 * Builds the two drawables of a themed toggle switch, a rounded track and an oval thumb, each a
 * StateListDrawable that shows an "on" look when pressed, focused or selected and an "off" look
 * otherwise. The no-argument forms resolve the stored colorOn and colorOff strings through
 * Theme.getColor and delegate to the int overloads, where the thumb shades are chosen from how
 * light each track colour is.
 */
package com.belritix.theme.model;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;

public class ToggleStyle extends BaseStyle {
    public String name;
    public String colorOff;
    public String colorOn;

    public StateListDrawable getTrackBackgroundDrawable(int radius){
        return getTrackBackgroundDrawable(radius, Theme.getColor(colorOn), Theme.getColor(colorOff));
    }

    /**
     * The int parameters shadow the String fields of the same names, so inside this method colorOn
     * and colorOff are already resolved colour ints.
     */
    public StateListDrawable getTrackBackgroundDrawable(int radius, @ColorInt int colorOn, @ColorInt int colorOff){
        GradientDrawable offGd = new GradientDrawable();
        offGd.setShape(GradientDrawable.RECTANGLE);
        offGd.setCornerRadius(radius);
        offGd.setColor(colorOff);

        GradientDrawable onGd = new GradientDrawable();
        onGd.setShape(GradientDrawable.RECTANGLE);
        onGd.setCornerRadius(radius);
        onGd.setColor(colorOn);

        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first entry whose states all match, so the empty set must
        // stay last as the catch-all; a pressed, focused or selected view gets onGd before the
        // disabled entry is even checked.
        background.addState(new int[]{android.R.attr.state_pressed}, onGd);
        background.addState(new int[]{android.R.attr.state_focused}, onGd);
        background.addState(new int[]{android.R.attr.state_selected}, onGd);
        background.addState(new int[]{-android.R.attr.state_enabled}, offGd);
        background.addState(new int[]{}, offGd);

        return background;
    }

    public StateListDrawable getThumbBackgroundDrawable(){
        return getThumbBackgroundDrawable(Theme.getColor(colorOn), Theme.getColor(colorOff));
    }

    public StateListDrawable getThumbBackgroundDrawable(@ColorInt int colorOn, @ColorInt int colorOff){
        // Sum of RGB components at or below this counts as a dark colour
        int targetValue = 663;
        // Example: a pure white off colour sums to 765, above 663, so it is not dark and the thumb
        // takes the second literal; pure black sums to 0 and takes the first.
        boolean isDarkTheme = (android.graphics.Color.red(colorOff) + android.graphics.Color.green(colorOff) + android.graphics.Color.blue(colorOff)) <= targetValue;
        GradientDrawable offGd = new GradientDrawable();
        offGd.setShape(GradientDrawable.OVAL);
        offGd.setColor(android.graphics.Color.parseColor(isDarkTheme ? "#DDFFFFFF" : "#33000000"));

        // The same brightness test runs separately on the on colour, so the off and on thumbs can
        // get different shades.
        boolean isDarkTheme1 = (android.graphics.Color.red(colorOn) + android.graphics.Color.green(colorOn) + android.graphics.Color.blue(colorOn)) <= targetValue;
        GradientDrawable onGd = new GradientDrawable();
        onGd.setShape(GradientDrawable.OVAL);
        onGd.setColor(isDarkTheme1 ? android.graphics.Color.WHITE : android.graphics.Color.parseColor("#4C000000"));

        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, onGd);
        background.addState(new int[]{android.R.attr.state_focused}, onGd);
        background.addState(new int[]{android.R.attr.state_selected}, onGd);
        background.addState(new int[]{-android.R.attr.state_enabled}, offGd);
        background.addState(new int[]{}, offGd);

        return background;
    }

}
