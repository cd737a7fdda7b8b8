/*
 * Fills ScenarioEditableListFragment's RecyclerView and SwipeRefreshLayout fields from an inflated
 * layout and sets them to null again on unbind. Each lookup is required, so a missing id or a
 * wrong view type throws while binding.
 */
package com.belritix.ui.scenario;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioEditableListFragment_ViewBinding implements Unbinder {
  private ScenarioEditableListFragment target;

  @UiThread
  public ScenarioEditableListFragment_ViewBinding(ScenarioEditableListFragment target,
      View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.mSwipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioEditableListFragment target = this.target;
    // target is cleared on the first call, so calling unbind a second time throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
