/*
 * Binds the header row of the scenario content list adapter: label and sub-label text, an editable
 * label field with its wrapper, and an execution-mode block with two mode buttons. All ten lookups
 * are required, so the header layout must define every id. unbind clears the ten fields and the
 * target, and a second call throws.
 */
package com.belritix.ui.scenario;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioContentListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ScenarioContentListAdapter.HeaderViewHolder target;

  @UiThread
  public ScenarioContentListAdapter$HeaderViewHolder_ViewBinding(ScenarioContentListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.tvItemLabel = Utils.findRequiredViewAsType(source, R.id.tvItemLabel, "field 'tvItemLabel'", TextView.class);
    // vItemSubLabelContainer is kept as a plain View, held separately from tvItemSubLabel.
    target.vItemSubLabelContainer = Utils.findRequiredView(source, R.id.vItemSubLabelContainer, "field 'vItemSubLabelContainer'");
    target.tvItemSubLabel = Utils.findRequiredViewAsType(source, R.id.tvItemSubLabel, "field 'tvItemSubLabel'", TextView.class);
    // The label input wrapper is bound only as a ViewGroup, so any ViewGroup with this id passes.
    // Code using the field cannot call TextInputLayout methods without a cast.
    target.mTextInputLayoutItemLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutItemLabel, "field 'mTextInputLayoutItemLabel'", ViewGroup.class);
    target.mTextInputEditTextItemLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextItemLabel, "field 'mTextInputEditTextItemLabel'", EditText.class);
    target.vExecModeContainer = Utils.findRequiredViewAsType(source, R.id.vExecModeContainer, "field 'vExecModeContainer'", ViewGroup.class);
    target.tvExecModeLabel = Utils.findRequiredViewAsType(source, R.id.tvExecModeLabel, "field 'tvExecModeLabel'", TextView.class);
    target.tvExecModeDescription = Utils.findRequiredViewAsType(source, R.id.tvExecModeDescription, "field 'tvExecModeDescription'", TextView.class);
    // Both mode buttons are cast to Button. A layout that uses another view class for either id
    // throws at bind time, with the field name in the message.
    target.bExecModeNormal = Utils.findRequiredViewAsType(source, R.id.bExecModeNormal, "field 'bExecModeNormal'", Button.class);
    target.bExecModeRecommencer = Utils.findRequiredViewAsType(source, R.id.bExecModeRecommencer, "field 'bExecModeRecommencer'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioContentListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvItemLabel = null;
    target.vItemSubLabelContainer = null;
    target.tvItemSubLabel = null;
    target.mTextInputLayoutItemLabel = null;
    target.mTextInputEditTextItemLabel = null;
    target.vExecModeContainer = null;
    target.tvExecModeLabel = null;
    target.tvExecModeDescription = null;
    target.bExecModeNormal = null;
    target.bExecModeRecommencer = null;
  }
}
