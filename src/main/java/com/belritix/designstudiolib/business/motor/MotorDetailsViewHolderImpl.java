/*
 * Binds the motor control layout to the view fields inherited from MotorDetailsViewHolder:
 * getLayout_resId supplies the layout for callers to inflate, and initView, called on the inflated
 * root, looks up each button, seek bar, text and container by id and then marks the holder as
 * initialised.
 */
package com.belritix.designstudiolib.business.motor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.motor.MotorDetailsViewHolder;

public class MotorDetailsViewHolderImpl extends MotorDetailsViewHolder {
    /**
     * Public and non-final, so a caller can swap the layout before getLayout_resId is read; it
     * defaults to the motor control widget layout.
     */
    public int layout_resId = R.layout.widget_deft_motor_control;

    MotorDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity activity, View root) {
        bOpen = (Button) root.findViewById(R.id.bOpen);
        bClose = (Button) root.findViewById(R.id.bClose);
        bUp = (ImageButton) root.findViewById(R.id.bUp);
        bDown = (ImageButton) root.findViewById(R.id.bDown);
        bStop = (ImageButton) root.findViewById(R.id.bStop);
        vSeparator0 = root.findViewById(R.id.vSeparator0);
        llContainerPosition = (ViewGroup) root.findViewById(R.id.llContainerPosition);
        tvPercentage = (TextView) root.findViewById(R.id.tvPercentage);
        llContainerLamelle = (ViewGroup) root.findViewById(R.id.llContainerLamelle);
        llContainerMainPosition = (ViewGroup) root.findViewById(R.id.llContainerMainPosition);
        llContainerSubPosition = (ViewGroup) root.findViewById(R.id.llContainerSubPosition);
        tvAngle = (TextView) root.findViewById(R.id.tvAngle);
        sbValue = (SeekBar) root.findViewById(R.id.sbValue);
        vSeparator1 = root.findViewById(R.id.vSeparator1);
        llContainerAnglePM = (ViewGroup) root.findViewById(R.id.llContainerAnglePM);
        ibMinusAnglePM = (ImageButton) root.findViewById(R.id.ibMinusAnglePM);
        ibPlusAnglePM = (ImageButton) root.findViewById(R.id.ibPlusAnglePM);
        // Called last, after every lookup, so the holder is marked initialised only once all of
        // its views are bound.
        setViewInited();
    }


}
