/*
 * Attaches the fragment's RecyclerView and SwipeRefreshLayout by finding their ids in the given
 * root view, which must contain both, and detaches them on unbind.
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

public class TargetCatgListFragment_ViewBinding implements Unbinder {
  private TargetCatgListFragment target;

  @UiThread
  public TargetCatgListFragment_ViewBinding(TargetCatgListFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.mSwipeContainer, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetCatgListFragment target = this.target;
    // Clearing target right after this check makes a second unbind throw instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind both fields are null, so the fragment must not touch them until it is bound
    // again.
    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
