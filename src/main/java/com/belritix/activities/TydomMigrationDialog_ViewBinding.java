/*
 * Looks up TydomMigrationDialog's six views in an inflated layout and assigns them to its fields,
 * and unbind sets them back to null. Each lookup throws an exception naming the field if its id is
 * absent or the view has another type. No click listener is attached here, because the dialog
 * wires its buttons itself in onCreateView.
 */
package com.belritix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TydomMigrationDialog_ViewBinding implements Unbinder {
    private TydomMigrationDialog target;

    @UiThread
    public TydomMigrationDialog_ViewBinding(TydomMigrationDialog target, View source) {
        this.target = target;

        target.vgHeaderContainer = Utils.findRequiredView(source, R.id.vgHeaderContainer, "field 'vgHeaderContainer'");
        target.ivCenter = Utils.findRequiredViewAsType(source, R.id.ivCenter, "field 'ivCenter'", ImageView.class);
        target.tvTitreProjet = Utils.findRequiredViewAsType(source, R.id.tvTitreProjet, "field 'tvTitreProjet'", TextView.class);
        target.tvDescriptionProjet = Utils.findRequiredViewAsType(source, R.id.tvDescriptionProjet, "field 'tvDescriptionProjet'", TextView.class);
        target.bDone = Utils.findRequiredViewAsType(source, R.id.bDone, "field 'bDone'", Button.class);
        target.bLater = Utils.findRequiredViewAsType(source, R.id.bLater, "field 'bLater'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        TydomMigrationDialog target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vgHeaderContainer = null;
        target.ivCenter = null;
        target.tvTitreProjet = null;
        target.tvDescriptionProjet = null;
        target.bDone = null;
        target.bLater = null;
    }
}
