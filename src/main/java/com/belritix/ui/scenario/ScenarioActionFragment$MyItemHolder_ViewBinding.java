/*
 * Base binding for the fragment's item holders. It binds the optional caption text view. The
 * Boolean, Color, DateTime, EditText, Enum, List and Seekbar bindings extend it, each adding the
 * views of its own row type.
 */
package com.belritix.ui.scenario;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolder_ViewBinding implements Unbinder {
  /**
   * This field is kept apart from each subclass's own private target, and each is cleared by its
   * own unbind.
   */
  private ScenarioActionFragment.MyItemHolder target;

  @UiThread
  public ScenarioActionFragment$MyItemHolder_ViewBinding(ScenarioActionFragment.MyItemHolder target, View source) {
    this.target = target;

    // Optional lookup: a row layout without tvCaption leaves the field null instead of failing.
    target.tvCaption = Utils.findOptionalViewAsType(source, R.id.tvCaption, "field 'tvCaption'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioActionFragment.MyItemHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCaption = null;
  }
}
