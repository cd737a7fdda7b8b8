/*
 * Slider on and off colors, registered in Theme under name.
 */
package com.belritix.theme.model;

public class SliderStyle extends BaseStyle {

    public String colorOn;
    public String colorOff;
    public String name;

}
