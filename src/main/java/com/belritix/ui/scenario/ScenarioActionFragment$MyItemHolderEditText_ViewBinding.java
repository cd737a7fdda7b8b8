/*
 * Binds the text input layout and its edit field for a text row, on top of the shared item holder
 * binding. Construction runs the parent first and then this class. unbind runs in reverse: it
 * clears this class's two fields before the parent clears the caption.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderEditText_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderEditText target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderEditText_ViewBinding(ScenarioActionFragment.MyItemHolderEditText target,
      View source) {
    super(target, source);

    this.target = target;

    // Both lookups are required and typed. A missing id, or a view that is not a TextInputLayout
    // or a TextInputEditText respectively, throws at bind time.
    target.mTextInputLayoutValue = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutValue, "field 'mTextInputLayoutValue'", TextInputLayout.class);
    target.mTextInputEditTextValue = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextValue, "field 'mTextInputEditTextValue'", TextInputEditText.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderEditText target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTextInputLayoutValue = null;
    target.mTextInputEditTextValue = null;

    super.unbind();
  }
}
