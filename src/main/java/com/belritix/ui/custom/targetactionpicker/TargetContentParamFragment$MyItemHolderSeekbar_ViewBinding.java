/*
 * Binds the controls of a numeric parameter row: a value group with minus and plus buttons around
 * a value text, and a separate container that holds a seek bar. The base binding fills the caption
 * first. This class then binds six required views, and unbind clears them before handing back to
 * the base.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderSeekbar_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderSeekbar target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderSeekbar_ViewBinding(
      TargetContentParamFragment.MyItemHolderSeekbar target, View source) {
    super(target, source);

    this.target = target;

    // The two containers are bound as plain Views, so only their presence is checked, not their
    // class.
    target.llContainerConsigne = Utils.findRequiredView(source, R.id.llContainerConsigne, "field 'llContainerConsigne'");
    // The buttons, the value text and the seek bar are checked against their AppCompat classes, so
    // a view of another class under any of these IDs makes construction throw.
    target.mButtonMinus = Utils.findRequiredViewAsType(source, R.id.mButtonMinus, "field 'mButtonMinus'", AppCompatImageButton.class);
    target.mTextViewValue = Utils.findRequiredViewAsType(source, R.id.mTextViewValue, "field 'mTextViewValue'", AppCompatTextView.class);
    target.mButtonPlus = Utils.findRequiredViewAsType(source, R.id.mButtonPlus, "field 'mButtonPlus'", AppCompatImageButton.class);
    target.mSeekBarContainer = Utils.findRequiredView(source, R.id.mSeekBarContainer, "field 'mSeekBarContainer'");
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mSeekBar, "field 'mSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderSeekbar target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the order they were bound, all before super.unbind.
    target.llContainerConsigne = null;
    target.mButtonMinus = null;
    target.mTextViewValue = null;
    target.mButtonPlus = null;
    target.mSeekBarContainer = null;
    target.mSeekBar = null;

    super.unbind();
  }
}
