/*
 * Base binding that the Boolean, Color, DateTime, EditText, Enum, List and Seekbar row bindings
 * extend. It binds only the caption text view, and each subclass chains to it from its constructor
 * and from unbind.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolder_ViewBinding implements Unbinder {
  private TargetContentParamFragment.MyItemHolder target;

  @UiThread
  public TargetContentParamFragment$MyItemHolder_ViewBinding(TargetContentParamFragment.MyItemHolder target,
      View source) {
    this.target = target;

    // The caption is optional, so row layouts without it leave tvCaption null, and holders must
    // check for null before using it.
    target.tvCaption = Utils.findOptionalViewAsType(source, R.id.tvCaption, "field 'tvCaption'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The CallSuper annotation makes overriding unbind methods reach this one, which is where
    // tvCaption is released.
    TargetContentParamFragment.MyItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCaption = null;
  }
}
