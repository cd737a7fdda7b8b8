/*
 * Looks up each widget of the thermostat details layout inside a source view and stores it in the
 * matching field of a ThermostatUnivDetailsViewHolder. The constructor does every lookup once, and
 * unbind sets the same fields back to null. The holder's view fields are therefore usable only
 * between those two calls. Most views are required and must exist with the stated class, while the
 * mode spacer and the four separators are plain lookups that may stay null.
 */
package com.belritix.ui.heatingcooling;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

/**
 * Implements Unbinder, so the owner can drop every view reference held by one holder through a
 * single unbind call.
 */
public class ThermostatUnivDetailsViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder receiving the views: it is set by the constructor and cleared by unbind, which also
   * uses it to detect a second unbind.
   */
  private ThermostatUnivDetailsViewHolder target;

  /**
   * Must run on the UI thread, as the annotation states. source is the root whose subtree is
   * searched for each id.
   */
  @UiThread
  public ThermostatUnivDetailsViewHolder_ViewBinding(ThermostatUnivDetailsViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if the id is absent or the view has another class, and the
    // quoted text names the field in that error. A layout without llContainerHeatMode therefore
    // fails here at binding time rather than later with a null.
    target.llContainerHeatMode = Utils.findRequiredViewAsType(source, R.id.llContainerHeatMode, "field 'llContainerHeatMode'", LinearLayout.class);
    target.ibHeatMode1 = Utils.findRequiredViewAsType(source, R.id.ibHeatMode1, "field 'ibHeatMode1'", ImageButton.class);
    target.ibHeatMode2 = Utils.findRequiredViewAsType(source, R.id.ibHeatMode2, "field 'ibHeatMode2'", ImageButton.class);
    target.ibHeatMode3 = Utils.findRequiredViewAsType(source, R.id.ibHeatMode3, "field 'ibHeatMode3'", ImageButton.class);
    target.ibHeatMode4 = Utils.findRequiredViewAsType(source, R.id.ibHeatMode4, "field 'ibHeatMode4'", ImageButton.class);
    target.llContainerMode1 = Utils.findRequiredViewAsType(source, R.id.llContainerMode1, "field 'llContainerMode1'", LinearLayout.class);
    target.llContainerMode2 = Utils.findRequiredViewAsType(source, R.id.llContainerMode2, "field 'llContainerMode2'", LinearLayout.class);
    // Plain findViewById with no check: a layout without this id leaves vContainerModeSpacer null,
    // so any code using it must test for null.
    target.vContainerModeSpacer = source.findViewById(R.id.vContainerModeSpacer);
    target.ibMode1 = Utils.findRequiredViewAsType(source, R.id.ibMode1, "field 'ibMode1'", ImageButton.class);
    target.ibMode2 = Utils.findRequiredViewAsType(source, R.id.ibMode2, "field 'ibMode2'", ImageButton.class);
    target.ibMode3 = Utils.findRequiredViewAsType(source, R.id.ibMode3, "field 'ibMode3'", ImageButton.class);
    target.ibMode4 = Utils.findRequiredViewAsType(source, R.id.ibMode4, "field 'ibMode4'", ImageButton.class);
    target.ibMode5 = Utils.findRequiredViewAsType(source, R.id.ibMode5, "field 'ibMode5'", ImageButton.class);
    target.ibMode6 = Utils.findRequiredViewAsType(source, R.id.ibMode6, "field 'ibMode6'", ImageButton.class);
    target.ibMode7 = Utils.findRequiredViewAsType(source, R.id.ibMode7, "field 'ibMode7'", ImageButton.class);
    target.ibMode8 = Utils.findRequiredViewAsType(source, R.id.ibMode8, "field 'ibMode8'", ImageButton.class);
    target.llContainerValues = Utils.findRequiredViewAsType(source, R.id.llContainerValues, "field 'llContainerValues'", LinearLayout.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);
    target.llContainerConsigne = Utils.findRequiredViewAsType(source, R.id.llContainerConsigne, "field 'llContainerConsigne'", LinearLayout.class);
    target.ibMinus = Utils.findRequiredViewAsType(source, R.id.ibMinus, "field 'ibMinus'", ImageButton.class);
    target.tvConsigne = Utils.findRequiredViewAsType(source, R.id.tvConsigne, "field 'tvConsigne'", TextView.class);
    target.ibPlus = Utils.findRequiredViewAsType(source, R.id.ibPlus, "field 'ibPlus'", ImageButton.class);
    target.llContainerConsigne2 = Utils.findRequiredViewAsType(source, R.id.llContainerConsigne2, "field 'llContainerConsigne2'", LinearLayout.class);
    target.ibMinus2 = Utils.findRequiredViewAsType(source, R.id.ibMinus2, "field 'ibMinus2'", ImageButton.class);
    target.tvConsigne2 = Utils.findRequiredViewAsType(source, R.id.tvConsigne2, "field 'tvConsigne2'", TextView.class);
    target.ibPlus2 = Utils.findRequiredViewAsType(source, R.id.ibPlus2, "field 'ibPlus2'", ImageButton.class);
    // The four separators use the same unchecked lookup, and any of them is null when the inflated
    // layout does not declare that id.
    target.vSeparator0 = source.findViewById(R.id.vSeparator0);
    target.vSeparator1 = source.findViewById(R.id.vSeparator1);
    target.vSeparator2 = source.findViewById(R.id.vSeparator2);
    target.vSeparator3 = source.findViewById(R.id.vSeparator3);
  }

  /**
   * CallSuper requires an overriding subclass to call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local and cleared before any work, so a second call throws, while
    // the local still gives the lines below access to the holder.
    ThermostatUnivDetailsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the holder from keeping the view tree reachable; the holder's own
    // code sees null in these fields from here on.
    target.llContainerHeatMode = null;
    target.ibHeatMode1 = null;
    target.ibHeatMode2 = null;
    target.ibHeatMode3 = null;
    target.ibHeatMode4 = null;
    target.llContainerMode1 = null;
    target.llContainerMode2 = null;
    target.vContainerModeSpacer = null;
    target.ibMode1 = null;
    target.ibMode2 = null;
    target.ibMode3 = null;
    target.ibMode4 = null;
    target.ibMode5 = null;
    target.ibMode6 = null;
    target.ibMode7 = null;
    target.ibMode8 = null;
    target.llContainerValues = null;
    target.tvTemperature = null;
    target.llContainerConsigne = null;
    target.ibMinus = null;
    target.tvConsigne = null;
    target.ibPlus = null;
    target.llContainerConsigne2 = null;
    target.ibMinus2 = null;
    target.tvConsigne2 = null;
    target.ibPlus2 = null;
    target.vSeparator0 = null;
    target.vSeparator1 = null;
    target.vSeparator2 = null;
    target.vSeparator3 = null;
  }
}
