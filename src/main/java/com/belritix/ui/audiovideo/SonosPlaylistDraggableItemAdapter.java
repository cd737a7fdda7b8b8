/*
 * Shows a playlist of tracks in a RecyclerView, highlights the current track and lets the user
 * reorder or remove rows while in edit mode. The current track is held as a 1-based number, so it
 * maps to the row at position `currentTrackNumber - 1`. The setters for that number, the playing
 * flag and the track type each redraw only that row, while a change of edit mode redraws every
 * row. Clicks on a row or on its remove icon pass from `MyViewHolder` to the listeners set on the
 * adapter. A drag in edit mode reorders the list in place, moves the current track number to
 * follow it, and reports the move to `OnItemMoveListener` as 1-based positions.
 */
package com.belritix.ui.audiovideo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.belritix.commonresourceslib.R;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;

public class SonosPlaylistDraggableItemAdapter extends RecyclerView.Adapter<SonosPlaylistDraggableItemAdapter.MyViewHolder> implements DraggableItemAdapter<SonosPlaylistDraggableItemAdapter.MyViewHolder> {

    /**
     * When the current track type equals this value or `TRACKTYPE_RADIO`, no row gets the
     * current-track highlight.
     */
    public static String TRACKTYPE_INLINE = "LINEIN";
    public static String TRACKTYPE_RADIO = "RADIO";

    private final Context context;
    private ArrayList<SonosTrack> tracks = new ArrayList<SonosTrack>();
    /**
     * 1-based number of the current track, with -1 meaning none; values of 0 or below, or above
     * the row count, match no row.
     */
    private int currentTrackNumber = -1;
    private boolean isPlaying;
    private boolean editMode = false;
    private String currentTrackType;


    // callback
    private OnItemMoveListener mItemMoveListener;
    private OnItemClickListener mItemClickListener;
    private OnItemClickListener mRemoveItemClickListener;

    /**
     * The list is kept by reference, so `insert`, `remove` and drags change the caller's list.
     * Stable ids must be switched on before the adapter is attached to a RecyclerView.
     */
    public SonosPlaylistDraggableItemAdapter(Context context, ArrayList<SonosTrack> tracks) {
        this.context = context;
        this.tracks = tracks;
        setHasStableIds(true);
    }

    private interface Draggable extends DraggableItemConstants {
    }

    public interface OnItemMoveListener {
        /**
         * Both positions are 1-based; for a move down the list, `toPosition` is one more than the
         * new 1-based slot (see `onMoveItem`).
         */
        void onItemMove(int fromPosition, int toPosition);
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mItemClickListener = l;
    }

    public void setOnRemoveItemClickListener(OnItemClickListener l) {
        this.mRemoveItemClickListener = l;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }


    /**
     * A null list is allowed and shows as empty, because `getItemCount` returns 0.
     */
    public void setList(ArrayList<SonosTrack> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Redraws the old row and then the new one, so the highlight moves; for example, going from 3
     * to 5 refreshes positions 2 and 4, and a number outside the list refreshes nothing.
     */
    public void setCurrentTrackNumber(int currentTrackNumber) {
        if (this.currentTrackNumber == currentTrackNumber) return;

        if (this.currentTrackNumber - 1 >= 0 && this.currentTrackNumber - 1 < getItemCount()) {
            notifyItemChanged(this.currentTrackNumber - 1);
        }

        this.currentTrackNumber = currentTrackNumber;

        if (this.currentTrackNumber - 1 >= 0 && this.currentTrackNumber - 1 < getItemCount()) {
            notifyItemChanged(this.currentTrackNumber - 1);
        }
    }

    /**
     * Only the current row's highlight depends on the track type, so only that row is redrawn.
     */
    public void setCurrentTrackType(String currentTrackType) {
        if (this.currentTrackType == currentTrackType) return;
        this.currentTrackType = currentTrackType;

        if (currentTrackNumber - 1 >= 0 && currentTrackNumber - 1 < getItemCount()) {
            notifyItemChanged(currentTrackNumber - 1);
        }

    }

    /**
     * The playing icon appears only on the current row, so only that row needs a redraw.
     */
    public void setIsPlaying(boolean isPlaying) {
        if (this.isPlaying == isPlaying) return;
        this.isPlaying = isPlaying;

        if (currentTrackNumber - 1 >= 0 && currentTrackNumber - 1 < getItemCount()) {
            notifyItemChanged(currentTrackNumber - 1);
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Every row changes its reorder handle and remove icon, so the whole list is redrawn.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }

    }

    /**
     * `position` may equal the size, which appends the track. A position out of range is ignored
     * without any error.
     */
    public void insert(SonosTrack track, int position) {
        if (tracks != null) {
            if (position >= 0 && position <= tracks.size()) {
                synchronized (tracks) {
                    tracks.add(position, track);
                    notifyItemInserted(position);
                }
            }
        }
    }

    /**
     * Removes by position alone; a position out of range is ignored.
     */
    public void remove(SonosTrack track, int position) {
        if (tracks != null) {
            if (position >= 0 && position < tracks.size()) {
                synchronized (tracks) {
                    tracks.remove(position);
                    notifyItemRemoved(position);
                }
            }
        }
    }

    /**
     * Returns null only when the list is null; an index out of range throws
     * `IndexOutOfBoundsException`.
     */
    public SonosTrack getItem(int index) {
        if (tracks != null) {
            return tracks.get(index);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // With stable ids on, the track number is the id; a row with no number, or numbered -1,
        // gets a negative id derived from its position.
        SonosTrack track = tracks.get(position);
        if (track.getNumber() != null && track.getNumber().intValue() != -1) {
            return track.getNumber().intValue();
        }
        // For positions 0, 1, 2 this gives -2, -3, -4, so fallback ids never equal -1, the value
        // RecyclerView uses for "no id".
        return -2L - position;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout.
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View itemLayout;
        // Passing the parent with `false` gives the row the parent's layout params without
        // attaching it yet.
        itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sonos_playlist, parent, false);

        final MyViewHolder draggableViewHolder = new MyViewHolder(itemLayout);
        // These wrappers read the adapter's listener fields at click time, so listeners set after
        // the rows exist still receive clicks.
        draggableViewHolder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(v, position);
                }
            }
        });
        draggableViewHolder.setOnRemoveItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (mRemoveItemClickListener != null) {
                    mRemoveItemClickListener.onItemClick(v, position);
                }
            }
        });

        return draggableViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SonosTrack track = tracks.get(position);
        String trackId = track.getId();

        Log.d("LD_TAG", "TRACK N°=" + track.getNumber() + ", id=" + track.getId() + ", trackType=" + track.getTrackType() + ", typeStr=" + track.getTypeStr() + ", currentTrackType=" + currentTrackType + ", currentTrackNumber=" + currentTrackNumber);

        if (editMode) {
            holder.ivArrow.setImageResource(R.drawable.ic_reorder_white_24dp);
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivRemove.setVisibility(View.VISIBLE);
            // The current row gets the highlight only when the current track type is neither radio
            // nor line-in; for example, `currentTrackNumber` 4 highlights position 3.
            if (!TRACKTYPE_RADIO.equals(currentTrackType) && !TRACKTYPE_INLINE.equals(currentTrackType) &&   currentTrackNumber - 1 == position) {
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
            }else{
                holder.rlContainer.setBackgroundResource(R.drawable.selector_transparent);
            }
        } else {
            holder.ivRemove.setVisibility(View.GONE);
            // Outside edit mode the current row shows the playing icon only while `isPlaying` is
            // true; otherwise the icon is hidden.
            if (!TRACKTYPE_RADIO.equals(currentTrackType) && !TRACKTYPE_INLINE.equals(currentTrackType) && currentTrackNumber - 1 == position) {
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
                if (isPlaying) {
                    holder.ivArrow.setImageResource(R.drawable.sonos_is_playing);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.GONE);
                }
            } else {
                holder.rlContainer.setBackgroundResource(R.drawable.selector_transparent);
                // Other rows show a chevron only when the id starts with the library prefix, the
                // number is present and not -1, and the title is present and differs from that
                // fixed label.
                if (trackId !=null && trackId.length()>=2 && trackId.substring(0,2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) && track.getNumber() != null && track.getNumber().intValue() != -1 && track.getTitle()!=null && !track.getTitle().equals("{CLSID-LBL-ALL}")) {
                    holder.ivArrow.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.GONE);
                }
            }
        }


        if (track.getTitle() != null) {
            holder.tvTitle.setText(track.getTitle());
        } else {
            holder.tvTitle.setText(track.getTitle());
        }
        // The subtitle shows "artist - album" when both are present, the one present field when
        // only one is, and is hidden when both are empty.
        if (TextUtils.isEmpty(track.getArtist()) && TextUtils.isEmpty(track.getAlbum())) {
            holder.tvSubTitle.setVisibility(View.GONE);
        } else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(track.getArtist()) && !TextUtils.isEmpty(track.getAlbum())) {
                holder.tvSubTitle.setText(track.getArtist() + " - " + track.getAlbum());
            } else {
                if (!TextUtils.isEmpty(track.getArtist())) holder.tvSubTitle.setText(track.getArtist());
                else holder.tvSubTitle.setText(track.getAlbum());
            }
        }
        String cover = track.getCover();
        // Only covers whose text contains "http" are loaded through Glide, cached on disk, with
        // the default cover shown while loading; all others get a fixed icon chosen from the track
        // id.
        if (!TextUtils.isEmpty(cover) && cover.contains("http")) {

            Glide.with(context).load(cover)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.sonos_cover)
                    .into(holder.ivThumb);
        } else {
            if (track.getId() != null) {
                if (track.getId().equals("A:ALBUMARTIST")) holder.ivThumb.setImageResource(R.drawable.sonos_albumartist);
                else if (track.getId().equals("A:ALBUM")) holder.ivThumb.setImageResource(R.drawable.sonos_album);
                else if (track.getId().equals("A:GENRE")) holder.ivThumb.setImageResource(R.drawable.sonos_genre);
                else if (track.getId().equals("A:COMPOSER")) holder.ivThumb.setImageResource(R.drawable.sonos_composer);
                else if (track.getId().equals("A:TRACKS")) holder.ivThumb.setImageResource(R.drawable.sonos_track);
                else holder.ivThumb.setImageResource(R.drawable.sonos_cover);
            } else {
                holder.ivThumb.setImageResource(R.drawable.sonos_cover);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (tracks != null ? tracks.size() : 0);
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // A drag can start only in edit mode and only when the touch lies to the right of the
        // arrow icon's left edge, on the reorder handle.
        return editMode && x > holder.ivArrow.getLeft();
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {

        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Dropping onto the same position changes nothing and does not notify the move listener.
        if (fromPosition == toPosition) {
            return;
        }

        SonosTrack track = getItem(fromPosition);

        if (track != null) {
            if (toPosition >= 0 && toPosition < tracks.size()) {
                synchronized (tracks) {
                    tracks.remove(fromPosition);
                    tracks.add(toPosition, track);
                }
                // Keeps the highlight on the same track. Moving position 1 to 4 turns current 2
                // into 5 and current 4 into 3; moving 4 to 1 turns current 3 into 4.
                if (currentTrackNumber == fromPosition + 1) {
                    setCurrentTrackNumber(toPosition + 1);
                } else {
                    if (currentTrackNumber > fromPosition + 1 && currentTrackNumber <= toPosition + 1) {
                        setCurrentTrackNumber(currentTrackNumber - 1);
                    } else if (currentTrackNumber < fromPosition + 1 && currentTrackNumber >= toPosition + 1) {
                        setCurrentTrackNumber(currentTrackNumber + 1);
                    }
                }

                notifyItemMoved(fromPosition, toPosition);
            }
        }
        // Reports 1-based positions, adding one more to the target when moving down: 1 to 3
        // reports (2, 5), and 3 to 1 reports (4, 2).
        if (fromPosition + 1 < toPosition + 1) {
            if (mItemMoveListener != null) {
                mItemMoveListener.onItemMove(fromPosition + 1, toPosition + 2);
            }
        } else {
            if (mItemMoveListener != null) {
                mItemMoveListener.onItemMove(fromPosition + 1, toPosition + 1);
            }
        }
    }

    @Override
    public boolean onCheckCanDrop(int from, int to) {
        return false;
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    /**
     * Holds one row's views and turns clicks on the container or the remove icon into
     * position-based callbacks.
     */
    public static class MyViewHolder extends AbstractDraggableItemViewHolder implements View.OnClickListener {

        public View rlContainer;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;
        public ImageView ivArrow;
        public ImageView ivRemove;

        private OnItemClickListener mItemClickListener;
        private OnItemClickListener mRemoveItemClickListener;

        public MyViewHolder(View v) {
            super(v);
            rlContainer = v.findViewById(R.id.rlContainer);
            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) v.findViewById(R.id.tvSubTitle);
            ivThumb = (ImageView) v.findViewById(R.id.ivThumb);
            ivArrow = (ImageView) v.findViewById(R.id.ivArrow);
            ivRemove = (ImageView) v.findViewById(R.id.ivRemove);

            rlContainer.setOnClickListener(this);
            ivRemove.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener l) {
            this.mItemClickListener = l;
        }

        public void setOnRemoveItemClickListener(OnItemClickListener l) {
            this.mRemoveItemClickListener = l;
        }

        @Override
        public void onClick(View view) {
            // A click on the remove icon goes to the remove listener; any other click, or a remove
            // click with no remove listener set, goes to the item listener. The position can be
            // `RecyclerView.NO_POSITION` while a layout update is pending.
            if (view.equals(ivRemove) && mRemoveItemClickListener != null) {
                mRemoveItemClickListener.onItemClick(view, getAdapterPosition());
            } else {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

    }
}
