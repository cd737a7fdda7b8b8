/*
 * Connects the views of one item row in the fragment's list adapter to the fields of its
 * ItemHolder, and later releases them. The constructor finds each view by id under the given
 * source view and assigns it to the matching holder field. unbind sets the same seven fields to
 * null and drops the holder, so each binding can be cleared only once.
 */
package com.belritix.ui.scenario;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$ListAdapter$ItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being bound. unbind sets it to null, which is how a second unbind is detected.
   */
  private ScenarioActionFragment.ListAdapter.ItemHolder target;

  @UiThread
  public ScenarioActionFragment$ListAdapter$ItemHolder_ViewBinding(
      ScenarioActionFragment.ListAdapter.ItemHolder target, View source) {
    this.target = target;

    // vMainView is looked up without a type check, so it stays a plain View. The other six lookups
    // also cast the view to the class passed in. A missing id or a wrong view class throws an
    // exception that names the field, so the row layout must contain all seven ids.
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
    ScenarioActionFragment.ListAdapter.ItemHolder target = this.target;
    // The target is read into a local and the field cleared before the views are nulled. A
    // repeated unbind therefore fails here with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vMainView = null;
    target.tvItemLabel = null;
    target.tvDescription = null;
    target.ivThumb = null;
    target.ivAction1 = null;
    target.ivAction2 = null;
    target.mContainer = null;
  }
}
