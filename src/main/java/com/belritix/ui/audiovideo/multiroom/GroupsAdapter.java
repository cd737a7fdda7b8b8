/*
 * Shows multiroom groups in a list, with each row giving its player names, the current track
 * title, artist and album, a playing indicator and cover art. That playback data is read on every
 * bind from the shared DeviceData state store, keyed by a hash of "DEVICE", the group's
 * coordinator key and a state name. The row whose coordinator key matches the adapter's
 * coordinator_key is highlighted. setCoordinatorKey changes that key and schedules a debounced
 * refresh that runs on the main thread. Row taps and the edit button pass the whole list and the
 * tapped group to their listeners.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.PlayerDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.StateDescriptor;

public class GroupsAdapter extends BaseAdapter
{
    private LayoutInflater layoutInflater;
    private List<GroupDescriptor> groups = new ArrayList<>();

    private OnNewGroupDialogRequestListener listener = null;
    private OnItemSelectListener selectListener = null;

    private String coordinator_key;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the adapter must
     * be built on a thread that has a looper.
     */
    protected Handler refreshHandler = new Handler();

    public GroupsAdapter(Context context, String coordinator_key)
    {
        this.layoutInflater = LayoutInflater.from(context);
        this.coordinator_key = coordinator_key;
    }

    public void setOnNewGroupDialogRequestListener(OnNewGroupDialogRequestListener l)
    {
        listener = l;
    }

    public void setOnItemSelectListener(OnItemSelectListener l)
    {
        selectListener = l;
    }

    public String getCoordinatorKey() { return coordinator_key; }

    public void setCoordinatorKey(String coordinator_key) {
        // Only an equal non-null key returns early; a null current key always updates and
        // schedules a refresh.
        if (this.coordinator_key != null && this.coordinator_key.equals(coordinator_key))
            return;

        this.coordinator_key = coordinator_key;
        notifyDataSetChangedLater();
    }

    public void setList(List<GroupDescriptor> data)
    {
        // The list is stored by reference; getCount treats null as empty.
        groups = data;
        notifyDataSetChanged();
    }

    public List<GroupDescriptor> getList() { return  groups; }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public GroupDescriptor getItem(int i) {
        // There is no bounds check, so callers must pass positions below getCount.
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderSiteItem holder = null;
        if (convertView == null)
        {
            // With a null parent, the layout_* attributes on the row's root element are ignored.
            convertView = layoutInflater.inflate(R.layout.item_sonos_group, null);

            holder = new ViewHolderSiteItem();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            holder.vBackItem = convertView.findViewById(R.id.vBackItem);
            holder.tvGroupLabel = (TextView) convertView.findViewById(R.id.tvGroupLabel);
            holder.ivPlayGroup = (ImageView) convertView.findViewById(R.id.ivPlayGroup);
            holder.bEditGroup = (Button) convertView.findViewById(R.id.bEditGroup);
            convertView.setTag(holder);
        }
        else
        {
            // A recycled row reuses the holder stored in its tag, so every view below is reset on
            // each bind.
            holder = (ViewHolderSiteItem) convertView.getTag();
        }

        final GroupDescriptor group = getItem(position);

        // getCoordinatorKey must be non-null because equals is called on it. setBackground only
        // exists from API 16, so older versions clear the background through
        // setBackgroundDrawable.
        if (group.getCoordinatorKey().equals(coordinator_key))
            holder.vBackItem.setBackgroundResource(R.color.belritix_white_10);
        else if (Build.VERSION.SDK_INT < 16)
            holder.vBackItem.setBackgroundDrawable(null);
        else
            holder.vBackItem.setBackground(null);

        // Listeners are recreated on each bind so they capture this row's group rather than one
        // from a recycled row.
        holder.bEditGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onNewGroupDialogRequestListener(groups, group);
            }
        });

        holder.vBackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectListener != null)
                    selectListener.onItemSelectListener(groups, group);
            }
        });

        // Each state is read from value index 0; a missing state or value gives null. For
        // isPlaying, only a stored value that parseBoolean reads as true shows the indicator.
        IStateDescriptor s = getStateGroup(group.getCoordinatorKey(), DeviceStateEnum.STATE_TITLE.toString());
        String title = s != null && s.getValue(0) != null ? s.getValue(0).getValue() : null;
        s = getStateGroup(group.getCoordinatorKey(), DeviceStateEnum.STATE_ARTIST.toString());
        String artist = s != null && s.getValue(0) != null ? s.getValue(0).getValue() : null;
        s = getStateGroup(group.getCoordinatorKey(), DeviceStateEnum.ALBUM.toString());
        String album = s != null && s.getValue(0) != null ? s.getValue(0).getValue() : null;
        s = getStateGroup(group.getCoordinatorKey(), DeviceStateEnum.STATE_ISPLAYING.toString());
        boolean isPlaying = s != null && s.getValue(0) != null ? Boolean.parseBoolean(s.getValue(0).getValue()) : false;
        s = getStateGroup(group.getCoordinatorKey(), DeviceStateEnum.STATE_COVERLINK.toString());
        String coverLink = s != null && s.getValue(0) != null ? s.getValue(0).getValue() : null;

        // Player names are joined one per line, so players X and Y give "X\nY"; with no players
        // the label gets null.
        String groupPlayers = null;
        if (group != null && group.getPlayers() != null)
        {
            for (PlayerDescriptor player : group.getPlayers())
            {
                if (groupPlayers == null)
                    groupPlayers = player.getName();
                else
                    groupPlayers += "\n" + player.getName();
            }
        }
        holder.tvGroupLabel.setText(groupPlayers);
        holder.tvTitle.setText(StringHelper.decode(title));
        // The subtitle follows the artist/album rule, and when both are present the joined "artist
        // - album" string is decoded as one.
        if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(album))
            holder.tvSubTitle.setVisibility(View.GONE);
        else
        {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(artist)
                    && !TextUtils.isEmpty(album))
                holder.tvSubTitle.setText(StringHelper.decode(artist + " - " + album));
            else if (!TextUtils.isEmpty(artist))
                holder.tvSubTitle.setText(StringHelper.decode(artist));
            else
                holder.tvSubTitle.setText(StringHelper.decode(album));
        }

        holder.ivPlayGroup.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // Clearing cancels any pending load on this recycled view, so an earlier row's cover
        // cannot arrive here. The default icon stays unless the link contains "http".
        Glide.clear(holder.ivThumb);
        holder.ivThumb.setImageResource(R.drawable.multiroom_localmusic);
        if (!TextUtils.isEmpty(coverLink) && coverLink.contains("http"))
        {
            Glide.with(layoutInflater.getContext()).load(coverLink).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.multiroom_localmusic).into(holder.ivThumb);
        }

        return convertView;
    }

    /**
     * Callers treat a null result as a state that is not present.
     */
    private StateDescriptor getStateGroup(String coordinator_key, String stateName)
    {
        int hash = StateDescriptor.hashCode("DEVICE", coordinator_key, stateName);
        return DeviceData.getInstance().getStates().get(hash);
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
     * Each call cancels the pending refresh and reposts it 300 ms later, so calls at 0 ms and 200
     * ms produce a single refresh at 500 ms.
     */
    public void notifyDataSetChangedLater() {
        if(refreshHandler != null)
            refreshHandler.removeCallbacks(updateRefreshLock);
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    // Refreshes the list on the main thread
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {
            // The runnable runs on refreshHandler's looper; reposting to the main looper keeps
            // notifyDataSetChanged on the UI thread even when that looper is not the main one.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Receives the adapter's current list together with the group whose row was tapped.
     */
    public interface OnItemSelectListener
    {
        void onItemSelectListener(List<GroupDescriptor> playerslist, GroupDescriptor group);
    }

    /**
     * Fired by the row's edit button with the current list and that row's group.
     */
    public interface OnNewGroupDialogRequestListener
    {
        void onNewGroupDialogRequestListener(List<GroupDescriptor> playerslist, GroupDescriptor group);
    }

}
