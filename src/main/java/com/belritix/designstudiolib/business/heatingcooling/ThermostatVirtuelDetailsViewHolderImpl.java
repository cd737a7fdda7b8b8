/*
 * Connects a thermostat details screen to its Android layout and shows dialog fragments over it.
 * getLayout_resId names the layout to inflate, and initView fills the widget fields inherited from
 * ThermostatVirtuelDetailsViewHolder by id lookup in a view built from that layout. Because
 * findViewById returns null for an id the tree lacks, a view from any other layout leaves the
 * matching fields null. showDialogFragmentInFullscreen places a fragment inside the activity's own
 * layout rather than in a separate dialog window.
 */
package com.belritix.designstudiolib.business.heatingcooling;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritix.designstudiolib.R;
import com.belritix.ui.heatingcooling.ThermostatVirtuelDetailsViewHolder;

public class ThermostatVirtuelDetailsViewHolderImpl extends ThermostatVirtuelDetailsViewHolder {

    /**
     * Public and not final, so it can be replaced before getLayout_resId is read; any replacement
     * layout must contain every id that initView looks up.
     */
    public int layout_resId = R.layout.dimmer_thermostat_virtuel;

    /**
     * Package-private, so only classes in this package can create an instance.
     */
    ThermostatVirtuelDetailsViewHolderImpl() {
        super(false);
    }

    @Override
    public int getLayout_resId() {
        return layout_resId;
    }

    @Override
    public void initView(Activity ctx, View view) {

        // Each lookup casts to its widget type, so an id that matches a view of another class
        // throws ClassCastException here.
        llContainerThermMode = (ViewGroup)view.findViewById(R.id.llContainerThermMode);
        vSeparator0 = view.findViewById(R.id.vSeparator0);
        llContainerMode1 = (LinearLayout)view.findViewById(R.id.llContainerMode1);
        llContainerMode2 = (LinearLayout)view.findViewById(R.id.llContainerMode2);
        llContainerMode3 = (LinearLayout)view.findViewById(R.id.llContainerMode3);
        ibMode1 = (ImageButton)view.findViewById(R.id.ibMode1);
        ibMode2 = (ImageButton)view.findViewById(R.id.ibMode2);
        ibMode3 = (ImageButton)view.findViewById(R.id.ibMode3);
        ibMode4 = (ImageButton)view.findViewById(R.id.ibMode4);
        ibMode5 = (ImageButton)view.findViewById(R.id.ibMode5);
        ibMode6 = (ImageButton)view.findViewById(R.id.ibMode6);
        ibMode7 = (ImageButton)view.findViewById(R.id.ibMode7);
        ibMode8 = (ImageButton)view.findViewById(R.id.ibMode8);
        ibMode9 = (ImageButton)view.findViewById(R.id.ibMode9);
        ibMode10 = (ImageButton)view.findViewById(R.id.ibMode10);
        ibMode11 = (ImageButton)view.findViewById(R.id.ibMode11);
        ibMode12 = (ImageButton)view.findViewById(R.id.ibMode12);
        vSeparator1 = view.findViewById(R.id.vSeparator1);
        llContainerConsigne = (LinearLayout)view.findViewById(R.id.llContainerConsigne);
        ibMinus = (ImageButton)view.findViewById(R.id.ibMinus);
        tvConsigne = (TextView)view.findViewById(R.id.tvConsigne);
        ibPlus = (ImageButton)view.findViewById(R.id.ibPlus);
        ivParams = (ImageView)view.findViewById(R.id.ivParams);

        // Called only after the last field is assigned.
        setViewInited();

    }

    @Override
    public void showDialogFragmentInFullscreen(Context ctx, DialogFragment newFragment){
        // ctx must be a FragmentActivity or this cast throws ClassCastException; the fragment is
        // added into the flDialogContainer view of that activity's layout.
        FragmentManager supportFragmentManager = ((FragmentActivity) ctx).getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, so the fragment fades both
        // when shown and when popped.
        beginTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout);
        // Putting the transaction on the back stack lets the Back key pop it, which removes the
        // fragment again.
        beginTransaction.addToBackStack("DialogFragmentTag");
        beginTransaction.add(R.id.flDialogContainer, newFragment);
        beginTransaction.commit();
    }

}
