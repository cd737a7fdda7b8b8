/*
 * Binds BelritixWhatsNewDialog's views from an inflated layout and wires its back arrow to
 * callBackPressed, then clears those references on unbind. The constructor runs inside
 * ButterKnife.bind, and each lookup throws an exception naming the field when its id is missing
 * from the layout or the view has another type.
 */
package com.belritix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;
import com.viewpagerindicator.CirclePageIndicator;

public class BelritixWhatsNewDialog_ViewBinding implements Unbinder {
    private BelritixWhatsNewDialog target;

    /**
     * Kept only so unbind can detach the click listener from the back arrow.
     */
    private View ivBackButton;

    @UiThread
    public BelritixWhatsNewDialog_ViewBinding(final BelritixWhatsNewDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.ivBack, "field 'ivBack' and method 'callBackPressed'");
        target.ivBack = Utils.castView(view, R.id.ivBack, "field 'ivBack'", AppCompatImageView.class);
        ivBackButton = view;
        // The debouncing listener ignores further clicks until its re-enable step has run on the
        // main thread, so a quick double tap calls callBackPressed once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.callBackPressed();
            }
        });
        target.mPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mPager'", ViewPager.class);
        target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", CirclePageIndicator.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BelritixWhatsNewDialog target = this.target;
        // A second unbind throws, because the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.mPager = null;
        target.mIndicator = null;

        ivBackButton.setOnClickListener(null);
        ivBackButton = null;
    }
}
