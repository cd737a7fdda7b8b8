/*
 * Connects the fragment's screen views to its fields and releases them again. The constructor
 * looks up ten views inside the fragment's root view: a coordinator layout, a target thumbnail,
 * caption and value labels for the target and the action, an offset label input with its
 * container, and the parameter list. All ten lookups are required, so the layout must define every
 * ID. Unbind may run only once, and afterwards the fragment's view fields are null.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment_ViewBinding implements Unbinder {
  private TargetContentParamFragment target;

  @UiThread
  public TargetContentParamFragment_ViewBinding(TargetContentParamFragment target, View source) {
    // Stored so unbind can reach the same fragment later; it also marks whether the binding is
    // still live.
    this.target = target;

    target.mCoordinatorLayout = Utils.findRequiredView(source, R.id.mCoordinatorLayout, "field 'mCoordinatorLayout'");
    target.mTargetThumbView = Utils.findRequiredViewAsType(source, R.id.mTargetThumbView, "field 'mTargetThumbView'", ImageView.class);
    target.mTextViewTargetLabelCaption = Utils.findRequiredViewAsType(source, R.id.mTextViewTargetLabelCaption, "field 'mTextViewTargetLabelCaption'", TextView.class);
    target.mTextViewTargetLabel = Utils.findRequiredViewAsType(source, R.id.mTextViewTargetLabel, "field 'mTextViewTargetLabel'", TextView.class);
    target.mTextViewActionLabelCaption = Utils.findRequiredViewAsType(source, R.id.mTextViewActionLabelCaption, "field 'mTextViewActionLabelCaption'", TextView.class);
    target.mTextViewActionLabel = Utils.findRequiredViewAsType(source, R.id.mTextViewActionLabel, "field 'mTextViewActionLabel'", TextView.class);
    // The input layout is checked as a TextInputLayout, while its edit field is bound only as an
    // EditText, so any EditText subclass passes.
    target.mTextInputLayoutOffsetLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutOffsetLabel, "field 'mTextInputLayoutOffsetLabel'", TextInputLayout.class);
    target.mTextInputEditTextOffsetLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextOffsetLabel, "field 'mTextInputEditTextOffsetLabel'", EditText.class);
    target.mOffsetLabelContainer = Utils.findRequiredView(source, R.id.mOffsetLabelContainer, "field 'mOffsetLabelContainer'");
    // If any lookup throws, the fields bound before it keep their views, because the constructor
    // does not roll them back.
    target.mListViewParams = Utils.findRequiredViewAsType(source, R.id.mListViewParams, "field 'mListViewParams'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetContentParamFragment target = this.target;
    // A second call throws, so the caller must unbind only once for each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every view field lets the fragment drop its references to the old view hierarchy
    // once unbound.
    target.mCoordinatorLayout = null;
    target.mTargetThumbView = null;
    target.mTextViewTargetLabelCaption = null;
    target.mTextViewTargetLabel = null;
    target.mTextViewActionLabelCaption = null;
    target.mTextViewActionLabel = null;
    target.mTextInputLayoutOffsetLabel = null;
    target.mTextInputEditTextOffsetLabel = null;
    target.mOffsetLabelContainer = null;
    target.mListViewParams = null;
  }
}
