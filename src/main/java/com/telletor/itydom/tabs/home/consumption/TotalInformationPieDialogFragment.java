/*
 * Builds a dialog that lists every consumption category with its value, followed by a white
 * divider line and the summed total. Parallel arrays from the arguments drive a loop. For each
 * index it adds a horizontal row with a localized title cell and a formatted value cell, both
 * equally weighted and filled with a top-to-bottom gradient from two colors per entry. The sum of
 * the raw int values is divided by 1000 only once, for the total row. addLine and addTotal append
 * those last two rows to the same container, and the window is made untitled, transparent and
 * undimmed.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telletor.itydom.tabs.generic.Utils;
import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import core.LocaleManager;

import helpers.EnumHelper;

import model.consumption.rt.CategoryValueTypeEnum;
import model.consumption.rt.RtDataTypeEnum;

public class TotalInformationPieDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.total_information_pie_dialog_layout, container,false);
        LinearLayout layoutUI = (LinearLayout) view.findViewById(R.id.consumption_totalpie_layout);

        Bundle args = getArguments();
        // These arrays are parallel: titles needs at least values.length entries and colors twice
        // that many, since entry i reads colors[2i] and colors[2i+1].
        String[] titles = args.getStringArray("titles");
        int[] values = args.getIntArray("values");
        int[] colors = args.getIntArray("colors");

        String unity = args.getString("unity");
        RtDataTypeEnum energy = EnumHelper.getEnumFromString(RtDataTypeEnum.class, args.getString("energy"));

        ConsumptionValueManager valueManager = new ConsumptionValueManager(unity, energy);

        // Both sizes are pixel values from dimension resources; on each cell the padding is
        // applied in full horizontally and halved vertically.
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.pie_total_inforamtion_item_margin);
        int itemPadding = getResources().getDimensionPixelSize(R.dimen.pie_total_inforamtion_item_padding_right);
        // Running sum of the raw values in the arguments' integer units; it is an int, so a very
        // large sum wraps past Integer.MAX_VALUE.
        int total = 0;

        for (int i=0; i<values.length; i++)
        {
            LinearLayout itemsLayout = new LinearLayout(getActivity());
            // The row is attached before it has layout params; the params set at the end of this
            // iteration replace the defaults it received from addView.
            layoutUI.addView(itemsLayout);
            LinearLayout.LayoutParams itemsLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            TextView titleItem = new TextView(getActivity());

            CategoryValueTypeEnum titleType = EnumHelper.getEnumFromString(CategoryValueTypeEnum.class, titles[i]);

            titleItem.setText(LocaleManager.getLocalizedString(titleType.getLabelClsid()));
            titleItem.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            titleItem.setPadding(itemPadding, itemPadding/2, itemPadding, itemPadding/2);
            titleItem.setTextColor(Color.WHITE);

            // Width 0 with weight 1 on both cells splits the row evenly between title and value,
            // whatever the text lengths.
            LinearLayout.LayoutParams titleItemLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            titleItemLp.weight = 1;
            titleItemLp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

            titleItem.setLayoutParams(titleItemLp);
            Orientation curGradOrientation = Orientation.TOP_BOTTOM;
            // Entry i uses colors[i*2] as the top color and colors[i*2+1] as the bottom one; for i
            // = 2 that is colors[4] and colors[5].
            GradientDrawable gradientTitle = new GradientDrawable(curGradOrientation, new int[] {colors[i * 2], colors[(i * 2) + 1]});
            gradientTitle.setShape(GradientDrawable.RECTANGLE);
            // The corner radius is in raw pixels, not density-independent units.
            gradientTitle.setCornerRadius(10);
            Utils.setBackgroundDrawable(titleItem, gradientTitle);

            TextView valueItem = new TextView(getActivity());
            // Each value is scaled down by 1000 before formatting, so 2500 is passed to
            // getCounterText as 2.5.
            valueItem.setText(valueManager.getCounterText(((float) values[i]) / 1000));
            valueItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            valueItem.setPadding(itemPadding, itemPadding/2, itemPadding, itemPadding/2);
            valueItem.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams valueItemLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            valueItemLp.weight = 1;
            valueItemLp.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);

            valueItem.setLayoutParams(valueItemLp);
            curGradOrientation = Orientation.TOP_BOTTOM;
            // The value cell gets its own GradientDrawable instance built from the same two
            // colors, so both cells of a row match without sharing one drawable.
            gradientTitle = new GradientDrawable(curGradOrientation, new int[] {colors[i * 2], colors[(i * 2) + 1]});
            gradientTitle.setShape(GradientDrawable.RECTANGLE);
            gradientTitle.setCornerRadius(10);
            Utils.setBackgroundDrawable(valueItem, gradientTitle);

            itemsLayout.addView(titleItem);
            itemsLayout.addView(valueItem);
            itemsLayout.setLayoutParams(itemsLayoutLp);

            // Raw ints are summed here so the division by 1000 happens once, at the end.
            total += values[i];
        }

        addLine(layoutUI, itemMargin);
        // Example: values 1200 and 800 sum to 2000, which is passed to getCounterText as 2.0.
        addTotal(layoutUI, valueManager.getCounterText(((float) total) / 1000), itemMargin, itemPadding);

        // Set dialog style : no title, transparent back
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setCancelable(true);

        return view;
    }

    /**
     * Appends a divider row: an empty ImageView takes the left half and a white rectangle the
     * right half, so the line sits only under the value column.
     */
    private void addLine(LinearLayout parent, int margin)
    {
        LinearLayout itemsLayout = new LinearLayout(getActivity());
        parent.addView(itemsLayout);
        LinearLayout.LayoutParams itemsLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ImageView titleItem = new ImageView(getActivity());

        LinearLayout.LayoutParams titleItemLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleItemLp.weight = 1;
        titleItemLp.setMargins(margin, margin, margin, margin);

        titleItem.setLayoutParams(titleItemLp);

        ImageView valueItem = new ImageView(getActivity());
        // The height of 2 is in pixels and sets the thickness of the divider.
        LinearLayout.LayoutParams valueItemLp = new LinearLayout.LayoutParams(0, 2);
        valueItemLp.weight = 1;
        valueItemLp.setMargins(margin, margin, margin, margin);
        valueItem.setLayoutParams(valueItemLp);
        // Both gradient colors are white, which gives a solid white fill.
        GradientDrawable lineDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
        lineDrawable.setShape(GradientDrawable.RECTANGLE);
        valueItem.setImageDrawable(lineDrawable);

        itemsLayout.addView(titleItem);
        itemsLayout.addView(valueItem);
        itemsLayout.setLayoutParams(itemsLayoutLp);
    }

    /**
     * Appends the total row: an empty TextView fills the left half so the total lines up under the
     * value column, in white text with no gradient background.
     */
    private void addTotal(LinearLayout parent, String total, int margin, int padding)
    {
        LinearLayout itemsLayout = new LinearLayout(getActivity());
        parent.addView(itemsLayout);
        LinearLayout.LayoutParams itemsLayoutLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView titleItem = new TextView(getActivity());
        LinearLayout.LayoutParams titleItemLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        titleItemLp.weight = 1;
        titleItemLp.setMargins(margin, margin, margin, margin);

        titleItem.setLayoutParams(titleItemLp);

        TextView totalItem = new TextView(getActivity());
        totalItem.setText(total);
        totalItem.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        totalItem.setPadding(padding, padding/2, padding, padding/2);
        totalItem.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams valueItemLp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        valueItemLp.weight = 1;
        valueItemLp.setMargins(margin, margin, margin, margin);

        totalItem.setLayoutParams(valueItemLp);

        itemsLayout.addView(titleItem);
        itemsLayout.addView(totalItem);
        itemsLayout.setLayoutParams(itemsLayoutLp);
    }

}
