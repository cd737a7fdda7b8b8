/*
 * Holds style names that act as defaults: when a requested style is missing, Theme looks up the
 * list item, widget, button, stepper, slider and toggle defaults by these names in its style maps.
 */
package com.belritix.theme.model;

public class Apps {

    public String buttonDefaultStyle;
    public String categoryButtonStyle;
    public String listItemDefaultStyle;
    public String navbarButtonStyle;
    public String roomButtonStyle;
    public String sliderDefaultStyle;
    public String stepperDefaultStyle;
    public String toggleDefaultStyle;
    public String widgetDefaultStyle;

    public Apps() { }

    @Override
    public String toString() {
        // Fields appear in a hand-picked order, so a new field has to be added here by hand.
        return  "listItemDefaultStyle : " + listItemDefaultStyle +
                ", widgetDefaultStyle : " + widgetDefaultStyle +
                ", buttonDefaultStyle : " + buttonDefaultStyle +
                ", stepperDefaultStyle : " + stepperDefaultStyle +
                ", sliderDefaultStyle : " + sliderDefaultStyle +
                ", toggleDefaultStyle : " + toggleDefaultStyle +
                ", navbarButtonStyle : " + navbarButtonStyle +
                ", categoryButtonStyle : " + categoryButtonStyle +
                ", roomButtonStyle : " + roomButtonStyle;
    }
}
