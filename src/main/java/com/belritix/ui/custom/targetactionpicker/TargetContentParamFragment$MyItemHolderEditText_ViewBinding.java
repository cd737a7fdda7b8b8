/*
 * Binds the text input layout and its inner edit field for a free-text parameter row, after the
 * base binding fills the caption. Unbind clears both, then passes on to the base so the caption is
 * cleared as well.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderEditText_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderEditText target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderEditText_ViewBinding(
      TargetContentParamFragment.MyItemHolderEditText target, View source) {
    super(target, source);

    this.target = target;

    // Both lookups are required: a layout without either ID makes construction throw an
    // IllegalStateException that names the missing field.
    target.mTextInputLayoutValue = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutValue, "field 'mTextInputLayoutValue'", TextInputLayout.class);
    target.mTextInputEditTextValue = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextValue, "field 'mTextInputEditTextValue'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderEditText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Teardown mirrors the constructor in reverse: subclass fields are cleared first and base
    // fields last, through super.unbind.
    target.mTextInputLayoutValue = null;
    target.mTextInputEditTextValue = null;

    super.unbind();
  }
}
