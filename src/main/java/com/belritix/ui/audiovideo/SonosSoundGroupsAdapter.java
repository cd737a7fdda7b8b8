/*
 * Lists speaker groups in a ListView, each row with a label, a mute button and a volume seek bar.
 * Mute and volume are read from the shared `DeviceData` state map, keyed by
 * `StateDescriptor.hashCode("DEVICE", deviceKey, stateName)`. `getView` registers one observer on
 * each state it shows, and that observer redraws the list unless the user is moving a volume bar.
 * Seek-bar gestures, taps and mute clicks go to `OnActionListener`. While a group-wide drag runs,
 * every bar shows its volume plus `offset`, and when the drag ends the offset is written into the
 * volume states and reset.
 */
package com.belritix.ui.audiovideo;

import android.content.Context;
import android.graphics.Bitmap;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import model.audiovideo.sonos.SonosGroup;
import model.audiovideo.sonos.SonosTrack;
import model.state.DeviceStateEnum;
import model.state.StateDescriptor;

public class SonosSoundGroupsAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private ArrayList<SonosGroup> devices = new ArrayList<>();
    private HashMap<String, Bitmap> tracksCover = new HashMap<String, Bitmap>();

    /**
     * Bound to the looper of the thread that creates the adapter, which needs one; it only runs
     * the delayed refresh.
     */
    protected Handler refreshHandler = new Handler();
    private SoundStateObserver soundStateObserver = new SoundStateObserver();
    /**
     * Hash keys of states already observed, which stops repeated `getView` calls from registering
     * the same observer again.
     */
    private ArrayList<Integer> soundStateHash = new ArrayList<Integer>();

    private OnActionListener actionListener;
    /**
     * While true, each bar shows its volume plus `offset` instead of the stored volume.
     */
    private boolean isDragging = false;
    private int offset = 0;
    /**
     * False while the user is dragging or tapping a bar; state updates then skip the redraw that
     * would reset the bar under the finger.
     */
    private boolean soundChangeEnabled = true;

    public SonosSoundGroupsAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Detaches observers from the old groups' states first; observers for the new groups are added
     * lazily as their rows are bound.
     */
    public void setList(ArrayList<SonosGroup> devices) {
        removeAllStateGroupObserver();
        this.devices = devices;
        notifyDataSetChanged();
    }

    public ArrayList<SonosGroup> getList() {
        return devices;
    }

    /**
     * Ending the drag commits the pending offset into the volume states.
     */
    public void setIsDragging(boolean isDragging) {
        this.isDragging = isDragging;
        if (!isDragging) applyOffset();
    }

    /**
     * Full redraw so every bar shows its volume shifted by the new offset while dragging.
     */
    public void setOffset(int offset) {
        this.offset = offset;
        notifyDataSetChanged();
    }

    /**
     * Adds the offset to each stored volume, truncating it first: volume "30.0" with offset 5
     * becomes "35". The offset is then reset so no row applies it twice, and the redraw is posted
     * to the main looper so it runs there whatever thread calls this.
     */
    public void applyOffset() {
        if (!isDragging) {
            for (int i = 0; i < getCount(); i++) {
                StateDescriptor state = getStateGroup(getItem(i).getDeviceKey(), DeviceStateEnum.STATE_VOLUME.toString());
                if (state != null && state.getValue(0) != null)
                    state.getValue(0).setValue("" + (offset + (int) Double.parseDouble(state.getValue(0).getValue())));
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

    public void clearCover() {
        tracksCover.clear();
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }

    @Override
    public SonosGroup getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderItem viewHolderItem;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_sonos_sound_group, null);
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.tvDeviceLabel = (TextView) convertView.findViewById(R.id.tvDeviceLabel);
            viewHolderItem.ibItemSound = (ImageButton) convertView.findViewById(R.id.ibItemSound);
            viewHolderItem.sbItemSound = (SoundSeekBar) convertView.findViewById(R.id.sbItemSound);
            // The bar runs from 0 to `VOLUME_MIN_OFFSET + 100` and progress is volume plus
            // `VOLUME_MIN_OFFSET`. Reading it back subtracts that offset and clamps at 0, so every
            // position below the offset means volume 0.
            viewHolderItem.sbItemSound.setMax(SonosTrack.VOLUME_MIN_OFFSET + 100);
            convertView.setTag(viewHolderItem);
        } else {
            viewHolderItem = (ViewHolderItem) convertView.getTag();
        }
        final SonosGroup device = getItem(position);
        viewHolderItem.tvDeviceLabel.setText(device.getSonosLabel());
        StateDescriptor stateMute = getStateGroup(device.getDeviceKey(), DeviceStateEnum.STATE_MUTE.toString());
        boolean muteValue = false;
        if (stateMute != null && stateMute.getValue(0) != null) {
            // `Boolean.parseBoolean` gives true only for "true" in any case; anything else,
            // including a missing state, means not muted.
            muteValue = Boolean.parseBoolean(stateMute.getValue(0).getValue());
        }
        final boolean isMute = muteValue;
        StateDescriptor stateVolume = getStateGroup(device.getDeviceKey(), DeviceStateEnum.STATE_VOLUME.toString());
        int volume = 0;
        if (stateVolume != null && stateVolume.getValue(0) != null) {
            // The value is parsed as a double and truncated, so "42.7" gives 42; text that isn't a
            // number throws `NumberFormatException`.
            volume = (int) Double.parseDouble(stateVolume.getValue(0).getValue());
        }
        viewHolderItem.sbItemSound.stopTrackingTouch();
        if (isDragging) viewHolderItem.sbItemSound.setProgress(volume + offset + SonosTrack.VOLUME_MIN_OFFSET);
        else viewHolderItem.sbItemSound.setProgress(volume + SonosTrack.VOLUME_MIN_OFFSET);
        viewHolderItem.ibItemSound.setImageResource(isMute ? R.drawable.sonos_selector_mute_on : R.drawable.sonos_selector_mute_off);
        addStateSoundObserver(device.getDeviceKey(), DeviceStateEnum.STATE_MUTE.toString());
        addStateSoundObserver(device.getDeviceKey(), DeviceStateEnum.STATE_VOLUME.toString());
        // Listeners are replaced on every bind because a recycled row may now show a different
        // group; each one captures that row's `device`.
        viewHolderItem.sbItemSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                soundChangeEnabled = false;
                if (actionListener != null) {
                    actionListener.onVolumeStartChangeListener(device.getDeviceKey());
                }
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (actionListener != null) {
                        // Only user moves are reported, so the `setProgress` calls made while
                        // binding don't send volume changes.
                        actionListener.onVolumeChangeProgressListener(device.getDeviceKey(), Math.max(0, seekBar.getProgress() - SonosTrack.VOLUME_MIN_OFFSET));
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                soundChangeEnabled = true;
                if (actionListener != null) {
                    actionListener.onVolumeStopChangeListener(device.getDeviceKey());
                }
            }
        });
        viewHolderItem.sbItemSound.setOnTapChangeListener(new SoundSeekBar.OnTapChangeListener() {

            @Override
            public boolean onTapStartChangeListener(SoundSeekBar seekBar) {
                soundChangeEnabled = false;
                if (actionListener != null) {
                    actionListener.onVolumeStartChangeListener(device.getDeviceKey());
                }
                return false;
            }

            @Override
            public void onTapChangeProgressListener(SoundSeekBar seekBar, int progress) {
                if (actionListener != null) {
                    actionListener.onVolumeChangeProgressListener(device.getDeviceKey(), Math.max(0, progress - SonosTrack.VOLUME_MIN_OFFSET));
                }
            }

            @Override
            public void onTapStopChangeListener(SoundSeekBar seekBar) {
                soundChangeEnabled = true;
                if (actionListener != null) {
                    actionListener.onVolumeStopChangeListener(device.getDeviceKey());
                }
            }
        });
        viewHolderItem.ibItemSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    // Asks for the opposite of the mute state read when the row was bound.
                    actionListener.onMuteRequestListener(device.getDeviceKey(), !isMute);
                }
            }
        });
        return convertView;
    }

    public StateDescriptor getStateGroup(String deviceKey, String stateName) {

        // Same key scheme as `addStateSoundObserver`, so a lookup and its observer refer to the
        // same state.
        int hashCode = StateDescriptor.hashCode("DEVICE", deviceKey, stateName);
        return DeviceData.getInstance().getStates().get(hashCode);
    }

    /**
     * Debounces refreshes: each call cancels any pending run and schedules a new one, so a burst
     * of calls gives one redraw 300 ms after the last.
     */
    public void notifyDataSetChangedLater() {
        if (refreshHandler != null) refreshHandler.removeCallbacks(updateRefreshLock);
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Runs on `refreshHandler`'s thread, then posts the actual redraw to the main looper.
     */
    private Runnable updateRefreshLock = new Runnable() {
        @Override
        public void run() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Shared by all rows and states. Updates that arrive while `soundChangeEnabled` is false are
     * dropped, not queued.
     */
    private class SoundStateObserver implements Observer {
        @Override
        public void update(Observable o, Object arg) {
            if (soundChangeEnabled) {
                notifyDataSetChanged();
            }
        }
    }

    private void addStateSoundObserver(String key, String name) {

        int hashCode = StateDescriptor.hashCode("DEVICE", key, name);

        if (soundStateHash.contains(hashCode)) {
            // Ne pas ajouter plusieurs fois
            return;
        } else {
            // The key is recorded even when no state exists yet, so a state that appears later is
            // not observed until `setList` clears the keys.
            soundStateHash.add(hashCode);
        }

        final StateDescriptor descriptor = DeviceData.getInstance().getStates().get(hashCode);
        if (descriptor != null) {
            descriptor.setActive();
            descriptor.addObserver(soundStateObserver);
        }

    }

    /**
     * Looks each recorded key up again in the shared map; keys whose state has gone are skipped,
     * and the key list is cleared at the end.
     */
    private void removeAllStateGroupObserver() {
        int hashCode;
        for (int i = 0; i < soundStateHash.size(); i++) {
            hashCode = soundStateHash.get(i);
            final StateDescriptor descriptor = DeviceData.getInstance().getStates().get(hashCode);
            if (descriptor != null) {
                descriptor.deleteObserver(soundStateObserver);
            }
        }
        soundStateHash.clear();
    }

    static class ViewHolderItem {
        public TextView tvDeviceLabel;
        public SoundSeekBar sbItemSound;
        public ImageButton ibItemSound;
    }

    /**
     * Volume values passed here are already 0-based, with the seek bar's offset removed and
     * clamped at 0.
     */
    public interface OnActionListener {
        void onVolumeStartChangeListener(String deviceKey);

        void onVolumeChangeProgressListener(String deviceKey, int value);

        void onVolumeStopChangeListener(String deviceKey);

        void onMuteRequestListener(String deviceKey, boolean mute);
    }

}
