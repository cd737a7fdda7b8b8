/*
 * Wraps a system TimePickerDialog in a DialogFragment and forwards the chosen time to a listener
 * set by the caller.
 */
package com.belritix.designstudiolib.fragments.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Optional and not saved with the fragment, so after the fragment is recreated it is null and
     * the chosen time is dropped.
     */
    TimePickerDialog.OnTimeSetListener onTimeSetListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The fragment itself receives the callback, and 24-hour mode follows the device setting.
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener lis){
        onTimeSetListener = lis;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Without a listener the chosen time is ignored.
        if(onTimeSetListener != null){
            onTimeSetListener.onTimeSet(view, hourOfDay, minute);
        }
    }
}
