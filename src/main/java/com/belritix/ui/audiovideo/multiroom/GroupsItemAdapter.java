/*
 * Builds the rows of a RecyclerView listing multiroom groups: each row shows the group's player
 * names, the title, an artist/album subtitle, a cover and a play indicator, plus an optional power
 * button. Row values come from the shared DeviceData state map, keyed by the group's coordinator
 * key, and fall back to the values stored in the GroupDescriptor when no live state exists. The
 * setters store new inputs and route through notifyDataSetChangedLater, which debounces redraws by
 * 300 ms and runs them on the main thread. Clicks on a row's background, link button or power
 * button reach the registered OnItemClickListener through a wrapper that each view holder calls.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.commonresourceslib.R;

import data.device.DeviceData;

import helpers.StringHelper;

import java.util.List;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.PlayerDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class GroupsItemAdapter extends RecyclerView.Adapter<GroupsItemAdapter.MyViewHolder> {

    private OnItemClickListener mItemClickListener;

    private List<GroupDescriptor> groups = null;
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter, and that thread must have a looper; it only schedules the debounced
     * refresh.
     */
    protected Handler refreshHandler = new Handler();

    private LayoutInflater layoutInflater;
    /**
     * Coordinator key of the group to highlight: rows whose group coordinator key equals it get
     * the lighter background, and a null key matches no row.
     */
    private String coordinator_key;
    /**
     * Shows or hides the power button on every row at the next bind.
     */
    private boolean powerActionEnabled = false;
    private boolean isSwitchedOn = false;

    /**
     * Run by refreshHandler after the debounce delay; it posts the refresh again to the main
     * looper, so notifyDataSetChanged always runs on the UI thread whatever looper refreshHandler
     * uses.
     */
    private Runnable updateRefreshLock = new Runnable() {
        public void run() {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Callbacks for the three tappable areas of a row: the background, the link button and the
     * power button. Positions come from getAdapterPosition and can be RecyclerView.NO_POSITION
     * while a layout update is pending.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onNewGroupItemClick(View view, int position);
        void onPowerItemClick(View view, int position, boolean _powerActionEnabled);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * The context is kept only through the inflater, which later also supplies Glide's context for
     * cover loads.
     */
    public GroupsItemAdapter(Context context, String _coordinator_key) {
        layoutInflater = LayoutInflater.from(context);
        coordinator_key = _coordinator_key;
    }

    public String getCoordinatorKey(){
        return coordinator_key;
    }

    public void setCoordinatorKey(String _coordinator_key) {
        // When no key is held yet, the new value is always taken and a redraw scheduled; an equal
        // key returns without a redraw.
        if(coordinator_key == null || !coordinator_key.equals(_coordinator_key)) {
            coordinator_key = _coordinator_key;
            notifyDataSetChangedLater();
        }
    }

    public void setPowerActionEnabled(boolean _powerActionEnabled) {
        // Returning early on an unchanged value keeps repeated calls from scheduling redraws;
        // setIsSwitchedOn below works the same way.
        if(powerActionEnabled == _powerActionEnabled) {
            return;
        }
        powerActionEnabled = _powerActionEnabled;
        notifyDataSetChangedLater();
    }

    public void setIsSwitchedOn(boolean _isSwitchedOn) {
        if(isSwitchedOn == _isSwitchedOn) {
            return;
        }
        isSwitchedOn = _isSwitchedOn;
        notifyDataSetChangedLater();
    }

    /**
     * The list is kept by reference, not copied, so later edits to it appear at the next bind.
     */
    public void setList(List<GroupDescriptor> _groups) {
        groups = _groups;
        notifyDataSetChangedLater();
    }

    public List<GroupDescriptor> getList() {
        return groups;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_group, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);

        // The holder calls this wrapper, which reads mItemClickListener at click time, so a
        // listener set after holders exist still gets clicks, and while it is null clicks are
        // dropped.
        viewHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            }

            @Override
            public void onNewGroupItemClick(View view, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onNewGroupItemClick(view, position);
                }
            }

            @Override
            public void onPowerItemClick(View view, int position, boolean isSwitchedOn) {
                if (mItemClickListener != null) {
                    mItemClickListener.onPowerItemClick(view, position, isSwitchedOn);
                }
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // getItem gives null only for an out-of-range position; binding relies on RecyclerView
        // passing positions below getItemCount.
        GroupDescriptor group = getItem(position);
        String coordinatorKey = group.getCoordinatorKey();
        String title;
        String artist;
        String album;
        String coverLink;
        boolean isPlaying;
        boolean isPowered;
        boolean switchedOn;

        // Rows are recycled, so both branches set the background: the coordinator's row gets the
        // highlight and every other row loses any earlier one.
        if(coordinatorKey != null && coordinatorKey.equals(coordinator_key)) {
            holder.vBackItem.setBackgroundResource(R.color.belritix_white_10);
        }
        else {
            // View.setBackground exists only from API 16, so older releases use
            // setBackgroundDrawable.
            if(Build.VERSION.SDK_INT < 16) {
                holder.vBackItem.setBackgroundDrawable(null);
            }
            else {
                holder.vBackItem.setBackground(null);
            }
        }
        // No live state can be looked up without a coordinator key, so such a row shows the
        // descriptor's own values.

        StateDescriptor state;
        // Each field below takes the first value of its live device state when that value exists,
        // otherwise the descriptor's stored value; for example, a title state holding a value wins
        // over group.getTitle().
        state = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_TITLE.toString());
        if(state == null || state.getValue(0) == null) {
            title = group.getTitle();
        }
        else {
            title = state.getValue(0).getValue();
        }
        state = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_ARTIST.toString());
        if(state == null || state.getValue(0) == null) {
            artist = group.getArtist();
        }
        else {
            artist = state.getValue(0).getValue();
        }
        state = getStateGroup(coordinatorKey, DeviceStateEnum.ALBUM.toString());
        if(state == null || state.getValue(0) == null) {
            album = group.getAlbum();
        }
        else {
            album = state.getValue(0).getValue();
        }

        state = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_ISPLAYING.toString());
        if(state == null || state.getValue(0) == null) {
            isPlaying = group.isPlaying();
        }
        else {
            // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
            // null included, yields false.
            isPlaying = Boolean.parseBoolean(state.getValue(0).getValue());
        }

        state = getStateGroup(coordinatorKey, DeviceStateEnum.STATE_COVERLINK.toString());
        if(state == null || state.getValue(0) == null) {
            coverLink = group.getCoverLink();
        }
        else {
            coverLink = state.getValue(0).getValue();
        }

        state = getStateGroup(coordinatorKey, DeviceStateEnum.ISPOWERED.toString());
        if(state == null || state.getValue(0) == null) {
            isPowered = group.isPowered();
        }
        else {
            isPowered = Boolean.parseBoolean(state.getValue(0).getValue());
        }

        state = getStateGroup(coordinatorKey, DeviceStateEnum.SWITCHED_ON.toString());
        if(state == null || state.getValue(0) == null) {
            // Without a live switched-on value, the descriptor's powered flag is used.
            switchedOn = group.isPowered();
        }
        else {
            switchedOn = Boolean.parseBoolean(state.getValue(0).getValue());
        }

        // Player names are joined with line breaks, so two players named kitchen and lounge show
        // on two lines; with no players the label stays null and the TextView shows no text.
        String label = null;
        if(group.getPlayers() != null) {
            for (PlayerDescriptor player : group.getPlayers()) {
                if (label == null) {
                    label = player.getName();
                }
                else {
                    label += "\n" + player.getName();
                }
            }
        }
        holder.tvGroupLabel.setText(label);

        String content = StringHelper.decode(title);
        holder.tvTitle.setText(content);

        // The subtitle is hidden when both are empty, shows the single non-empty one alone, or
        // joins both as "artist - album" before decoding, so "A" and "B" become "A - B".
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album)) {
            holder.tvSubTitle.setVisibility(View.GONE);
        }
        else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(artist) || TextUtils.isEmpty(album)) {
                if (!TextUtils.isEmpty(artist)) {
                    content = StringHelper.decode(artist);
                }
                else {
                    content = StringHelper.decode(album);
                }
            }
            else {
                content = StringHelper.decode(artist + " - " + album);
            }
            holder.tvSubTitle.setText(content);
        }

        if(isPlaying) {
            holder.ivPlayGroup.setVisibility(View.VISIBLE);
        }
        else {
            holder.ivPlayGroup.setVisibility(View.GONE);
        }

        holder.ibPowerGroup.setVisibility(powerActionEnabled ? View.VISIBLE : View.GONE);
        // Kept on the holder so a power click reports the state this row was bound with.
        holder.isSwitchedOn = switchedOn;
        if(switchedOn) {
            // MULTIPLY tints the power icon green for a switched-on group; clearColorFilter
            // removes a tint left on a recycled row.
            holder.ibPowerGroup.setColorFilter(ContextCompat.getColor(holder.ibPowerGroup.getContext(), R.color.dd_2017_theme_green), PorterDuff.Mode.MULTIPLY);
        }
        else {
            holder.ibPowerGroup.clearColorFilter();
        }

        // Cancels any Glide load still running for this recycled ImageView, so a previous row's
        // cover cannot arrive after the default icon is set.
        Glide.clear(holder.ivThumb);
        holder.ivThumb.setImageResource(switchedOn ? R.drawable.multiroom_localmusic : R.drawable.icon_multiroom);
        // Covers are fetched only for switched-on groups whose link contains "http"; Glide caches
        // on disk and shows the local music icon while loading.
        if(switchedOn && !TextUtils.isEmpty(coverLink) && coverLink.contains("http")) {
            Glide.with(layoutInflater.getContext())
                    .load(coverLink)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.multiroom_localmusic)
                    .into(holder.ivThumb);
        }
    }

    public GroupDescriptor getItem(int position) {
        // Returns null for a null list or any position outside 0 to size-1 instead of throwing.
        if(groups == null || position < 0 || groups.size() <= position) {
            return null;
        }
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id follows the position, not the group, when the list
        // changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Builds the map key from the fixed "DEVICE" type, the device key and the state name, then
     * reads the shared DeviceData state map. A null device key or a missing entry gives null,
     * which the caller treats as no live state.
     */
    private StateDescriptor getStateGroup(String deviceKey, String stateName) {
        if(deviceKey == null) {
            return null;
        }
        int key = StateDescriptor.hashCode("DEVICE", deviceKey, stateName);
        StateDescriptor state = DeviceData.getInstance().getStates().get(key);

        return state;
    }

    /**
     * Debounces redraws: each call cancels the pending runnable and restarts the 300 ms delay, so
     * several setters called within that window lead to a single notifyDataSetChanged.
     */
    public void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Holds a row's views and sends their clicks to the adapter's wrapper listener.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;

        public boolean isSwitchedOn;
        private OnItemClickListener mItemClickListener;
        public View vBackItem;
        public TextView tvGroupLabel;
        public ImageButton ibLinkGroup;
        public ImageButton ibPowerGroup;
        public ImageView ivPlayGroup;

        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            vBackItem = itemView.findViewById(R.id.vBackItem);
            tvGroupLabel = (TextView) itemView.findViewById(R.id.tvGroupLabel);
            ibLinkGroup = (ImageButton) itemView.findViewById(R.id.ibLinkGroup);
            ibPowerGroup = (ImageButton) itemView.findViewById(R.id.ibPowerGroup);
            ivPlayGroup = (ImageView)  itemView.findViewById(R.id.ivPlayGroup);

            // The three views share this holder as click listener; onClick tells them apart by
            // comparing the clicked view.
            ibLinkGroup.setOnClickListener(this);
            ibPowerGroup.setOnClickListener(this);
            vBackItem.setOnClickListener(this);
        }

        public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Any view other than the link and power buttons, here the row background, falls
            // through to onItemClick.
            if(v.equals(ibLinkGroup) && mItemClickListener != null) {
                mItemClickListener.onNewGroupItemClick(v, getAdapterPosition());
            }
            else if(v.equals(ibPowerGroup) && mItemClickListener != null) {
                mItemClickListener.onPowerItemClick(v, getAdapterPosition(), isSwitchedOn);
            }
            else if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
