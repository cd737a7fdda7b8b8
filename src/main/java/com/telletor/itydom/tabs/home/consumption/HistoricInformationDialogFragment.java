/*
 * Shows a small dialog with no title bar and a transparent background that does not dim the screen
 * behind it. A time label and a value label are taken from the "values" string array argument.
 * Static helpers build that two-string array from a chart point: element 0 is a period label
 * chosen by chart type, and element 1 is the value formatted by ConsumptionValueManager for the
 * given unit and data type.
 */
package com.telletor.itydom.tabs.home.consumption;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.androidplot.xy.XYSeries;
import com.telletor.itydom.tabs.home.consumption.charts.ConsumptionLabelManager;
import com.telletor.itydom.tabs.home.consumption.data.ConsumptionValueManager;
import com.belritix.designstudiolib.R;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import model.consumption.rt.ChartTypeLabelEnum;
import model.consumption.rt.RtDataTypeEnum;

public class HistoricInformationDialogFragment extends DialogFragment {

    private TextView timeTextView;
    private TextView valueTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.historic_information_dialog_layout, container, false);

        timeTextView = (TextView) view.findViewById(R.id.consumption_information_time_label);
        valueTextView = (TextView) view.findViewById(R.id.consumption_information_value_label);

        // Index 0 is the time text and index 1 the value text, matching the arrays returned by
        // getHistoricInformation.
        String[] values = getArguments().getStringArray("values");
        timeTextView.setText(values[0]);
        valueTextView.setText(values[1]);

        // Removes the title bar, makes the window background see-through and stops dimming the
        // screen behind the dialog.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setCancelable(true);

        return view;
    }

    public static String[] getHistoricInformation(final RtDataTypeEnum dataType, final ChartTypeLabelEnum chartType, final String unity, final Number time, final Number value) {

        String[] informationStringList = new String[2];

        // Only hourly charts get a time label, so a time of 14 gives "14:00" and other chart types
        // leave index 0 null.
        if (chartType.equals(ChartTypeLabelEnum.YESTERDAY) || chartType.equals(ChartTypeLabelEnum.TODAY))
            informationStringList[0] = Integer.toString(time.intValue()) + ":00";
        else informationStringList[0] = null;

        informationStringList[1] = new ConsumptionValueManager(unity, dataType).getCounterText(value.floatValue());

        return informationStringList;
    }

    @SuppressLint("SimpleDateFormat")
    public static String[] getHistoricInformation(final RtDataTypeEnum dataType, final ChartTypeLabelEnum chartType, final String unity, final Pair<Integer, XYSeries> displayedData, final int totalDisplayIndex) {

        String[] informationStringList = new String[2];

        // Indices of 24 and above wrap back into a single day, so 25 becomes "1:00".
        if (chartType.equals(ChartTypeLabelEnum.YESTERDAY) || chartType.equals(ChartTypeLabelEnum.TODAY)) {

            int index = displayedData.first;
            if (index >= 24)
                index -= 24;

            informationStringList[0] = Integer.toString(index) + ":00";

        } else if (chartType.equals(ChartTypeLabelEnum.WEEK)) {

            // The point index selects the week label directly, and the label is capitalised when
            // it is longer than one character.
            informationStringList[0] = ConsumptionLabelManager.getInstance().getWeekLabel(false)[displayedData.first];

            if (informationStringList[0].length() > 1)
                informationStringList[0] = Character.toUpperCase(informationStringList[0].charAt(0)) + informationStringList[0].substring(1);
        } else if (chartType.equals(ChartTypeLabelEnum.MONTH)) {

            // Point indices are zero-based while days of the month start at 1, so index 4 names
            // day 5 of the current month: its weekday name in the default locale followed by " 5".
            int date = displayedData.first + 1;

            Calendar cal = new GregorianCalendar();
            cal.setTime(new Date());
            cal.set(Calendar.DAY_OF_MONTH, date);

            SimpleDateFormat format = new SimpleDateFormat("EEEE");

            String dayName = format.format(cal.getTime());

            if (dayName.length() > 1)
                informationStringList[0] = Character.toUpperCase(dayName.charAt(0)) + dayName.substring(1);

            informationStringList[0] += " " + Integer.toString(date);
        } else if (chartType.equals(ChartTypeLabelEnum.YEAR)) {

            // Month names come from the default locale and are indexed from zero, so index 0 gives
            // the first month, then capitalised.
            DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());

            informationStringList[0] = symbols.getMonths()[displayedData.first];

            if (informationStringList[0].length() > 1)
                informationStringList[0] = Character.toUpperCase(informationStringList[0].charAt(0)) + informationStringList[0].substring(1);
        } else if (chartType.equals(ChartTypeLabelEnum.TOTAL))
            informationStringList[0] = ConsumptionLabelManager.getInstance().getTotalLabel(totalDisplayIndex)[displayedData.first];
        else
            informationStringList[0] = null;

        // The value is read from the series at the same index that produced the label.
        float value = displayedData.second.getY(displayedData.first).floatValue();

        informationStringList[1] = new ConsumptionValueManager(unity, dataType).getCounterText(value);

        return informationStringList;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

}
