/*
 * Fills ScenarioEditorDialogFragment's coordinator layout, toolbar, app bar and three floating
 * action buttons from an inflated layout, and sets them to null on unbind. Every lookup is
 * required, so a missing id throws while binding. unbind clears its target reference before the
 * fields, so a repeated call throws.
 */
package com.belritix.ui.scenario;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class ScenarioEditorDialogFragment_ViewBinding implements Unbinder {
  private ScenarioEditorDialogFragment target;

  @UiThread
  public ScenarioEditorDialogFragment_ViewBinding(ScenarioEditorDialogFragment target,
      View source) {
    this.target = target;

    // The coordinator layout and app bar are bound as plain views without a type check, while the
    // toolbar and buttons are checked against their classes.
    target.mCoordinatorLayout = Utils.findRequiredView(source, R.id.mCoordinatorLayout, "field 'mCoordinatorLayout'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredView(source, R.id.appbar, "field 'appbar'");
    target.fabPlay = Utils.findRequiredViewAsType(source, R.id.fabPlay, "field 'fabPlay'", FloatingActionButton.class);
    target.fabEdit = Utils.findRequiredViewAsType(source, R.id.fabEdit, "field 'fabEdit'", FloatingActionButton.class);
    target.fabWizard = Utils.findRequiredViewAsType(source, R.id.fabWizard, "field 'fabWizard'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScenarioEditorDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCoordinatorLayout = null;
    target.toolbar = null;
    target.appbar = null;
    target.fabPlay = null;
    target.fabEdit = null;
    target.fabWizard = null;
  }
}
