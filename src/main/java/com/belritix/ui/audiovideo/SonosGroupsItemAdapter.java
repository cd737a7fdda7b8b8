/*
 * Displays Sonos groups in a RecyclerView, one row per entry of an ArrayMap whose key is the
 * group's coordinator device key and whose value lists the group's members. Binding a row reads
 * the coordinator's title, artist, album, playing flag, cover link and sleep timer from the shared
 * DeviceData state store, looked up by a hash of "DEVICE", the key and the state name. The row
 * whose key matches the stored coordinator key gets a highlighted background. Each holder forwards
 * row and edit-button clicks, with the adapter position, to listeners held by the adapter.
 * setCoordinatorKey batches refreshes through a delayed runnable that runs notifyDataSetChanged on
 * the main thread.
 */
package com.belritix.ui.audiovideo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * RecyclerView adapter for Sonos groups.
 * Click listeners act as presenter for each item :
 * click on whole line triggers the item click listener
 * click on "edit" button triggers the new group click listener
 */
public class SonosGroupsItemAdapter extends RecyclerView.Adapter<SonosGroupsItemAdapter.MyViewHolder> {

    /**
     * Row order follows the ArrayMap's index order, so keyAt and valueAt with the same position
     * always describe the same row.
     */
    private ArrayMap<String, ArrayList<SonosGroup>> groups = new ArrayMap<>();
    private LayoutInflater layoutInflater;
    private OnItemClickListener mItemClickListener, mNewGroupClickListener;
    /**
     * Key of the group whose row is highlighted in onBindViewHolder.
     */
    private String coordinator_key;

    public SonosGroupsItemAdapter(Context context, String coordinator_key) {
        layoutInflater = LayoutInflater.from(context);
        this.coordinator_key = coordinator_key;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setOnNewGroupClickListener(final OnItemClickListener newGroupClickListener) {
        this.mNewGroupClickListener = newGroupClickListener;
    }

    public String getCoordinatorKey() {
        return coordinator_key;
    }

    /**
     * Returns early only when the key is unchanged and not null; setting null while already null
     * still schedules a refresh.
     */
    public void setCoordinatorKey(String key) {
        if (coordinator_key != null && coordinator_key.equals(key)) {
            //it has not change
            return;
        }

        this.coordinator_key = key;
        notifyDataSetChangedLater();
    }

    /**
     * A one-member group returns that member whatever its key; larger groups return the member
     * whose device key equals the map key, or null if none matches.
     */
    public SonosGroup getCoordinator(int position) {
        ArrayList<SonosGroup> item = getItem(position);
        String coordinatorKey = groups.keyAt(position);

        SonosGroup coordinator = null;

        if (item.size() == 1) {
            coordinator = item.get(0);
        } else {
            //looks for the coordinator, coordinator stateKey is the same as
            // it is the group state key !
            for (SonosGroup device : item) {
                if (device.getDeviceKey().equals(coordinatorKey)) {
                    coordinator = device;
                    break;
                }
            }
        }

        return coordinator;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;
        public View vBackItem;
        public TextView tvGroupLabel;
        public ImageView ivPlayGroup;
        public Button bEditGroup;

        private OnItemClickListener mItemClickListener;
        private OnItemClickListener mNewGroupClickListener;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            vBackItem = itemView.findViewById(R.id.vBackItem);
            tvGroupLabel = (TextView) itemView.findViewById(R.id.tvGroupLabel);
            ivPlayGroup = (ImageView) itemView.findViewById(R.id.ivPlayGroup);
            bEditGroup = (Button) itemView.findViewById(R.id.bEditGroup);
            // Both views share this onClick, which tells them apart by comparing the clicked view
            // with bEditGroup.
            bEditGroup.setOnClickListener(this);
            vBackItem.setOnClickListener(this);
        }

        public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
            this.mItemClickListener = itemClickListener;
        }

        public void setOnNewGroupClickListener(final OnItemClickListener newgroupclickListener) {
            this.mNewGroupClickListener = newgroupclickListener;

        }

        @Override
        public void onClick(View v) {
            // If the edit button is clicked while no new-group listener is set, the else branch
            // sends the click to the item listener instead.
            if (v.equals(bEditGroup) && mNewGroupClickListener != null) {
                mNewGroupClickListener.onItemClick(v, getAdapterPosition());

            } else if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    public void setList(ArrayMap<String, ArrayList<SonosGroup>> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public ArrayMap<String, ArrayList<SonosGroup>> getList() {
        return groups;
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than the inflater stored in the constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sonos_group, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        // The wrappers read the adapter's listener fields at click time, so listeners set after
        // this holder was created still receive clicks.
        vh.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            }
        });
        vh.setOnNewGroupClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mNewGroupClickListener != null) {
                    mNewGroupClickListener.onItemClick(view, position);
                }
            }
        });
        return vh;
    }

    public ArrayList<SonosGroup> getItem(int position) {
        return groups.valueAt(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ArrayList<SonosGroup> item = getItem(position);
        SonosGroup coordinator = getCoordinator(position);

        String coordinatorKey = groups.keyAt(position);
        // Only the row of the currently selected coordinator is highlighted; every other row has
        // its background cleared, which also resets recycled views.
        boolean isCoordinatorTheZone = coordinatorKey.equals(coordinator_key);
        if (isCoordinatorTheZone) {
            holder.vBackItem.setBackgroundResource(R.color.belritix_white_10);
        } else {
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                holder.vBackItem.setBackgroundDrawable(null);
            } else {
                holder.vBackItem.setBackground(null);
            }
        }

        String title = null;
        // Each state read uses only the first value of its descriptor; a missing descriptor or
        // value leaves the default of null, false or 0.
        IStateDescriptor stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_TITLE.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            title = stateDescriptor.getValue(0).getValue();
        }

        String artist = null;
        stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_ARTIST.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            artist = stateDescriptor.getValue(0).getValue();
        }

        String album = null;
        stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.ALBUM.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            album = stateDescriptor.getValue(0).getValue();
        }

        boolean isPlaying = false;
        stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_ISPLAYING.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            // Boolean.parseBoolean returns true only for "true", ignoring case, so any other text
            // shows the group as not playing.
            isPlaying = Boolean.parseBoolean(stateDescriptor.getValue(0).getValue());
        }
        String coverlink = null;
        stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_COVERLINK.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            coverlink = stateDescriptor.getValue(0).getValue();
        }

        String sleeptimer = null;
        long sleepLastModified = 0;
        stateDescriptor = getStateGroup(coordinatorKey, DeviceStateEnum.SLEEPTIMER.toString());
        if (stateDescriptor != null && stateDescriptor.getValue(0) != null) {
            sleeptimer = stateDescriptor.getValue(0).getValue();
            // The time of the last refresh lets the remaining time be reduced by how long ago the
            // timer value was received.
            sleepLastModified = stateDescriptor.getValue(0).getLastRefreshTime();
        }

        // remaining sleep timer ("HH:mm:ss") shown after the group label
        String sleeptimervisual = "";
        if (sleeptimer != null) {
            String[] parts = sleeptimer.split(":");
            int seconds = 0;
            // For example "01:30:00" gives 5400 seconds, and if it was refreshed 600 seconds ago
            // this becomes 4800; a non-numeric part leaves seconds at 0, so nothing is shown.
            if (parts != null && parts.length == 3) {
                try {
                    int hours = Integer.parseInt(parts[0]);
                    int minutes = Integer.parseInt(parts[1]);
                    int secondes = Integer.parseInt(parts[2]);
                    seconds = secondes + (minutes * 60) + (hours * 3600);
                } catch (NumberFormatException nfe) {
                }

                if (seconds > 0 && sleepLastModified > 0) {
                    //decrease by the elapsed time
                    seconds -= (int) ((System.currentTimeMillis() - sleepLastModified) / 1000);
                }
            }

            // The duration is formatted as a time from the epoch: 4800 seconds becomes " (01:20)",
            // while 90 seconds uses "mm" and becomes " (01)", so the seconds are dropped.
            if (seconds > 0) {

                Date date = new Date(seconds * 1000);
                String format;
                if (seconds >= 3600) {
                    format = "HH:mm";
                } else {
                    format = "mm";
                }
                SimpleDateFormat df = new SimpleDateFormat(format);
                // GMT keeps the epoch offset from being shifted by the device's local time zone.
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                sleeptimervisual = " (" + df.format(date) + ")";
            }
        }

        // The coordinator's label and timer come first, then every other member's label on its own
        // line, skipping the member whose key is the group key.
        String label = coordinator.getSonosLabel() + sleeptimervisual;

        if (item.size() > 1) {
            for (SonosGroup device : item) {
                if (device.getDeviceKey().equals(coordinatorKey)) {
                    continue;
                }

                label += "\n" + device.getSonosLabel();
            }
        }

        holder.tvGroupLabel.setText(label);
        holder.tvTitle.setText(StringHelper.decode(title));

        // The subtitle is hidden when both values are empty, shows "artist - album" when both are
        // set, and otherwise shows whichever one is present.
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
            holder.tvSubTitle.setVisibility(View.GONE);
        } else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(artist) && !TextUtils.isEmpty(album)) {
                holder.tvSubTitle.setText(StringHelper.decode(artist + " - " + album));
            } else {
                if (!TextUtils.isEmpty(artist)) {
                    holder.tvSubTitle.setText(StringHelper.decode(artist));
                } else {
                    holder.tvSubTitle.setText(StringHelper.decode(album));
                }
            }
        }

        holder.ivPlayGroup.setVisibility(isPlaying ? View.VISIBLE : View.GONE);

        // Cancels any cover load still pending for this recycled view, so an older request cannot
        // overwrite the placeholder or the new cover.
        Glide.clear(holder.ivThumb);
        holder.ivThumb.setImageResource(R.drawable.sonos_cover);
        // Only links containing "http" are loaded; any other value keeps the default cover.
        if (!TextUtils.isEmpty(coverlink) && coverlink.contains("http")) {
            Glide.with(layoutInflater.getContext())
                    .load(coverlink)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover).into(holder.ivThumb);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private StateDescriptor getStateGroup(String key, String state) {
        // The key is hashed with the "DEVICE" prefix and the state name in the same way as the
        // entries in the shared state map.
        int hashcode = StateDescriptor.hashCode("DEVICE", key, state);
        return DeviceData.getInstance().getStates().get(hashcode);
    }

    /**
     * A Handler created with no arguments uses the looper of the thread that constructs the
     * adapter.
     */
    protected Handler refreshHandler = new Handler();
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {
            // Posting to the main looper makes notifyDataSetChanged run on the UI thread whichever
            // looper refreshHandler uses.
            Handler updateUIHandler = new Handler(Looper.getMainLooper());
            updateUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Calls less than 300 ms apart cancel the pending refresh, so a burst of calls produces a
     * single notifyDataSetChanged 300 ms after the last one.
     */
    public void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }
}
