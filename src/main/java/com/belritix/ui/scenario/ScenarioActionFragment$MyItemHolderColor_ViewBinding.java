/*
 * Binds the color picker group and the current-color view of a color row. It extends the shared
 * item holder binding, which binds the caption. unbind nulls these two fields and then calls the
 * parent's unbind, which nulls the caption.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderColor_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderColor target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderColor_ViewBinding(ScenarioActionFragment.MyItemHolderColor target,
      View source) {
    super(target, source);

    this.target = target;

    target.rlColorPicker = Utils.findRequiredViewAsType(source, R.id.rlColorPicker, "field 'rlColorPicker'", ViewGroup.class);
    // vCurrentColor is fetched as a plain View with no cast, so any view class with that id is
    // accepted.
    target.vCurrentColor = Utils.findRequiredView(source, R.id.vCurrentColor, "field 'vCurrentColor'");
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderColor target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlColorPicker = null;
    target.vCurrentColor = null;

    super.unbind();
  }
}
