/*
 * Binds the target fragment's RecyclerView and SwipeRefreshLayout fields from the given root view,
 * failing if either view is missing. unbind() nulls both fields.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentListFragment_ViewBinding implements Unbinder {
  private TargetContentListFragment target;

  @UiThread
  public TargetContentListFragment_ViewBinding(TargetContentListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.mSwipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetContentListFragment target = this.target;
    // A second unbind on the same binding throws, because the first call has already dropped the
    // target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
