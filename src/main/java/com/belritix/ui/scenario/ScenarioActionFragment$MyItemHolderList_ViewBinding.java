/*
 * Binds the ListView of a list row after the shared item holder binding has bound the optional
 * caption. unbind nulls the list, then nulls the caption through the parent.
 */
package com.belritix.ui.scenario;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioActionFragment$MyItemHolderList_ViewBinding extends ScenarioActionFragment$MyItemHolder_ViewBinding {
  private ScenarioActionFragment.MyItemHolderList target;

  @UiThread
  public ScenarioActionFragment$MyItemHolderList_ViewBinding(ScenarioActionFragment.MyItemHolderList target,
      View source) {
    super(target, source);

    this.target = target;

    // This lookup is required: the row layout must contain a ListView with this id, or binding
    // throws.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    ScenarioActionFragment.MyItemHolderList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}
