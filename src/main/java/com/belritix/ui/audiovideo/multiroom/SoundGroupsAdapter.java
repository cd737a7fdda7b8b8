/*
 * Lists the players of one multiroom group, each with a name, a volume bar and a mute button,
 * reading current volume and mute from the shared DeviceData state table. User actions are not
 * applied here; they are reported through OnActionListener with the device key and a volume in the
 * group's min–max range. While the group volume is being dragged, an offset is added to every
 * displayed volume, and applyOffset later writes it into the stored states.
 * notifyDataSetChangedLater merges bursts of refresh requests into one, and both delayed and
 * offset refreshes are posted to the main thread.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belritix.commonresourceslib.R;
import com.belritix.ui.custom.SoundSeekBar;

import data.device.DeviceData;

import model.audiovideo.multiroom.GroupDescriptor;
import model.audiovideo.multiroom.PlayerDescriptor;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SoundGroupsAdapter extends BaseAdapter {

    private OnActionListener actionListener;
    private LayoutInflater layoutInflater;
    private GroupDescriptor group = null;
    /**
     * Bound to the Looper of the thread that constructs the adapter; it only schedules the delayed
     * refresh.
     */
    protected Handler refreshHandler = new Handler();
    /**
     * While true, getView adds offset to each bar, and applyOffset does nothing.
     */
    private boolean isDragging = false;
    private int offset = 0;
    private boolean soundChangeEnabled = true;
    public int volumeGroupMin = 0;
    public int volumeGroupMax = 100;

    public SoundGroupsAdapter(Context context) {
        super();
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public GroupDescriptor getGroup() {
        return group;
    }

    public void setGroup(GroupDescriptor group) {
        this.group = group;

        notifyDataSetChanged();
    }

    /**
     * Triggers no redraw; the next refresh shows the bars with or without the offset.
     */
    public void setIsDragging(boolean isDragging) {
        this.isDragging = isDragging;
    }

    public void setOffset(int offset) {
        this.offset = offset;

        notifyDataSetChanged();
    }

    public void setVolumeGroupMinMax(int volumeGroupMin, int volumeGroupMax) {
        this.volumeGroupMin = volumeGroupMin;
        this.volumeGroupMax = volumeGroupMax;

        notifyDataSetChanged();
    }

    /**
     * Commits the offset. Each player's stored volume is parsed, truncated to an int, raised by
     * offset and written back as a string, then offset returns to 0. Example: a stored "40.7" with
     * offset 5 becomes "45". Players without a volume state are skipped. The redraw is posted to
     * the main looper so this method can be called from another thread.
     */
    public void applyOffset() {
        if (!isDragging) {
            for (int i = 0; i < getCount(); i++) {
                StateDescriptor stateVolume = getStateGroup(getItem(i).getDevice_key(), DeviceStateEnum.STATE_VOLUME.toString());
                if (stateVolume != null && stateVolume.getValue(0) != null) {
                    stateVolume.getValue(0).setValue("" + (offset + (int) Double.parseDouble(stateVolume.getValue(0).getValue())));
                }
            }

            offset = 0;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int getCount() {
        // Zero when there is no group or no player list, so getItem is only reached when the list
        // exists.
        return ((group == null || group.getPlayers() == null) ? 0 : group.getPlayers().size());
    }

    @Override
    public PlayerDescriptor getItem(int position) {
        return group.getPlayers().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_multiroom_sound_group, parent, false);
            holder = new ViewHolderItem();
            holder.tvDeviceLabel = (TextView) convertView.findViewById(R.id.tvDeviceLabel);
            holder.ibItemSound = (ImageButton) convertView.findViewById(R.id.ibItemSound);
            holder.sbItemSound = (SoundSeekBar) convertView.findViewById(R.id.sbItemSound);
            holder.sbItemSound.setMax(100);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderItem) convertView.getTag();
        }

        final PlayerDescriptor player = getItem(position);

         /* Label */
        holder.tvDeviceLabel.setText(player.getName());

        /* Mute */
        StateDescriptor stateMute = getStateGroup(player.getDevice_key(), DeviceStateEnum.STATE_MUTE.toString());
        // A missing state or value counts as unmuted. isMute is captured for the click handler,
        // which requests the opposite of the value seen at bind time.
        final boolean isMute = (stateMute == null || stateMute.getValue(0) == null ? false : Boolean.parseBoolean(stateMute.getValue(0).getValue()));

         /* Volume */
        StateDescriptor stateVolume = getStateGroup(player.getDevice_key(), DeviceStateEnum.STATE_VOLUME.toString());
        // A missing volume reads as 0, and fractional values are truncated.
        final int volume = (stateVolume == null || stateVolume.getValue(0) == null ? 0 : (int) Double.parseDouble(stateVolume.getValue(0).getValue()));

        holder.sbItemSound.stopTrackingTouch();

        // The bar spans volumeGroupMax - volumeGroupMin steps. Progress is volume minus
        // volumeGroupMin, and the listeners report progress plus volumeGroupMin.
        holder.sbItemSound.setMax(volumeGroupMax - volumeGroupMin);

        if (isDragging) {
            // Example: with min 10, max 80, a stored 45 and an offset of 5 while dragging,
            // progress is 40 and listeners would report 50.
            holder.sbItemSound.setProgress(volume + offset - volumeGroupMin);
        } else {
            holder.sbItemSound.setProgress(volume - volumeGroupMin);
        }

        holder.ibItemSound.setImageResource(isMute ? R.drawable.sonos_selector_mute_on : R.drawable.sonos_selector_mute_off);

        // Listeners are replaced on every bind so their callbacks carry this row's player even
        // when the view is recycled. Only user-initiated changes are forwarded, not the
        // setProgress calls above.
        holder.sbItemSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                soundChangeEnabled = false;

                if (actionListener != null) {
                    actionListener.onVolumeStartChangeListener(player.getDevice_key());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && actionListener != null) {
                    actionListener.onVolumeChangeProgressListener(player.getDevice_key(), seekBar.getProgress() + volumeGroupMin);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                soundChangeEnabled = true;

                if (actionListener != null) {
                    actionListener.onVolumeStopChangeListener(player.getDevice_key(), seekBar.getProgress() + volumeGroupMin);
                }
            }
        });

        // Taps on the bar report start, progress and stop the same way drags do. The reported
        // progress is a bar value, so volumeGroupMin is added back.
        holder.sbItemSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {
            @Override
            public boolean onTapStartChangeListener(SoundSeekBar sbVolume) {
                soundChangeEnabled = false;

                if (actionListener != null) {
                    actionListener.onVolumeStartChangeListener(player.getDevice_key());
                }

                return false;
            }

            @Override
            public void onTapChangeProgressListener(SoundSeekBar sbVolume, int progress) {
                if (actionListener != null) {
                    actionListener.onVolumeChangeProgressListener(player.getDevice_key(), progress + volumeGroupMin);
                }
            }

            @Override
            public void onTapStopChangeListener(SoundSeekBar sbVolume) {
                soundChangeEnabled = true;

                if (actionListener != null) {
                    actionListener.onVolumeStopChangeListener(player.getDevice_key(), sbVolume.getProgress() + volumeGroupMin);
                }
            }
        });

        holder.ibItemSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMuteRequestListener(player.getDevice_key(), !isMute);
                }
            }
        });

        return convertView;
    }

    /**
     * Looks up a state in the global DeviceData table using the key StateDescriptor.hashCode
     * builds from "DEVICE", the device key and the state name. Callers null-check the result.
     */
    public StateDescriptor getStateGroup(String groupKey, String stateName) {

        StateDescriptor state = null;
        int key = StateDescriptor.hashCode("DEVICE", groupKey, stateName);
        state = DeviceData.getInstance().getStates().get(key);

        return state;
    }

    public interface OnActionListener {
        void onVolumeStartChangeListener(String deviceKey);

        void onVolumeStopChangeListener(String deviceKey, int volume);

        void onVolumeChangeProgressListener(String deviceKey, int newVolume);

        void onMuteRequestListener(String deviceKey, boolean isMute);
    }

    static class ViewHolderItem {
        public TextView tvDeviceLabel;
        public ImageButton ibItemSound;
        public SoundSeekBar sbItemSound;
    }

    /**
     * Target of the delayed refresh. It reposts to the main looper because refreshHandler runs on
     * the looper of the thread that built the adapter.
     */
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {

            // il faut envoyer le NotifyDataSet dans le MainThread au cas où c'est un thread en tâche de fond
            // qui l'a appelé
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    public void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            // Cancelling the pending run first means a burst of calls produces a single refresh,
            // 300 ms after the last call.
            refreshHandler.removeCallbacks(updateRefreshLock);
        }

        refreshHandler.postDelayed(updateRefreshLock, 300);
    }
}
