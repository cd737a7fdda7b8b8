/*
 * Fills a list view with one row per Sonos zone, where the backing map ties a device key to the
 * groups in that zone and the entry whose key matches is the coordinator. For each row, getView
 * reads that device's live state (title, artist, album, playing flag, cover link, sleep timer)
 * from the DeviceData singleton through getStateGroup. It highlights the row whose key equals
 * coordinator_key. Edit-button and row taps pass the row's group list and its coordinator to two
 * optional listeners. Key changes redraw through the debounced notifyDataSetChangedLater, while
 * setList redraws at once.
 */
package com.belritix.ui.audiovideo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.commonresourceslib.R;

import data.device.DeviceData;

import helpers.StringHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import model.audiovideo.sonos.SonosGroup;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class SonosGroupsAdapter extends BaseAdapter {
    /**
     * Row position is the map index, so keyAt and valueAt at the same position describe the same
     * row; each value lists the groups shown together in that row.
     */
    private ArrayMap<String, ArrayList<SonosGroup>> groups = new ArrayMap<>();
    private LayoutInflater layoutInflater;
    private String coordinator_key;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the adapter.
     */
    protected Handler refreshHandler = new Handler();
    private OnNewGroupDialogRequestListener listener = null;
    private OnItemSelectListener selectListener = null;

    public SonosGroupsAdapter(Context context, String coordinator_key) {
        layoutInflater = LayoutInflater.from(context);
        this.coordinator_key = coordinator_key;
    }

    public interface OnNewGroupDialogRequestListener {
        public abstract void onNewGroupDialogRequestListener(ArrayList<SonosGroup> groups, SonosGroup coordinator);
    }

    public void setOnNewGroupDialogRequestListener(OnNewGroupDialogRequestListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        public abstract void onItemSelectListener(ArrayList<SonosGroup> groups, SonosGroup coordinator);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public String getCoordinatorKey() {
        return coordinator_key;
    }

    /**
     * Redraws only when the key differs from the stored one, and a stored null always counts as
     * different. The redraw is delayed, so several quick changes cost one refresh.
     */
    public void setCoordinatorKey(String coordinator_key) {
        if (this.coordinator_key == null || !this.coordinator_key.equals(coordinator_key)) {
            this.coordinator_key = coordinator_key;
            notifyDataSetChangedLater();
        }
    }

    public void setList(ArrayMap<String, ArrayList<SonosGroup>> list) {
        this.groups = list;
        notifyDataSetChanged();
    }

    public ArrayMap<String, ArrayList<SonosGroup>> getList() {
        return groups;
    }

    @Override
    public int getCount() {
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public ArrayList<SonosGroup> getItem(int position) {
        // valueAt indexes the map directly, so position must be below getCount.
        return groups.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolderSiteItem holder;
        // Child views are looked up and cached in a holder only for a newly inflated row; a
        // recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_sonos_group, null);

            holder = new ViewHolderSiteItem();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            holder.ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            holder.vBackItem = view.findViewById(R.id.vBackItem);
            holder.tvGroupLabel = (TextView) view.findViewById(R.id.tvGroupLabel);
            holder.ivPlayGroup = (ImageView) view.findViewById(R.id.ivPlayGroup);
            holder.bEditGroup = (Button) view.findViewById(R.id.bEditGroup);


            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolderSiteItem) view.getTag();
        }

        final ArrayList<SonosGroup> groupsForKey = getItem(position);
        SonosGroup coordinator = null;
        final String deviceKey = groups.keyAt(position);
        // The coordinator is the lone group, or else the group whose device key equals the row
        // key; with several groups and no match it stays null.
        if(groupsForKey.size() == 1)
            coordinator = groupsForKey.get(0);
        else {
            for (SonosGroup group : groupsForKey) {
                String groupdeviceKey = group.getDeviceKey();
                if (groupdeviceKey.equals(deviceKey)) {
                    coordinator = group;
                    break;
                }
            }
        }
        // The selected coordinator row gets a tinted background and every other row clears it,
        // since a recycled view may still show the tint. setBackground exists only from API 16,
        // hence the older call below that level.
        if(deviceKey.equals(coordinator_key))
            holder.vBackItem.setBackgroundResource(R.color.belritix_white_10);
        else {
            if (Build.VERSION.SDK_INT < 16) {
                holder.vBackItem.setBackgroundDrawable(null);
            } else {
                holder.vBackItem.setBackground(null);
            }
        }

        final SonosGroup finalCoordinator = coordinator;
        // Listeners are replaced on every bind, so a recycled view reports this row's group list
        // and coordinator rather than those of the row it showed before.
        holder.bEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onNewGroupDialogRequestListener(groupsForKey, finalCoordinator);
            }
        });

        holder.vBackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectListener != null)
                    selectListener.onItemSelectListener(groupsForKey, finalCoordinator);
            }
        });

        String track_title = null;
        // Each state is found by device key and label. A missing descriptor or missing first value
        // leaves the default: null, or false for the playing flag.
        IStateDescriptor stateGroup = getStateGroup(deviceKey, DeviceStateEnum.STATE_TITLE.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            track_title = stateGroup.getValue(0).getValue();
        }

        String track_artist = null;
        stateGroup = getStateGroup(deviceKey, DeviceStateEnum.STATE_ARTIST.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            track_artist = stateGroup.getValue(0).getValue();
        }

        String track_album = null;
        stateGroup = getStateGroup(deviceKey, DeviceStateEnum.ALBUM.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            track_album = stateGroup.getValue(0).getValue();
        }

        boolean isplaying = false;
        stateGroup = getStateGroup(deviceKey, DeviceStateEnum.STATE_ISPLAYING.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            // Boolean.parseBoolean gives true only for "true" in any letter case, and false for
            // anything else, including null.
            isplaying = Boolean.parseBoolean(stateGroup.getValue(0).getValue());
        }

        String albumImageUrl = null;
        stateGroup = getStateGroup(deviceKey, DeviceStateEnum.STATE_COVERLINK.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            albumImageUrl = stateGroup.getValue(0).getValue();
        }

        String sleeptimerStr = null;
        stateGroup = getStateGroup(deviceKey, DeviceStateEnum.SLEEPTIMER.toString());
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            sleeptimerStr = stateGroup.getValue(0).getValue();
        }

        // Must directly follow the sleep timer lookup, since it reuses stateGroup from that query
        // to read when the timer value was last refreshed.
        long sleepTimerRefreshTime = 0;
        if (stateGroup != null && stateGroup.getValue(0) != null) {
            sleepTimerRefreshTime = stateGroup.getValue(0).getLastRefreshTime();
        }

        String timestr = "";
        if(sleeptimerStr != null) {
            // sleep timer is "HH:mm:ss"; shortened by the time elapsed since its last refresh
            String[] tab = sleeptimerStr.split(":");
            int seconds = 0;
            if(tab != null && tab.length == 3) {
                try {
                    // Example: "01:30:00" gives 5400 seconds; if the value was refreshed 600 s
                    // ago, that drops to 4800. A non-numeric part throws before seconds is
                    // assigned, so it stays 0 and no suffix is shown.
                    seconds = Integer.parseInt(tab[2]) + Integer.parseInt(tab[1]) * 60 + Integer.parseInt(tab[0]) * 3600;
                }
                catch (NumberFormatException e) {
                }

                if(seconds > 0 && sleepTimerRefreshTime > 0) {
                    seconds = seconds - (int)((System.currentTimeMillis() - sleepTimerRefreshTime) / 1000);
                }
            }

            if(seconds > 0) {
                Date date = new Date(seconds * 1000);

                // Formatting the seconds as a GMT date turns them into a duration. From one hour
                // up it shows hours and minutes, so 4800 s gives " (01:20)"; below that it shows
                // minutes only, so 2710 s gives " (45)". A timer that has run out gives zero or
                // less and shows nothing.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(((seconds >= 3600)?"HH:mm":"mm"));
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String dateFormatted = simpleDateFormat.format(date);

                timestr = " (" + dateFormatted + ")";
            }
        }

        // The coordinator's label, with any timer suffix, comes first, followed by every other
        // member's label on its own line.
        String groupLabel = coordinator.getSonosLabel() + timestr;
        if(groupsForKey.size() > 1) {
            for (SonosGroup group : groupsForKey) {
                if (group.getDeviceKey().equals(deviceKey))
                    continue;
                groupLabel += "\n" + group.getSonosLabel();
            }
        }

        holder.tvGroupLabel.setText(groupLabel);

        holder.tvTitle.setText(StringHelper.decode(track_title));

        if(TextUtils.isEmpty(track_artist) && TextUtils.isEmpty(track_album))
            holder.tvSubTitle.setVisibility(View.GONE);
        else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(track_artist) && !TextUtils.isEmpty(track_album))
                holder.tvSubTitle.setText(StringHelper.decode(track_artist + " - " + track_album));
            else if(!TextUtils.isEmpty(track_artist))
                holder.tvSubTitle.setText(StringHelper.decode(track_artist));
            else
                holder.tvSubTitle.setText(StringHelper.decode(track_album));
        }
        holder.ivPlayGroup.setVisibility(isplaying?View.VISIBLE:View.GONE);

        String url_artUri = albumImageUrl;
        // Clearing cancels any Glide load still aimed at this recycled view, so another row's
        // image cannot land here. The default cover is set first and stays unless the link
        // contains "http".
        Glide.clear(holder.ivThumb);
        holder.ivThumb.setImageResource(R.drawable.sonos_cover);
        if (!TextUtils.isEmpty(url_artUri) && url_artUri.contains("http")) {
            Glide.with(layoutInflater.getContext()).load(url_artUri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.sonos_cover).into(holder.ivThumb);
        }

        return view;
    }

    /**
     * States live in one map keyed by a hash of the "DEVICE" kind, the device key and the state
     * label; the lookup yields null when no such state exists.
     */
    private StateDescriptor getStateGroup(String key, String label) {
        int stateHash = StateDescriptor.hashCode("DEVICE", key, label);

        return DeviceData.getInstance().getStates().get(stateHash);
    }

    static class ViewHolderSiteItem {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;
        public View vBackItem;
        public TextView tvGroupLabel;
        public ImageView ivPlayGroup;
        public Button bEditGroup;
    }

    /**
     * Posts the redraw to the UI thread through the inflater's context, which must be an Activity
     * for the cast to succeed.
     */
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {
            ((Activity) layoutInflater.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Each call drops any pending redraw and schedules a fresh one 300 ms later, so a burst of
     * calls leads to a single notifyDataSetChanged.
     */
    public void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Collects the coordinator group of every row whose device reports an input connected, using
     * the same coordinator rule as getView. Returns null when the adapter has no rows, and
     * otherwise a list that may be empty.
     */
    public ArrayList<SonosGroup> getInputConnectedDevice() {
        if(getCount() > 0) {
            ArrayList<SonosGroup> list = new ArrayList<>();
            for(int i = 0; i < getCount(); i++) {
                final ArrayList<SonosGroup> groupsForKey = getItem(i);
                final String deviceKey = groups.keyAt(i);

                boolean inputconnected = false;
                StateDescriptor stateGroup = getStateGroup(deviceKey, DeviceStateEnum.INPUTCONNECTED.toString());
                if (stateGroup != null && stateGroup.getValue(0) != null) {
                    inputconnected = Boolean.parseBoolean(stateGroup.getValue(0).getValue());
                }

                if(inputconnected) {
                    if(groupsForKey.size() == 1)
                        list.add(groupsForKey.get(0));
                    else {
                        for (SonosGroup group : groupsForKey) {
                            String groupdeviceKey = group.getDeviceKey();
                            if (groupdeviceKey.equals(deviceKey)) {
                                list.add(group);
                                break;
                            }
                        }
                    }
                }
            }
            return list;
        }

        return null;
    }

}
