/*
 * Binds the color picker group and the current-color swatch of a color parameter row on top of the
 * base caption binding. Unbind clears both before the base clears the caption.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderColor_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderColor target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderColor_ViewBinding(TargetContentParamFragment.MyItemHolderColor target,
      View source) {
    super(target, source);

    this.target = target;

    target.rlColorPicker = Utils.findRequiredViewAsType(source, R.id.rlColorPicker, "field 'rlColorPicker'", ViewGroup.class);
    // Stored as a plain View, so only its presence is checked, not its class; it must still exist.
    target.vCurrentColor = Utils.findRequiredView(source, R.id.vCurrentColor, "field 'vCurrentColor'");
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderColor target = this.target;
    // A repeated unbind throws here before it reaches the base, so the base fields are not cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlColorPicker = null;
    target.vCurrentColor = null;

    super.unbind();
  }
}
