/*
 * Binds the toggle_detector layout to the fields inherited from DetectorDetailsViewHolder.
 * getLayout_resId tells the caller which layout to inflate, and initView then looks up the on/off
 * container, the two buttons and the action label in that inflated view.
 */
package com.belritix.designstudiolib.business.detector;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.detector.DetectorDetailsViewHolder;

public class DetectorDetailsViewHolderImpl extends DetectorDetailsViewHolder {

	/**
	 * Public and not final, so a caller can change it before getLayout_resId is read for
	 * inflation.
	 */
	public int layout_resId = R.layout.toggle_detector;
	
	DetectorDetailsViewHolderImpl() {
		super(false);
	}

	@Override
	public int getLayout_resId() {
		return layout_resId;
	}

	@Override
	public void initView(Activity activity, View containerView) {
		this.llOnOffContainer = (ViewGroup) containerView.findViewById(R.id.llOnOffContainer);
		this.bOn = (Button) containerView.findViewById(R.id.bOn);
		this.bOff = (Button) containerView.findViewById(R.id.bOff);
		this.tvActionLabel = (TextView) containerView.findViewById(R.id.tvActionLabel);

		// Called last, after every field is assigned, so the holder is only marked ready once its
		// views exist.
		super.setViewInited();
	}

}
