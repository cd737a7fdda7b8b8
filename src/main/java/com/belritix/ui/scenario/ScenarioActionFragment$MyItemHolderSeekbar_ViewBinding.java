/*
 * Binds a numeric row that has minus and plus buttons around a value label, plus a seek bar with
 * its container, on top of the shared item holder binding. The constructor binds the parent's
 * caption first and then six required views. unbind clears the same six fields in the same order
 * and finishes with the parent's unbind.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderSeekbar_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderSeekbar target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderSeekbar_ViewBinding(ScenarioActionFragment.MyItemHolderSeekbar target,
      View source) {
    super(target, source);

    this.target = target;

    // llContainerConsigne is taken as a plain View with no type check, so any view class in the
    // layout is accepted.
    target.llContainerConsigne = Utils.findRequiredView(source, R.id.llContainerConsigne, "field 'llContainerConsigne'");
    target.mButtonMinus = Utils.findRequiredViewAsType(source, R.id.mButtonMinus, "field 'mButtonMinus'", AppCompatImageButton.class);
    target.mTextViewValue = Utils.findRequiredViewAsType(source, R.id.mTextViewValue, "field 'mTextViewValue'", AppCompatTextView.class);
    target.mButtonPlus = Utils.findRequiredViewAsType(source, R.id.mButtonPlus, "field 'mButtonPlus'", AppCompatImageButton.class);
    // mSeekBarContainer is also a plain View, while the seek bar inside the row is cast to
    // AppCompatSeekBar.
    target.mSeekBarContainer = Utils.findRequiredView(source, R.id.mSeekBarContainer, "field 'mSeekBarContainer'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mSeekBar, "field 'mSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderSeekbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llContainerConsigne = null;
    target.mButtonMinus = null;
    target.mTextViewValue = null;
    target.mButtonPlus = null;
    target.mSeekBarContainer = null;
    target.mSeekBar = null;

    // Called last, so the parent clears its own target and tvCaption after this class's fields.
    // Leaving it out would break the @CallSuper contract and leave the caption reference set.
    super.unbind();
  }
}
