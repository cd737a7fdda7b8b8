/*
 * Binds the NumberPicker of an enumeration parameter row on top of the base caption binding and
 * clears it again on unbind.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderEnum_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderEnum target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderEnum_ViewBinding(TargetContentParamFragment.MyItemHolderEnum target,
      View source) {
    super(target, source);

    this.target = target;

    // This lookup is required and type-checked: the view with ID npControl must exist and be a
    // NumberPicker, or construction throws.
    target.npControl = Utils.findRequiredViewAsType(source, R.id.npControl, "field 'npControl'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderEnum target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.npControl = null;

    // Delegates so the caption bound by the base constructor is released as well.
    super.unbind();
  }
}
