/*
 * Attaches the dialog's title text and its two buttons to views found by id in the given root
 * view, which must contain all three, and detaches them on unbind. The constructor must run first,
 * and unbind may run only once.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetActionPickerDialogFragment_ViewBinding implements Unbinder {
  private TargetActionPickerDialogFragment target;

  @UiThread
  public TargetActionPickerDialogFragment_ViewBinding(TargetActionPickerDialogFragment target,
      View source) {
    this.target = target;

    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.bValid = Utils.findRequiredViewAsType(source, R.id.bValid, "field 'bValid'", Button.class);
    target.bCancel = Utils.findRequiredViewAsType(source, R.id.bCancel, "field 'bCancel'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetActionPickerDialogFragment target = this.target;
    // A second unbind throws, because target is cleared right after the first check, so later
    // calls find null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.bValid = null;
    target.bCancel = null;
  }
}
