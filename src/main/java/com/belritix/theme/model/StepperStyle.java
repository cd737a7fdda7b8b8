/*
 * Stepper settings: a button style name, text color and lookup name.
 */
package com.belritix.theme.model;

public class StepperStyle extends BaseStyle {

    public String buttonStyle;
    public String textColor;
    public String name;

}
