/*
 * Assigns the eleven view fields of TelleTorServicesDialog from an inflated view and clears them
 * later. The constructor runs inside ButterKnife.bind in onCreateView, so a missing view fails at
 * bind time rather than at a later click. unbind drops its target reference and then nulls every
 * field, so a second call finds the reference gone and throws IllegalStateException.
 */
package com.belritix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class TelleTorServicesDialog_ViewBinding implements Unbinder {
    private TelleTorServicesDialog target;

    @UiThread
    public TelleTorServicesDialog_ViewBinding(TelleTorServicesDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type. The dialog
        // inflates the same layout as TelleTorServicesActivity, so that layout must hold all
        // eleven ids, ivBack and tvDisponibility included.
        target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
        target.vgTopDialogContainer = Utils.findRequiredViewAsType(source, R.id.vgTopDialogContainer, "field 'vgTopDialogContainer'", ViewGroup.class);
        // vContainer and the three circles are looked up as plain View, so only their presence is
        // checked, not their type.
        target.vContainer = Utils.findRequiredView(source, R.id.vContainer, "field 'vContainer'");
        target.ivCenter = Utils.findRequiredViewAsType(source, R.id.ivCenter, "field 'ivCenter'", ImageView.class);
        target.tvTitreProjet = Utils.findRequiredViewAsType(source, R.id.tvTitreProjet, "field 'tvTitreProjet'", TextView.class);
        target.tvDescriptionProjet = Utils.findRequiredViewAsType(source, R.id.tvDescriptionProjet, "field 'tvDescriptionProjet'", TextView.class);
        target.circle1 = Utils.findRequiredView(source, R.id.circle1, "field 'circle1'");
        target.circle2 = Utils.findRequiredView(source, R.id.circle2, "field 'circle2'");
        target.circle3 = Utils.findRequiredView(source, R.id.circle3, "field 'circle3'");
        target.bValidHeader = Utils.findRequiredViewAsType(source, R.id.bValidHeader, "field 'bValidHeader'", Button.class);
        target.tvDisponibility = Utils.findRequiredViewAsType(source, R.id.tvDisponibility, "field 'tvDisponibility'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the fields be cleared after this.target has been nulled.
        TelleTorServicesDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.vgTopDialogContainer = null;
        target.vContainer = null;
        target.ivCenter = null;
        target.tvTitreProjet = null;
        target.tvDescriptionProjet = null;
        target.circle1 = null;
        target.circle2 = null;
        target.circle3 = null;
        target.bValidHeader = null;
        target.tvDisponibility = null;
    }
}
