/*
 * Binds the views of the scenario action screen to fields of ScenarioActionFragment, starting from
 * the given root view, and later clears them. The constructor finds eleven views by id, and all
 * are required, so the layout must provide each one. unbind may succeed only once per binding; it
 * nulls the same eleven fields so the fragment keeps no references to the old view tree.
 */
package com.belritix.ui.scenario;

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

public class ScenarioActionFragment_ViewBinding implements Unbinder {
  private ScenarioActionFragment target;

  @UiThread
  public ScenarioActionFragment_ViewBinding(ScenarioActionFragment target, View source) {
    this.target = target;

    // mCoordinatorLayout is taken as a plain View with no cast, and so is mOffsetLabelContainer
    // below. The other nine are cast to their declared types and throw if the view found is of
    // another class.
    target.mCoordinatorLayout = Utils.findRequiredView(source, R.id.mCoordinatorLayout, "field 'mCoordinatorLayout'");
    target.tvScenarioLabel = Utils.findRequiredViewAsType(source, R.id.tvScenarioLabel, "field 'tvScenarioLabel'", TextView.class);
    target.mTargetThumbView = Utils.findRequiredViewAsType(source, R.id.mTargetThumbView, "field 'mTargetThumbView'", ImageView.class);
    target.mTextViewTargetLabelCaption = Utils.findRequiredViewAsType(source, R.id.mTextViewTargetLabelCaption, "field 'mTextViewTargetLabelCaption'", TextView.class);
    target.mTextViewTargetLabel = Utils.findRequiredViewAsType(source, R.id.mTextViewTargetLabel, "field 'mTextViewTargetLabel'", TextView.class);
    target.mTextInputLayoutActionLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutActionLabel, "field 'mTextInputLayoutActionLabel'", TextInputLayout.class);
    // The two edit fields are bound as EditText, so any EditText subclass under these ids passes
    // the cast.
    target.mTextInputEditTextActionLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextActionLabel, "field 'mTextInputEditTextActionLabel'", EditText.class);
    target.mTextInputLayoutOffsetLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputLayoutOffsetLabel, "field 'mTextInputLayoutOffsetLabel'", TextInputLayout.class);
    target.mTextInputEditTextOffsetLabel = Utils.findRequiredViewAsType(source, R.id.mTextInputEditTextOffsetLabel, "field 'mTextInputEditTextOffsetLabel'", EditText.class);
    target.mOffsetLabelContainer = Utils.findRequiredView(source, R.id.mOffsetLabelContainer, "field 'mOffsetLabelContainer'");
    target.mListViewParams = Utils.findRequiredViewAsType(source, R.id.mListViewParams, "field 'mListViewParams'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioActionFragment target = this.target;
    // Calling unbind on a binding that is already cleared throws IllegalStateException with this
    // message, so each binding must be unbound exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are cleared in the same order as they were bound, so the list of ids in the
    // constructor and the list here stay easy to compare.
    target.mCoordinatorLayout = null;
    target.tvScenarioLabel = null;
    target.mTargetThumbView = null;
    target.mTextViewTargetLabelCaption = null;
    target.mTextViewTargetLabel = null;
    target.mTextInputLayoutActionLabel = null;
    target.mTextInputEditTextActionLabel = null;
    target.mTextInputLayoutOffsetLabel = null;
    target.mTextInputEditTextOffsetLabel = null;
    target.mOffsetLabelContainer = null;
    target.mListViewParams = null;
  }
}
