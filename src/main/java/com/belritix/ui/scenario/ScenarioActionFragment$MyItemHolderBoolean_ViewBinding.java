/*
 * Binds the on and off buttons of the boolean row on top of the shared item holder binding. The
 * parent constructor runs first and binds the caption. unbind clears the two buttons and then
 * hands over to the parent's unbind.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderBoolean_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderBoolean target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderBoolean_ViewBinding(ScenarioActionFragment.MyItemHolderBoolean target,
      View source) {
    // This call must come first, as Java requires, so the caption is bound before the two buttons.
    super(target, source);

    this.target = target;

    target.mButtonOn = Utils.findRequiredViewAsType(source, R.id.mButtonOn, "field 'mButtonOn'", AppCompatButton.class);
    target.mButtonOff = Utils.findRequiredViewAsType(source, R.id.mButtonOff, "field 'mButtonOff'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderBoolean target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mButtonOn = null;
    target.mButtonOff = null;

    // Runs last, so the caption is cleared only after this class's own fields.
    super.unbind();
  }
}
