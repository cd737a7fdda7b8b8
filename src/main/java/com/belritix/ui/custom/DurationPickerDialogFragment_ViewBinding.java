/*
 * Binds the three NumberPicker fields of DurationPickerDialogFragment from an inflated view and
 * sets them back to null on unbind.
 */
package com.belritix.ui.custom;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

/**
 * GENERATED
 */
public class DurationPickerDialogFragment_ViewBinding implements Unbinder {
    private DurationPickerDialogFragment target;

    @UiThread
    public DurationPickerDialogFragment_ViewBinding(DurationPickerDialogFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is missing or the view has another type; the
        // quoted text names the field in that error.
        target.mHour = Utils.findRequiredViewAsType(source, R.id.mHour, "field 'mHour'", NumberPicker.class);
        target.mMinute = Utils.findRequiredViewAsType(source, R.id.mMinute, "field 'mMinute'", NumberPicker.class);
        target.mSecond = Utils.findRequiredViewAsType(source, R.id.mSecond, "field 'mSecond'", NumberPicker.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DurationPickerDialogFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mHour = null;
        target.mMinute = null;
        target.mSecond = null;
    }
}
