/*
 * Binds the RecyclerView and SwipeRefreshLayout of the scenario content list fragment, and clears
 * both in unbind, which throws if called a second time.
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

public class ScenarioContentListFragment_ViewBinding implements Unbinder {
  private ScenarioContentListFragment target;

  @UiThread
  public ScenarioContentListFragment_ViewBinding(ScenarioContentListFragment target, View source) {
    this.target = target;

    // Both lookups are required and typed. A layout missing either id, or using another view
    // class, fails when binding rather than later when the field is used.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.mSwipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioContentListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
