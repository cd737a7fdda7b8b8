/*
 * Looks up ivBack in the inflated view for a CameraDetailsDialog and clears it again on unbind.
 * The subclass bindings extend this class and chain to it.
 */
package com.belritix.ui.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class CameraDetailsDialog_ViewBinding implements Unbinder {
  private CameraDetailsDialog target;

  @UiThread
  public CameraDetailsDialog_ViewBinding(CameraDetailsDialog target, View source) {
    this.target = target;

    // Throws if the view is missing or is not an ImageView, so the layout must contain ivBack.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraDetailsDialog target = this.target;
    // unbind works once. A second call throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
  }
}
