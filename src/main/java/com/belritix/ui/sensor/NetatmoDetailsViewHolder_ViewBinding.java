/*
 * Binds the view holder's fields to views found under a root view, and clears them again. The
 * constructor looks up each id in source. Temperature-row and separator views use lookups that
 * allow a missing view and leave the field null. Every other row uses required lookups that fail
 * when the id is absent. unbind nulls every field and drops the target.
 */
package com.belritix.ui.sensor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belritix.commonresourceslib.R;

public class NetatmoDetailsViewHolder_ViewBinding implements Unbinder
{
	/**
	 * Non-null from construction until unbind; null afterwards marks this binding as cleared.
	 */
	private NetatmoDetailsViewHolder target;

	@UiThread
	public NetatmoDetailsViewHolder_ViewBinding(NetatmoDetailsViewHolder target, View source)
	{
		this.target = target;

		// Plain findViewById returns null when the layout lacks the id, matching the @Nullable
		// container field.
		target.llContainerTemperature = source.findViewById(R.id.llContainerTemperature);
		// Optional lookups return null when the view is absent but still check its type.
		target.tvTitleTemperature = Utils.findOptionalViewAsType(source, R.id.tvTitleTemperature, "field 'tvTitleTemperature'", TextView.class);
		target.vFlagTemperature = Utils.findOptionalViewAsType(source, R.id.vFlagTemperature, "field 'vFlagTemperature'", ImageView.class);
		target.tvTemperature = Utils.findOptionalViewAsType(source, R.id.tvTemperature, "field 'tvTemperature'", TextView.class);

		// Required lookups throw when the id is missing, naming the quoted field in the message.
		// Layouts used with this holder must therefore contain every row from humidity on.
		target.llContainerHumidity = Utils.findRequiredView (source, R.id.llContainerHumidity, "field 'llContainerHumidity'");
		target.tvTitleHumidity = Utils.findRequiredViewAsType (source, R.id.tvTitleHumidity, "field 'tvTitleHumidity'", TextView.class);
		target.vFlagHumidity       = Utils.findRequiredViewAsType (source, R.id.vFlagHumidity, "field 'vFlagHumidity'", ImageView.class);
		target.tvHumidity          = Utils.findRequiredViewAsType (source, R.id.tvHumidity, "field 'tvHumidity'", TextView.class);

		target.llContainerNoise = Utils.findRequiredView (source, R.id.llContainerNoise, "field 'llContainerNoise'");
		target.tvTitleNoise = Utils.findRequiredViewAsType (source, R.id.tvTitleNoise, "field 'tvTitleNoise'", TextView.class);
		target.vFlagNoise       = Utils.findRequiredViewAsType (source, R.id.vFlagNoise, "field 'vFlagNoise'", ImageView.class);
		target.tvNoise          = Utils.findRequiredViewAsType (source, R.id.tvNoise, "field 'tvNoise'", TextView.class);

		target.llContainerPressure = Utils.findRequiredView (source, R.id.llContainerPressure, "field 'llContainerPressure'");
		target.tvTitlePressure     = Utils.findRequiredViewAsType (source, R.id.tvTitlePressure, "field 'tvTitlePressure'", TextView.class);
		target.vFlagPressure          = Utils.findRequiredViewAsType (source, R.id.vFlagPressure, "field 'vFlagPressure'", ImageView.class);
		target.tvPressure          = Utils.findRequiredViewAsType (source, R.id.tvPressure, "field 'tvPressure'", TextView.class);

		target.llContainerCO2 = Utils.findRequiredView (source, R.id.llContainerCO2, "field 'llContainerCO2'");
		target.tvTitleCO2              = Utils.findRequiredViewAsType (source, R.id.tvTitleCO2, "field 'tvTitleCO2'", TextView.class);
		target.vFlagCO2                = Utils.findRequiredViewAsType (source, R.id.vFlagCO2, "field 'vFlagCO2'", ImageView.class);
		target.tvCO2                   = Utils.findRequiredViewAsType (source, R.id.tvCO2, "field 'tvCO2'", TextView.class);

		target.llContainerTemperatures = Utils.findRequiredView (source, R.id.llContainerTemperatures, "field 'llContainerTemperatures'");
		target.tvTitleTemperatureMin   = Utils.findRequiredViewAsType (source, R.id.tvTitleTemperatureMin, "field 'tvTitleTemperatureMin'", TextView.class);
		target.tvTemperatureMin        = Utils.findRequiredViewAsType (source, R.id.tvTemperatureMin, "field 'tvTemperatureMin'", TextView.class);
		target.tvTitleTemperatureMax   = Utils.findRequiredViewAsType (source, R.id.tvTitleTemperatureMax, "field 'tvTitleTemperatureMax'", TextView.class);
		target.tvTemperatureMax        = Utils.findRequiredViewAsType (source, R.id.tvTemperatureMax, "field 'tvTemperatureMax'", TextView.class);

		target.llContainerHealthIndex = Utils.findRequiredView (source, R.id.llContainerHealthIndex, "field 'llContainerHealthIndex'");
		target.tvTitleHealthIndex = Utils.findRequiredViewAsType (source, R.id.tvTitleHealthIndex, "field 'tvTitleHealthIndex'", TextView.class);
		target.vFlagHealthIndex       = Utils.findRequiredViewAsType (source, R.id.vFlagHealthIndex, "field 'vFlagHealthIndex'", ImageView.class);

		// Separators use plain lookups, so a layout may contain any subset of them.
		target.vSeparator0  = source.findViewById (R.id.vSeparator0);
		target.vSeparator1  = source.findViewById (R.id.vSeparator1);
		target.vSeparator2  = source.findViewById (R.id.vSeparator2);
		target.vSeparator3  = source.findViewById (R.id.vSeparator3);
		target.vSeparator4  = source.findViewById (R.id.vSeparator4);
	}

	@Override
	@CallSuper
	public void unbind()
	{
		NetatmoDetailsViewHolder target = this.target;
		// A second unbind throws instead of passing silently.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");

		// Cleared before the fields, so this binding cannot be unbound twice.
		this.target = null;

		// Every field bound in the constructor is reset here, releasing the views; a field added
		// to the constructor needs a matching line below.
		target.llContainerTemperature = null;
		target.tvTitleTemperature = null;
		target.vFlagTemperature = null;
		target.tvTemperature = null;

		target.llContainerHumidity = null;
		target.tvTitleHumidity     = null;
		target.vFlagHumidity		 = null;
		target.tvHumidity          = null;

		target.llContainerNoise = null;
		target.tvTitleNoise     = null;
		target.vFlagNoise		  = null;
		target.tvNoise          = null;

		target.llContainerPressure = null;
		target.tvTitlePressure     = null;
		target.vFlagPressure		 = null;
		target.tvPressure          = null;

		target.llContainerCO2 = null;
		target.tvTitleCO2     = null;
		target.vFlagCO2       = null;
		target.tvCO2          = null;

		target.llContainerTemperatures = null;
		target.tvTitleTemperatureMin   = null;
		target.tvTemperatureMin        = null;
		target.tvTitleTemperatureMax   = null;
		target.tvTemperatureMax        = null;

		target.llContainerHealthIndex = null;
		target.tvTitleHealthIndex     = null;
		target.vFlagHealthIndex		 = null;

		target.vSeparator0 = null;
		target.vSeparator1 = null;
		target.vSeparator2 = null;
		target.vSeparator3 = null;
		target.vSeparator4 = null;
	}
}
