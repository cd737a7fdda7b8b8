/*
 * Lists the Sonos alarms of one device and reports the tapped alarm to an optional listener.
 * newInstance stores the device key and the known Sonos groups, and onCreateView reads them back
 * and wires the item click. Each onResume creates a fresh SonosAlarmAdapter and runs a web-service
 * task whose OK response fills it on the UI thread; onPause empties and detaches that adapter.
 * Each row shows the matching group's label, a localized day summary from getAlarmResume and the
 * start time.
 */
package com.belritix.designstudiolib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.designstudiolib.R;

import core.LocaleManager;

import data.audiovideo.sonos.request.WSSonosGetAlarmsListRequest;
import data.request.ExecuteWSTask;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosAlarm;
import model.audiovideo.sonos.SonosGroup;
import model.core.DayEnum;

import ws.WSRequest;

public class SonosAlarmsList extends Fragment {
    /**
     * Receives the alarm of a clicked row; it is set through setOnAlarmSelectedListener and has no
     * default.
     */
    public interface OnAlarmSelectedListener {
        void onAlarmSelected(SonosAlarm alarm);
    }

    private String device_key;

    /**
     * Used only to find the label for an alarm's device key; row rendering locks on this list
     * while searching it.
     */
    private ArrayList<SonosGroup> groups;

    private ListView lvAlarms;

    private OnAlarmSelectedListener onAlarmSelectedListener;

    private SonosAlarmAdapter adapter;

    public SonosAlarmsList() {
    }

    public static SonosAlarmsList newInstance(String device_key, ArrayList<SonosGroup> groups) {
        SonosAlarmsList f = new SonosAlarmsList();

        Bundle args = new Bundle(1);
        args.putString("DEVICE_KEY", device_key);
        args.putParcelableArrayList("SONOS_GROUPS", groups);
        f.setArguments(args);
        return f;
    }

    public void setOnAlarmSelectedListener(OnAlarmSelectedListener onAlarmSelectedListener) {
        this.onAlarmSelectedListener = onAlarmSelectedListener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        device_key = getArguments().getString("DEVICE_KEY");
        groups = getArguments().getParcelableArrayList("SONOS_GROUPS");

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_sonos_alarms_list, null);

        lvAlarms = (ListView) view.findViewById(R.id.lvAlarms);

        lvAlarms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored when no listener is registered; the alarm comes from the
                // adapter that is current at click time.
                if (onAlarmSelectedListener != null) {
                    onAlarmSelectedListener.onAlarmSelected(adapter.getItem(position));
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is made on each resume, so the list shows empty until the request answers.
        adapter = new SonosAlarmAdapter(getActivity());
        lvAlarms.setAdapter(adapter);

        ExecuteWSTask<ArrayList<SonosAlarm>> task = new ExecuteWSTask<ArrayList<SonosAlarm>>(new WSSonosGetAlarmsListRequest(device_key));

        task.setOnResponseOKListener(new WSRequest.OnResponseListener<ArrayList<SonosAlarm>>() {
            @Override
            public void onResponse(final WSRequest<ArrayList<SonosAlarm>> request) {
                // The adapter is captured when the response arrives. If the fragment was paused
                // (adapter null) or detached from its activity, the results are dropped; otherwise
                // the list change and notifyDataSetChanged run on the UI thread.
                final SonosAlarmAdapter target = adapter;
                if (target == null || getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        target.setList(request.getResults());
                    }
                });
            }
        });

        task.execute();
    }

    @Override
    public void onPause() {
        // Clearing the list and nulling the field lets a late response see null and skip its
        // update.
        if (adapter != null) {
            adapter.setList(null);
            lvAlarms.setAdapter(null);
            adapter = null;
        }

        super.onPause();
    }

    public class SonosAlarmAdapter extends BaseAdapter {
        private ArrayList<SonosAlarm> alarms = null;
        private LayoutInflater mInflater;

        /**
         * Replacing the list notifies the ListView; passing null makes getCount return 0 and
         * getItem return null.
         */
        public void setList(ArrayList<SonosAlarm> alarms) {
            this.alarms = alarms;
            notifyDataSetChanged();
        }

        public SonosAlarmAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return (alarms == null ? 0 : alarms.size());
        }

        @Override
        public SonosAlarm getItem(int position) {
            return (alarms == null ? null : alarms.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderSiteItem holder;

            // Recycled rows carry their holder in the tag, so the view lookups run only when a new
            // row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_sonos_alarm, null);

                holder = new ViewHolderSiteItem();
                holder.rlContainer = convertView.findViewById(R.id.rlContainer);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
                holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
                holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
                holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderSiteItem) convertView.getTag();
            }

            SonosAlarm entry = getItem(position);

            SonosGroup group = null;

            // Takes the first group whose device key equals the alarm's, ignoring case; with no
            // match the title is left blank.
            synchronized (groups) {
                for (int i = 0; i < groups.size(); i++) {
                    SonosGroup g = groups.get(i);

                    if (g.getDeviceKey().equalsIgnoreCase(entry.getDeviceKey())) {
                        group = g;
                        break;
                    }
                }
            }

            if (group != null) {
            	 // An enabled alarm gets the localized enabled label appended in parentheses after
            	 // the group label.
            	 if (entry.getEnabled()) {
                 	holder.tvTitle.setText(group.getSonosLabel() + " (" + LocaleManager.getLocalizedString("{CLSID-LBL-USER-ENABLED}") + ")");
                 } else {
                 	holder.tvTitle.setText(group.getSonosLabel());
                 }
            } else {
                holder.tvTitle.setText("");
            }

            holder.tvSubTitle.setText(getAlarmResume(entry) + " @ " + entry.getStartTime());

            return convertView;
        }

        private class ViewHolderSiteItem {
            public View rlContainer;
            public TextView tvTitle;
            public TextView tvSubTitle;
            public ImageView ivThumb;
            public ImageView ivArrow;
            public ImageView ivRemove;
        }

    }

    /**
     * Builds the day summary. No days or an empty list give the one-shot label, exactly 7 entries
     * give the daily label, and otherwise the day labels are joined with commas. Each day value is
     * shifted by one before DayEnum.getDay, so days {0, 2} produce the labels of getDay(1) and
     * getDay(3), in that order.
     */
    public String getAlarmResume(SonosAlarm alarm) {
        String resume = "";

        if (alarm.getDays() == null || alarm.getDays().size() == 0) {
            resume = LocaleManager.getLocalizedString("{CLSID-LBL-SCHEDULER-ONE-SHOT}", getContext());
        } else if (alarm.getDays().size() == 7) {
            resume = LocaleManager.getLocalizedString("{CLSID-LBL-SCHEDULER-DAILY}", getContext());
        } else {
            for (int n : alarm.getDays()) {
                resume += (resume.length() > 0 ? ", " : "") + LocaleManager.getLocalizedString(DayEnum.getDay(n + 1).getLabelClsid());
            }
        }

        return resume;
    }

}
