/*
 * FrameLayout subclass that adds nothing beyond a constructor taking only a context.
 */
package com.belritix.designstudiolib.helpers.view;

import android.content.Context;
import android.widget.FrameLayout;

public class ScumbagAndroidView extends FrameLayout {
    public ScumbagAndroidView(Context context) {
        super(context);
    }
}
