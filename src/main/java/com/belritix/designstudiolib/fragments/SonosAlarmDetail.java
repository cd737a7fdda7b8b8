package com.belritix.designstudiolib.fragments;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import core.LocaleManager;

import data.audiovideo.sonos.request.WSAddAlarmRequest;
import data.audiovideo.sonos.request.WSDeleteAlarmRequest;
import data.audiovideo.sonos.request.WSUpdateAlarmRequest;
import data.request.ExecuteWSTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import model.audiovideo.sonos.SonosAlarm;
import model.audiovideo.sonos.SonosGroup;
import model.core.DayEnum;

/**
 * Detail of one Sonos alarm, shown by SonosAlarms: zone, start time, days, volume and enabled
 * flag. A new alarm (no id yet) is sent by saveAndFinish; an existing one is updated on the box at
 * each change, and finishWithoutSave deletes it. Both calls then return to the list.
 */
public class SonosAlarmDetail extends Fragment {

    private static final String ARG_ALARM = "SONOS_ALARM";
    private static final String ARG_GROUPS = "SONOS_GROUPS";

    private SonosAlarm alarm;
    private ArrayList<SonosGroup> groups;
    private boolean creationMode;

    public static SonosAlarmDetail newInstance(SonosAlarm alarm, ArrayList<SonosGroup> groups) {
        SonosAlarmDetail fragment = new SonosAlarmDetail();
        Bundle args = new Bundle(2);
        args.putParcelable(ARG_ALARM, alarm);
        args.putParcelableArrayList(ARG_GROUPS, groups);
        fragment.setArguments(args);
        // Alarms read from the box carry their id; a new one has none yet.
        fragment.creationMode = alarm.getId() == 0;
        return fragment;
    }

    /**
     * True while a new alarm is open and neither saved nor dropped.
     */
    public boolean isCreationMode() {
        return creationMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments set by newInstance are required, and the alarm must not be null.
        alarm = getArguments().getParcelable(ARG_ALARM);
        groups = getArguments().getParcelableArrayList(ARG_GROUPS);
        // Recomputed from the arguments, since the field set in newInstance is not restored when
        // the system recreates the fragment.
        creationMode = alarm.getId() == 0;
        if (groups == null) {
            groups = new ArrayList<>();
        }
        if (alarm.getStartTime() == null) {
            Calendar now = Calendar.getInstance();
            // Defaults to the current minute in the same "HH:mm:ss" form: 7:05 gives "07:05:00".
            // Locale.US keeps ASCII digits.
            alarm.setStartTime(String.format(Locale.US, "%02d:%02d:00", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        }

        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);

        // Zone: the group whose device plays the alarm.
        final Spinner spGroup = new Spinner(getActivity());
        ArrayList<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < groups.size(); i++) {
            labels.add(groups.get(i).getSonosLabel());
            // Keys are compared without case. If no group matches, the first group stays selected.
            if (groups.get(i).getDeviceKey() != null && groups.get(i).getDeviceKey().equalsIgnoreCase(alarm.getDeviceKey())) {
                selected = i;
            }
        }
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGroup.setAdapter(groupAdapter);
        spGroup.setSelection(selected, false);
        spGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the group already set sends nothing, so the spinner's selection
                // callbacks do not update the box needlessly.
                if (groups.get(position).getDeviceKey() != null && !groups.get(position).getDeviceKey().equalsIgnoreCase(alarm.getDeviceKey())) {
                    alarm.setDeviceKey(groups.get(position).getDeviceKey());
                    changed();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        content.addView(spGroup);

        final Button bStartTime = new Button(getActivity());
        bStartTime.setText(alarm.getStartTime());
        bStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the "HH:mm:..." form. Hour and minute fill the picker, which uses a
                // 24-hour clock.
                String[] time = alarm.getStartTime().split(":");
                new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        alarm.setStartTime(String.format(Locale.US, "%02d:%02d:00", hourOfDay, minute));
                        bStartTime.setText(alarm.getStartTime());
                        changed();
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
        content.addView(bStartTime);

        // Days run from 0 for Sunday, as SonosAlarmsList reads them.
        LinearLayout llDays = new LinearLayout(getActivity());
        for (int day = 0; day < 7; day++) {
            CheckBox cbDay = new CheckBox(getActivity());
            // DayEnum is read one higher than the stored day index.
            cbDay.setText(LocaleManager.getLocalizedString(DayEnum.getDay(day + 1).getLabelClsid(), getActivity()));
            cbDay.setChecked(alarm.getDays() != null && alarm.getDays().contains(day));
            final int checkedDay = day;
            cbDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The old days are copied before clearDays, then rebuilt in order 0 to 6 with
                    // no duplicates.
                    ArrayList<Integer> days = alarm.getDays() == null ? new ArrayList<Integer>() : new ArrayList<>(alarm.getDays());
                    alarm.clearDays();
                    for (int d = 0; d < 7; d++) {
                        if (d == checkedDay ? isChecked : days.contains(d)) {
                            alarm.addDay(d);
                        }
                    }
                    changed();
                }
            });
            llDays.addView(cbDay);
        }
        content.addView(llDays);

        SeekBar sbVolume = new SeekBar(getActivity());
        sbVolume.setMax(100);
        sbVolume.setProgress(alarm.getVolume());
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only when the drag ends, not at every step. The range is 0 to 100.
                alarm.setVolume(seekBar.getProgress());
                changed();
            }
        });
        content.addView(sbVolume);

        CheckBox cbEnabled = new CheckBox(getActivity());
        cbEnabled.setText(LocaleManager.getLocalizedString("{CLSID-LBL-USER-ENABLED}", getActivity()));
        cbEnabled.setChecked(alarm.getEnabled());
        cbEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.setEnabled(isChecked);
                changed();
            }
        });
        content.addView(cbEnabled);

        ScrollView view = new ScrollView(getActivity());
        view.addView(content);
        return view;
    }

    /**
     * An alarm already on the box is updated at once; a new one waits for saveAndFinish.
     */
    private void changed() {
        if (!creationMode) {
            new ExecuteWSTask<>(new WSUpdateAlarmRequest(alarm)).execute();
        }
    }

    /**
     * Sends the new alarm, then returns to the list. The list's reload runs after the send, on the
     * same serial executor.
     */
    public void saveAndFinish() {
        if (creationMode) {
            new ExecuteWSTask<>(new WSAddAlarmRequest(alarm)).execute();
        }
        finish();
    }

    /**
     * Drops a new alarm, or deletes the alarm shown from the box, then returns to the list.
     */
    public void finishWithoutSave() {
        if (!creationMode) {
            new ExecuteWSTask<>(new WSDeleteAlarmRequest(alarm)).execute();
        }
        finish();
    }

    private void finish() {
        // Cleared before leaving, so isCreationMode reports false once the alarm has been saved or
        // dropped.
        creationMode = false;
        if (getActivity() != null) {
            // Returns to the alarm list. A detached fragment does nothing.
            getActivity().onBackPressed();
        }
    }
}
