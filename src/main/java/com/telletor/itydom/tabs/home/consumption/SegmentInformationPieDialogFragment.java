/*
 * Shows a dialog describing one pie segment. It reads the segment's category, value, total, unit
 * and energy type from the fragment arguments, then fills in a title, a percentage, the value and
 * the total, and places a RoundedConsumptionButton in the title area. Values arrive as ints and
 * are divided by 1000 before display, and the percentage is value over total times 100. Before the
 * view is returned, the dialog window is set to have no title, a transparent background and no
 * dimming.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import helpers.EnumHelper;
import helpers.StringHelper;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

public class SegmentInformationPieDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.segment_information_pie_dialog_layout, container,false);

        // The fragment must be created with arguments carrying the keys unity, energy, title,
        // value and total, because every later step reads from this bundle.
        Bundle args = getArguments();
        ConsumptionValueManager valueManager = new ConsumptionValueManager(args.getString("unity"), EnumHelper.getEnumFromString(RtDataTypeEnum.class, args.getString("energy")));

        // Get ui children
        TextView titleUI = (TextView) view
                .findViewById(R.id.segment_infopie_title);
        TextView percentUI = (TextView) view
                .findViewById(R.id.segment_infopie_pourcentage);
        TextView percentTitleUI = (TextView) view
                .findViewById(R.id.segment_infopie_pourcentage_title);
        TextView valueUI = (TextView) view
                .findViewById(R.id.segment_infopie_value);
        TextView valueTitleUI = (TextView) view
                .findViewById(R.id.segment_infopie_value_title);
        TextView totalUI = (TextView) view
                .findViewById(R.id.segment_infopie_total);

        CategoryValueTypeEnum titleType = EnumHelper.getEnumFromString(CategoryValueTypeEnum.class, args.getString("title"));

        // Set text values
        percentTitleUI.setText(LocaleManager
                .getLocalizedString("{CLSID-LBL-RT-PERCENTAGE}"));
        valueTitleUI.setText(LocaleManager.getLocalizedString("{CLSID-LBL-VALUE}"));
        titleUI.setText(LocaleManager.getLocalizedString(titleType.getLabelClsid()));

        // The cast to float happens before the division, so decimals survive instead of being cut
        // by integer division: a value of 1500 becomes 1.5.
        float value = ((float) args.getInt("value")) / 1000;
        float total = ((float) args.getInt("total")) / 1000;

        // Set numeric values
        percentUI.setText(StringHelper.round((value / total) * 100) + " %");
        valueUI.setText(valueManager.getCounterText(value));

        totalUI.setText(valueManager.getCounterText(total));

        // Add rounded button
        RelativeLayout holder = (RelativeLayout) view
                .findViewById(R.id.segment_infopie_titleLayout);
        // The button gets the raw title string from the arguments, the same text parsed into
        // titleType above.
        RoundedConsumptionButton button = new RoundedConsumptionButton(
                getActivity(), args.getString("title"));
        holder.addView(button);

        // Set dialog style : no title, transparent back
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background is
        // drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A cancelable dialog can be dismissed with the back key.
        setCancelable(true);

        return view;
    }

}
