/*
 * Lists browsable music sources and media items in a RecyclerView, with an optional loading row at
 * the end that drives paging. getItemCount adds one slot past the list while not completed and the
 * list has at least MultiroomDataLoader.MIN_LOAD_TRACK_COUNT entries. getItem returns null for
 * that slot, getItemViewType maps it to type 2, and binding it asks the load-more listener for
 * more data. Click listeners set on the adapter are copied into each holder when the holder is
 * created, so they must be set before the first holders are built.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.commonresourceslib.R;

import data.audiovideo.multiroom.MultiroomDataLoader;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;
import model.audiovideo.multiroom.MusicSourceDescriptor;
import model.audiovideo.multiroom.SourceTypeEnum;

public class ExplorerAdapter extends RecyclerView.Adapter<ExplorerAdapter.ViewHolder> {
    private OnItemClickListener mItemClickListener;
    private OnItemLongClickListener mItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.mItemLongClickListener = listener;
    }

    /**
     * Every layout inflated for this holder must contain rlContainer, because its click and
     * long-click listeners are set without a null check.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View vMainView;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;

        private OnItemClickListener mItemClickListener;
        private OnItemLongClickListener mItemLongClickListener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.mItemClickListener = listener;
        }

        public void setOnItemLongClickListener(OnItemLongClickListener listener) {
            this.mItemLongClickListener = listener;
        }

        public ViewHolder(View view) {
            super(view);

            this.vMainView = view.findViewById(R.id.rlContainer);
            this.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            this.tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
            this.ivThumb = (ImageView) view.findViewById(R.id.ivThumb);

            vMainView.setOnClickListener(this);
            vMainView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a removal is
                // pending layout, and the listener receives that value as is.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mItemLongClickListener != null)
            {
                mItemLongClickListener.onItemLongClick(v, getAdapterPosition());
                // Returning true consumes the long press, so no ordinary click follows it; without
                // a listener the view keeps its default handling.
                return true;
            }
            return false;
        }
    }


    private List<IBrowsable> tracks = new ArrayList<>();
    private OnLoadMoreRequestListener mListener;

    /**
     * Once true, the loading row is dropped from the count and binding no longer requests more
     * data.
     */
    private boolean completed;

    public ExplorerAdapter() {

    }

    public void setOnLoadMoreRequestListener(OnLoadMoreRequestListener listener) {
        this.mListener = listener;
    }

    public void setCompleted(boolean completed) {
        // Skipping an unchanged value avoids a full rebind, which would rebind a visible loading
        // row and fire onloadMore again.
        if (this.completed == completed)
            return;
        this.completed = completed;
        notifyDataSetChanged();
    }

    public void setList(List<IBrowsable> infos) {
        // The caller's list is kept by reference, not copied, so the caller's own later edits
        // appear only after a notify; null is treated as an empty list.
        this.tracks = infos;
        notifyDataSetChanged();
    }

    /**
     * Example: with completed false and a list at or above the minimum size n, the count is n + 1
     * and position n is the loading row. A list shorter than the minimum never shows a loading
     * row.
     */
    @Override
    public int getItemCount() {
        // One extra slot for the loading item while more tracks may follow
        return !completed && tracks != null && tracks.size() >= MultiroomDataLoader.MIN_LOAD_TRACK_COUNT ? (tracks != null ? tracks.size() : 0) + 1 : tracks != null ? tracks.size() : 0;
    }

    /**
     * Type 2 is the loading row, and so is any null element inside the list. Type 1 is a STREAMING
     * source; type 0 covers media and all other sources.
     */
    @Override
    public int getItemViewType(int position) {
        IBrowsable browsable = getItem(position);
        MusicSourceDescriptor source  = browsable != null && browsable instanceof MusicSourceDescriptor ? (MusicSourceDescriptor)browsable : null;

        if (browsable == null)
            return 2; //Loading progress item

        if (source != null && source.getType() == SourceTypeEnum.STREAMING) {
            return 1;
        }
        else {
            return 0;
        }
    }

    public IBrowsable getItem(int position) {

        // A position past the end yields null instead of throwing, which is how the loading row is
        // represented; a negative position would still throw.
        return tracks != null && position < tracks.size() ? tracks.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type selects one of three layouts; attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = viewType == 2
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_loading, parent, false)
                : viewType == 1
                        ? LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_source, parent, false)
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiroom_media, parent, false);
        ViewHolder vh = new ViewHolder(view);

        vh.setOnItemClickListener(mItemClickListener);
        vh.setOnItemLongClickListener(mItemLongClickListener);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IBrowsable browsable = getItem(position);
        MusicSourceDescriptor source  = null;
        MediaDescriptor media  = null;

        // Each bind of the loading row while not completed calls onloadMore with its position,
        // which equals the current list size. A rebind can repeat the request, so the listener
        // must tolerate duplicates.
        if (browsable == null)
        {
            if (!completed && mListener != null)
                mListener.onloadMore(position);
            return;
        }

        if (browsable instanceof MusicSourceDescriptor)
            source = (MusicSourceDescriptor)browsable;

        if (browsable instanceof MediaDescriptor)
        {
            media = (MediaDescriptor)browsable;
        }

        if (holder.tvTitle != null)
            holder.tvTitle.setText(browsable.getName());

        // Example: artist "A" with album "B" gives "A - B", artist "A" with an empty album gives
        // "A", and both empty hides the subtitle. This branch does not null-check tvSubTitle, so
        // any layout bound to a media item needs it.
        if (media != null) {
            if (media != null && (!TextUtils.isEmpty(media.getArtist()) || !TextUtils.isEmpty(media.getAlbum()))) {
                holder.tvSubTitle.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(media.getArtist())
                        && !TextUtils.isEmpty(media.getAlbum()))
                    holder.tvSubTitle.setText(media.getArtist() + " - " + media.getAlbum());
                else if (!TextUtils.isEmpty(media.getArtist()))
                    holder.tvSubTitle.setText(media.getArtist());
                else
                    holder.tvSubTitle.setText(media.getAlbum());
            }
            else
            {
                holder.tvSubTitle.setVisibility(View.GONE);
            }
        }
        else if (holder.tvSubTitle != null) {
            holder.tvSubTitle.setVisibility(View.GONE);
        }

        String coverLink = browsable.getImageUrl();
        // Non-streaming sources get a bundled icon for their type, and unknown types fall back to
        // the local-music icon. Streaming sources and all non-source items load their image URL,
        // and every path sets ivThumb because holders are recycled.
        if (source != null && source.getType() != SourceTypeEnum.STREAMING)
        {
            if (source.getType() == SourceTypeEnum.FAVORITES)
                holder.ivThumb.setImageResource(R.drawable.multiroom_favorites);
            else if (source.getType() == SourceTypeEnum.HISTORY)
                holder.ivThumb.setImageResource(R.drawable.multiroom_history);
            else if (source.getType() == SourceTypeEnum.INPUT)
                holder.ivThumb.setImageResource(R.drawable.multiroom_input);
            else if (source.getType() == SourceTypeEnum.PLAYLIST)
                holder.ivThumb.setImageResource(R.drawable.multiroom_playlist);
            else
                holder.ivThumb.setImageResource(R.drawable.multiroom_localmusic);
        }
        else
        {
            // DiskCacheStrategy.ALL keeps both the downloaded image and its resized result on
            // disk.
            Glide.with(holder.vMainView.getContext()).load(coverLink).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.multiroom_localmusic).into(holder.ivThumb);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the slot position, so it follows the position and not the item shown there.
        return position;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public interface OnItemLongClickListener {
        void  onItemLongClick(View view, int position);
    }


    /**
     * Receives the position of the loading row that was just bound.
     */
    public interface OnLoadMoreRequestListener {
        void onloadMore(int position);
    }
}
