/*
 * Binds the ListView of a list parameter row in addition to the caption that the base binding
 * sets, and releases both on unbind.
 */
package com.belritix.ui.custom.targetactionpicker;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TargetContentParamFragment$MyItemHolderList_ViewBinding extends TargetContentParamFragment$MyItemHolder_ViewBinding {
  private TargetContentParamFragment.MyItemHolderList target;

  @UiThread
  public TargetContentParamFragment$MyItemHolderList_ViewBinding(TargetContentParamFragment.MyItemHolderList target,
      View source) {
    super(target, source);

    this.target = target;

    // A row layout without mListView, or with a view of another class under that ID, fails at
    // construction.
    target.mListView = Utils.findRequiredViewAsType(source, R.id.mListView, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    TargetContentParamFragment.MyItemHolderList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw instead of repeating the cleanup.
    this.target = null;

    target.mListView = null;

    super.unbind();
  }
}
