/*
 * Fills the three view fields of CguDialog from an inflated layout and clears them again. The
 * constructor looks up each id and fails if a view is missing or, for the web view and button, has
 * another type. unbind drops its target reference first and then nulls the fields, so a second
 * call throws.
 */
package com.belritix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class CguDialog_ViewBinding implements Unbinder {
    private CguDialog target;

    @UiThread
    public CguDialog_ViewBinding(CguDialog target, View source) {
        this.target = target;

        target.vgHeaderContainer = Utils.findRequiredView(source, R.id.vgHeaderContainer, "field 'vgHeaderContainer'");
        target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
        target.bDone = Utils.findRequiredViewAsType(source, R.id.bDone, "field 'bDone'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CguDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vgHeaderContainer = null;
        target.webview = null;
        target.bDone = null;
    }
}
