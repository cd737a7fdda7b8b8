/*
 * Binds the date and time pickers of a date-time parameter row after the base binds the caption.
 * Both pickers are optional, so a layout may carry only one of them or both.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderDateTime_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderDateTime target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderDateTime_ViewBinding(TargetContentParamFragment.MyItemHolderDateTime target,
      View source) {
    super(target, source);

    this.target = target;

    // This is an optional lookup: when the layout lacks the ID, the field is left null instead of
    // failing, so any code that uses mDatePicker or mTimePicker must check for null. A view with
    // the ID but of another class still throws.
    target.mDatePicker = Utils.findOptionalViewAsType(source, R.id.mDatePicker, "field 'mDatePicker'", DatePicker.class);
    target.mTimePicker = Utils.findOptionalViewAsType(source, R.id.mTimePicker, "field 'mTimePicker'", TimePicker.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderDateTime target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatePicker = null;
    target.mTimePicker = null;

    super.unbind();
  }
}
