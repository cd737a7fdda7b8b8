/*
 * Binds the date picker and time picker of a date-time row after the shared item holder binding
 * has bound the caption. unbind clears both pickers and then defers to the parent.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderDateTime_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderDateTime target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderDateTime_ViewBinding(ScenarioActionFragment.MyItemHolderDateTime target,
      View source) {
    super(target, source);

    this.target = target;

    // Both pickers are optional lookups. If a layout lacks either id, the field is set to null
    // instead of throwing, so code using the holder must handle a null date picker or a null time
    // picker.
    target.mDatePicker = Utils.findOptionalViewAsType(source, R.id.mDatePicker, "field 'mDatePicker'", DatePicker.class);
    target.mTimePicker = Utils.findOptionalViewAsType(source, R.id.mTimePicker, "field 'mTimePicker'", TimePicker.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderDateTime target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDatePicker = null;
    target.mTimePicker = null;

    super.unbind();
  }
}
