/*
 * Binds the NumberPicker npControl of the MyItemHolderEnum row, on top of the shared item holder
 * binding that binds the caption. unbind clears the picker and then calls the parent's unbind.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderEnum_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderEnum target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderEnum_ViewBinding(ScenarioActionFragment.MyItemHolderEnum target,
      View source) {
    super(target, source);

    this.target = target;

    target.npControl = Utils.findRequiredViewAsType(source, R.id.npControl, "field 'npControl'", NumberPicker.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderEnum target = this.target;
    // A second unbind throws here, before the parent's own check runs, so the parent's fields are
    // never cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.npControl = null;

    super.unbind();
  }
}
