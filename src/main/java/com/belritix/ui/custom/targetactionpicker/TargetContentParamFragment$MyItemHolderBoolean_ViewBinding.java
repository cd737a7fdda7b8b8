/*
 * Extends the base item holder binding with the on and off buttons of a boolean parameter row. The
 * base constructor binds the caption first, then this class binds its two buttons. Unbind clears
 * its own fields and then delegates to the base.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderBoolean_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderBoolean target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderBoolean_ViewBinding(TargetContentParamFragment.MyItemHolderBoolean target,
      View source) {
    super(target, source);

    // Kept in its own field so unbind can clear the subclass-typed fields, while the base keeps
    // its own reference.
    this.target = target;

    target.mButtonOn = Utils.findRequiredViewAsType(source, R.id.mButtonOn, "field 'mButtonOn'", AppCompatButton.class);
    target.mButtonOff = Utils.findRequiredViewAsType(source, R.id.mButtonOff, "field 'mButtonOff'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderBoolean target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonOn = null;
    target.mButtonOff = null;

    // Runs last so the base's caption is released too; without it tvCaption would stay set.
    super.unbind();
  }
}
