/*
 * Looks up the views of one list row inside its root view and stores each in the row holder's
 * fields, then clears them again on unbind. The constructor fills seven fields by resource ID.
 * Unbind drops the holder reference and nulls the same seven fields, so each binding can be
 * unbound only once.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$ListAdapter$ItemHolder_ViewBinding implements Unbinder {
  private TargetContentParamFragment.ListAdapter.ItemHolder target;

  @UiThread
  public TargetContentParamFragment$ListAdapter$ItemHolder_ViewBinding(TargetContentParamFragment.ListAdapter.ItemHolder target,
      View source) {
    this.target = target;

    // Each lookup here is required: if an ID is missing, construction throws an
    // IllegalStateException that names the field. The typed variants also throw when the view
    // found is of another class.
    target.vMainView = Utils.findRequiredView(source, R.id.vMainViewGroup, "field 'vMainView'");
    target.tvItemLabel = Utils.findRequiredViewAsType(source, R.id.tvItemLabel, "field 'tvItemLabel'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.ivThumb = Utils.findRequiredViewAsType(source, R.id.ivThumb, "field 'ivThumb'", ImageView.class);
    target.ivAction1 = Utils.findRequiredViewAsType(source, R.id.ivAction1, "field 'ivAction1'", ImageView.class);
    target.ivAction2 = Utils.findRequiredViewAsType(source, R.id.ivAction2, "field 'ivAction2'", ImageView.class);
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TargetContentParamFragment.ListAdapter.ItemHolder target = this.target;
    // A second unbind finds target already null and throws, so callers must unbind exactly once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the holder from keeping the row's views after unbinding.
    target.vMainView = null;
    target.tvItemLabel = null;
    target.tvDescription = null;
    target.ivThumb = null;
    target.ivAction1 = null;
    target.ivAction2 = null;
    target.mContainer = null;
  }
}
