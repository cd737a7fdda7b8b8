/*
 * Backs a reorderable playlist RecyclerView. It shows IBrowsable entries with a title, an
 * artist/album subtitle and artwork, highlights the current track, and in edit mode shows remove
 * and reorder controls. Null entries in the list render as a loading row, and binding that row
 * asks the load-more listener for more data. setList, insert, remove and onMoveItem replace or
 * change the held list and send matching RecyclerView change notifications. Drag reordering comes
 * from the advrecyclerview draggable library, which calls onCheckCanStartDrag and onMoveItem; a
 * move keeps currentTrackNumber on the same track and is reported to OnItemMoveListener.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;
import model.audiovideo.multiroom.MusicSourceDescriptor;
import model.audiovideo.multiroom.SourceTypeEnum;

public class PlaylistDraggableItemAdapter extends RecyclerView.Adapter<PlaylistDraggableItemAdapter.MyViewHolder> implements DraggableItemAdapter<PlaylistDraggableItemAdapter.MyViewHolder> {

    /**
     * The constructor and setList store the list they are given, not a copy, so insert, remove and
     * onMoveItem change the caller's list. A null list makes the adapter empty.
     */
    private List<IBrowsable> tracks = new ArrayList<IBrowsable>();
    private final Context context;
    private OnItemClickListener mItemClickListener;
    private OnItemClickListener mRemoveItemClickListener;
    private OnItemMoveListener mItemMoveListener;
    private OnLoadMoreRequestListener mListener;
    private boolean completed;
    /**
     * Used two ways: in edit mode and in onMoveItem it is a 1-based row position, while outside
     * edit mode it is matched against each item's queue id. The initial -1 highlights no row in
     * edit mode.
     */
    private int currentTrackNumber = -1;
    private String currentTrackType;
    private boolean isPlaying;
    private boolean editMode = false;
    private boolean reorderActionEnabled = false;

    public PlaylistDraggableItemAdapter(Context context, ArrayList<IBrowsable> tracks) {
        this.context = context;
        this.tracks = tracks;
        setHasStableIds(true); // this is required for move support
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public void setOnRemoveItemClickListener(OnItemClickListener removeItemClickListener) {
        mRemoveItemClickListener = removeItemClickListener;
    }

    public void setOnItemMoveListener(OnItemMoveListener itemMoveListener) {
        mItemMoveListener = itemMoveListener;
    }

    public void setOnLoadMoreRequestListener(OnLoadMoreRequestListener listener) {
        mListener = listener;
    }

    public void setCompleted(boolean val) {
        if (completed == val) {
            return;
        }

        completed = val;
    }

    public boolean isReorderActionEnabled() {
        return reorderActionEnabled;
    }

    public void setReorderActionEnabled(boolean reorderActionEnabled) {
        this.reorderActionEnabled = reorderActionEnabled;
    }

    /**
     * Replaces the list and picks the cheapest notification. Lists are compared only when both are
     * non-null and either isAppend is set or the sizes match. Items up to the shorter size are
     * checked with dataEquals, and any difference, or a failed precondition, forces a full
     * refresh. Example: with 20 rows held, appending a 30-row list whose first 20 match gives
     * firstDiff 20, lastDiff 30 and notifyItemRangeInserted(20, 10). A non-append list of equal
     * size with identical data is swapped in with no notification at all.
     */
    public void setList(List<IBrowsable> val, boolean isAppend) {
        boolean isDataChanged = false;
        int firstDiff = 0;
        int lastDiff = 0;

        if (tracks != null && val != null && (isAppend || tracks.size() == val.size())) {
            firstDiff = Math.min(tracks.size(), val.size());
            lastDiff = Math.max(tracks.size(), val.size());

            for (int i = 0; i < firstDiff; i++) {
                if (!tracks.get(i).dataEquals(val.get(i))) {
                    isDataChanged = true;
                    break;
                }
            }
        } else {
            isDataChanged = true;
        }

        tracks = val;

        if (isDataChanged) {
            notifyDataSetChanged();
        } else if (isAppend && lastDiff - firstDiff > 0) {
            notifyItemRangeInserted(firstDiff, lastDiff - firstDiff);
        }
    }

    /**
     * Redraws every row because the highlight may move to any row; setting the same value does
     * nothing.
     */
    public void setCurrentTrackNumber(int val) {

        if (currentTrackNumber == val) {
            return;
        }

        currentTrackNumber = val;
        notifyDataSetChanged();
    }

    public void setCurrentTrackType(String val) {

        if (currentTrackType == val) {
            return;
        }

        currentTrackType = val;
        notifyDataSetChanged();
    }

    public void setIsPlaying(boolean val) {

        if (isPlaying == val) {
            return;
        }

        isPlaying = val;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Edit mode switches every row between remove/reorder controls and the playing indicator, so a
     * change needs a full refresh.
     */
    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Insert item at given position
     */
    public void insert(IBrowsable item, int position) {
        // Positions from 0 up to and including the size are accepted, and size appends. Any other
        // position, or a null list, is ignored with no notification.
        if (tracks != null && position >= 0 && position <= tracks.size()) {
            synchronized (tracks) {
                tracks.add(position, item);
                notifyItemInserted(position);
            }
        }
    }

    /**
     * Remove item at given position
     */
    public void remove(IBrowsable item, int position) {
        // Out-of-range positions, including every position on an empty list, are ignored with no
        // notification.
        if (tracks != null && position >= 0 && position < tracks.size()) {
            synchronized (tracks) {
                tracks.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    /**
     * Get item at given position
     */
    public IBrowsable getItem(int position) {
        // Returns null for a null list and for a null entry, which marks the loading row. An
        // out-of-range position on a non-null list throws from List.get.
        IBrowsable item = null;
        if (tracks != null) {
            item = tracks.get(position);
        }
        return item;
    }

    /**
     * Stable ID of the item: its number when positive, otherwise its position.
     * Stable IDs are enabled in the constructor.
     */
    @Override
    public long getItemId(int position) {
        IBrowsable item = tracks.get(position);
        if (item != null && item.getNumber() > 0) {
            return item.getNumber();
        }

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are the loading row.
        if (getItem(position) == null) {
            return ViewType.LOADING;
        } else {
            return ViewType.ITEM;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType == ViewType.LOADING) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_loading, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_playlist, parent, false);
        }

        // Listeners are copied into the holder here, so listeners set on the adapter after holders
        // exist reach only holders created later.
        MyViewHolder vh = new MyViewHolder(itemView);
        vh.setOnItemClickListener(mItemClickListener);
        vh.setOnRemoveItemClickListener(mRemoveItemClickListener);
        return vh;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        IBrowsable item = getItem(position);

        // load more case
        if (item == null) {
            // Each bind of the loading row calls the listener again, so it sees repeated requests
            // if the row is rebound before data arrives.
            if (mListener != null) {
                mListener.onloadMore(position);
            }
            return;
        }

        // ivArrow is the reorder handle in edit mode and the playing icon otherwise. Each branch
        // sets the background and the arrow explicitly because recycled holders keep the previous
        // row's state.
        if (editMode) {
            holder.ivArrow.setImageResource(R.drawable.ic_reorder_white_24dp);
            holder.ivArrow.setVisibility(reorderActionEnabled ? View.VISIBLE : View.GONE);
            holder.ivRemove.setVisibility(View.VISIBLE);
            // currentTrackNumber is 1-based here: a value of 3 highlights position 2.
            if (currentTrackNumber - 1 == position) {
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
            } else {
                holder.rlContainer.setBackgroundResource(R.drawable.selector_transparent);
            }
        } else {
            // visibility
            holder.ivRemove.setVisibility(View.GONE);

            // background
            if (item.getQueueId() == currentTrackNumber) {
                // Outside edit mode the current row is found by queue id, not position, so
                // reordering rows does not move the highlight.
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);

                // icon playing
                if (isPlaying) {
                    holder.ivArrow.setImageResource(R.drawable.sonos_is_playing);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.GONE);
                }
            } else {
                holder.rlContainer.setBackgroundResource(R.drawable.selector_transparent);
                holder.ivArrow.setVisibility(View.GONE);
            }
        }

        // Set view
        MusicSourceDescriptor source = (item instanceof MusicSourceDescriptor) ? (MusicSourceDescriptor) item : null;
        // Items that are neither a source nor a track still get a title, a hidden subtitle and
        // artwork loaded by URL.
        MediaDescriptor track = (item instanceof MediaDescriptor) ? (MediaDescriptor) item : null;

        // Title
        if (holder.tvTitle != null) {
            holder.tvTitle.setText(item.getName());
        }

        // Subtitle
        if (holder.tvSubTitle != null) {
            // The subtitle shows "artist - album" when both are non-empty, otherwise whichever one
            // is present. It is hidden when both are empty or when the item is not a
            // MediaDescriptor.
            if (track != null) {
                if (!TextUtils.isEmpty(track.getArtist()) || !TextUtils.isEmpty(track.getAlbum())) {
                    holder.tvSubTitle.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(track.getArtist()) && !TextUtils.isEmpty(track.getAlbum())) {
                        holder.tvSubTitle.setText(track.getArtist() + " - " + track.getAlbum());
                    } else if (!TextUtils.isEmpty(track.getArtist())) {
                        holder.tvSubTitle.setText(track.getArtist());
                    } else {
                        holder.tvSubTitle.setText(track.getAlbum());
                    }
                } else {
                    holder.tvSubTitle.setVisibility(View.GONE);
                }
            } else {
                holder.tvSubTitle.setVisibility(View.GONE);
            }
        }

        // Image
        String artworkUrl = item.getImageUrl();
        // Non-streaming sources get a fixed icon chosen by type, and any unlisted type falls back
        // to the local-music icon. Streaming sources and all non-source items load getImageUrl
        // through Glide with full disk caching, fitted to the center.
        if (source != null && source.getType() != SourceTypeEnum.STREAMING) {
            if (source.getType() == SourceTypeEnum.FAVORITES) {
                holder.ivThumb.setImageResource(R.drawable.multiroom_favorites);
            } else if (source.getType() == SourceTypeEnum.HISTORY) {
                holder.ivThumb.setImageResource(R.drawable.multiroom_history);
            } else if (source.getType() == SourceTypeEnum.INPUT) {
                holder.ivThumb.setImageResource(R.drawable.multiroom_input);
            } else if (source.getType() == SourceTypeEnum.PLAYLIST) {
                holder.ivThumb.setImageResource(R.drawable.multiroom_playlist);
            } else {
                holder.ivThumb.setImageResource(R.drawable.multiroom_localmusic);
            }
        } else {
            Glide.with(holder.rlContainer.getContext()).load(artworkUrl).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(holder.ivThumb);
        }
    }

    @Override
    public int getItemCount() {
        if (tracks != null) {
            return tracks.size();
        }
        return 0;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {

        // Equal positions return before the move listener is called.
        if (fromPosition == toPosition) {
            return;
        }

        IBrowsable item = getItem(fromPosition);
        // The move is applied only for a real item and a target inside the list. fromPosition must
        // already be valid, because getItem throws for an out-of-range index.
        if (item != null && toPosition >= 0 && toPosition < tracks.size()) {
            synchronized (tracks) {
                tracks.remove(fromPosition);
                tracks.add(toPosition, item);
            }

            // Shifts the 1-based currentTrackNumber so it stays on the same track. Example:
            // current 3 (position 2) and a move from 0 to 4 puts 3 in the range (1, 5], so it
            // becomes 2. For a move toward the top, the rows in between shift down and the value
            // grows by one.
            if (currentTrackNumber == fromPosition + 1) {
                setCurrentTrackNumber(toPosition + 1);
            } else if (currentTrackNumber > fromPosition + 1 && currentTrackNumber <= toPosition + 1) {
                setCurrentTrackNumber(currentTrackNumber - 1);
            } else if (currentTrackNumber < fromPosition + 1 && currentTrackNumber >= toPosition + 1) {
                setCurrentTrackNumber(currentTrackNumber + 1);
            }

            notifyItemMoved(fromPosition, toPosition);
        }

        // Reached for every call with distinct positions. When the guard above rejected the move,
        // the list is unchanged and item may be null.
        if (mItemMoveListener != null) {
            mItemMoveListener.onItemMove(item, fromPosition, toPosition);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(MyViewHolder holder, int position, int x, int y) {
        // A drag starts only when both flags are on and the touch x lies right of the arrow's left
        // edge, that is, on or beyond the reorder icon.
        return reorderActionEnabled && editMode && (x > holder.ivArrow.getLeft());
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(MyViewHolder holder, int position) {
        // Returning no range leaves drags unrestricted by range.
        return null;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return false;
    }

    /**
     * View type codes.
     */
    static private class ViewType {
        static final int ITEM = 0;
        static final int LOADING = 2;
    }

    /**
     * Holds the row views for both layouts. The constructor wires clicks on rlContainer and
     * ivRemove, so both the loading and playlist layouts must contain those ids.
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

        public MyViewHolder(View view) {
            super(view);

            rlContainer = view.findViewById(R.id.rlContainer);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            ivThumb = (ImageView) view.findViewById(R.id.ivThumb);
            ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
            ivRemove = (ImageView) view.findViewById(R.id.ivRemove);

            rlContainer.setOnClickListener(this);
            ivRemove.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener itemClickListener) {
            mItemClickListener = itemClickListener;
        }

        public void setOnRemoveItemClickListener(OnItemClickListener removeItemClickListener) {
            mRemoveItemClickListener = removeItemClickListener;
        }


        @Override
        public void onClick(View view) {
            // A remove-icon click goes to the remove listener. Any other click, or a remove click
            // with no remove listener set, goes to the item listener.
            if (view.equals(ivRemove) && mRemoveItemClickListener != null) {
                // The position is read at click time, so it reflects moves; it is
                // RecyclerView.NO_POSITION while the holder has no current adapter position.
                mRemoveItemClickListener.onItemClick(view, getAdapterPosition());
            } else if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnLoadMoreRequestListener {
        void onloadMore(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemMoveListener {
        void onItemMove(IBrowsable item, int positionOld, int positionNew);
    }

    private interface Draggable extends DraggableItemConstants {
    }

}
