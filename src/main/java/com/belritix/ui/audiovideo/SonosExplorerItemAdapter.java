/*
 * Binds a list of SonosTrack items to a RecyclerView, one row per track, each with a title, an
 * artist/album subtitle and a cover or category icon. The row at index currentTrackNumber - 1 is
 * highlighted unless the current track type is radio or line-in. Other library rows get a chevron
 * when they can be opened further. setCurrentTrackNumber and setCurrentTrackType redraw only the
 * rows whose highlight can change, while setList redraws everything. Row clicks travel from each
 * MyViewHolder through a wrapper made in onCreateViewHolder to the listener set on the adapter.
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
import com.belritix.commonresourceslib.R;

import java.util.ArrayList;

import model.audiovideo.sonos.SonosTrack;

public class SonosExplorerItemAdapter extends RecyclerView.Adapter<SonosExplorerItemAdapter.MyViewHolder> {
    public static String TRACKTYPE_INLINE = "LINEIN";
    public static String TRACKTYPE_RADIO = "RADIO";
    private final Context context;
    private ArrayList<SonosTrack> tracks = new ArrayList<>();
    /**
     * One-based number of the current track: its row index is this value minus one, and the
     * initial -1 matches no row.
     */
    private int currentTrackNumber = -1;

    private String currentTrackType;

    public SonosExplorerItemAdapter(Context context, ArrayList<SonosTrack> tracks)
    {
        this.context = context;
        this.tracks = tracks;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener mItemClickListener;

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void setList(ArrayList<SonosTrack> list) {
        this.tracks = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws only the two affected rows instead of the whole list. Example: going from 3 to 5
     * redraws rows 2 and 4. Starting from -1, the old index is -2, which the range check skips. A
     * number outside the list is still stored but triggers no redraw.
     */
    public void setCurrentTrackNumber(int currentTrackNumber) {
        if(this.currentTrackNumber == currentTrackNumber)
            return;
        int oldTrackNumber = this.currentTrackNumber - 1;
        if(oldTrackNumber >= 0 && oldTrackNumber < getItemCount()) {
            notifyItemChanged(oldTrackNumber);
        }

        this.currentTrackNumber = currentTrackNumber;
        if(this.currentTrackNumber - 1 >= 0 && this.currentTrackNumber - 1 < getItemCount())
            notifyItemChanged(this.currentTrackNumber - 1);
    }

    /**
     * A type change can only alter the highlight of the current row, so only that row is redrawn,
     * and only when the stored number maps to an existing index.
     */
    public void setCurrentTrackType(String currentTrackType)
    {
        if(this.currentTrackType == currentTrackType)
            return;

        this.currentTrackType = currentTrackType;

        if(this.currentTrackNumber - 1 >= 0 && this.currentTrackNumber - 1 < getItemCount())
            notifyItemChanged(this.currentTrackNumber - 1);
    }

    /**
     * Returns null only when the list itself is null; a position outside the list makes
     * ArrayList.get throw.
     */
    public SonosTrack getItem(int position) {
        return (tracks != null) ? tracks.get(position) : null;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // inflate the item Layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sonos_playlist, parent, false);
        MyViewHolder vh = new MyViewHolder(v); // pass the view to View Holder
        // The wrapper reads mItemClickListener at click time, so a listener set after the holders
        // exist still receives clicks, and nothing is called while it is null.
        vh.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClick(view, position);
                }
            }

        });
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // tracks needs no null check here, because getItemCount reports 0 for a null list and
        // RecyclerView then binds no rows.
        SonosTrack track = tracks.get(position);
        String id = track.getId();
        Log.d("LD_TAG", "TRACK N°=" + track.getNumber() + ", id=" + track.getId() + ", trackType=" + track.getTrackType() + ", typeStr=" + track.getTypeStr() + ", currentTrackType=" + currentTrackType + ", currentTrackNumber=" + currentTrackNumber);
        holder.ivRemove.setVisibility(View.GONE);
        // Highlight case: for example, currentTrackNumber 4 with a queue-type track highlights
        // position 3 and hides its chevron. Every other row has its normal background set again,
        // because a recycled holder may still carry the highlight.
        if(!TRACKTYPE_RADIO.equals(currentTrackType) && !TRACKTYPE_INLINE.equals(currentTrackType) && currentTrackNumber - 1 == position) {
            holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
            holder.ivArrow.setVisibility(View.GONE);
        }
        else {
            holder.rlContainer.setBackgroundResource(R.drawable.selector_transparent);
            // A chevron marks browsable library entries. The id must start with the library
            // prefix, the number must not be -1, and the title must be present and not the
            // all-items label. The length check keeps substring from failing on ids shorter than
            // two characters.
            if(id != null && id.length() >= 2 && id.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) && track.getNumber() != -1 && track.getTitle() != null && !track.getTitle().equals("{CLSID-LBL-ALL}")) {
                holder.ivArrow.setImageResource(R.drawable.ic_chevron_right_white_24dp);
                holder.ivArrow.setVisibility(View.VISIBLE);
            }
            else
                holder.ivArrow.setVisibility(View.GONE);
        }

        // Known placeholder titles are swapped for localized strings; any other title, including
        // null, is shown as it is.
        if(track.getTitle() != null) {
            if (track.getTitle().equals("{CLSID-LBL-MUSIC-ARTISTS}"))
                holder.tvTitle.setText(R.string.sonos_artists);
            else if (track.getTitle().equals("{CLSID-LBL-MUSIC-ALBUMS}"))
                holder.tvTitle.setText(R.string.sonos_albums);
            else if (track.getTitle().equals("{CLSID-LBL-MUSIC-GENRES}"))
                holder.tvTitle.setText(R.string.sonos_genres);
            else if (track.getTitle().equals("{CLSID-LBL-MUSIC-COMPOSERS}"))
                holder.tvTitle.setText(R.string.sonos_composers);
            else if (track.getTitle().equals("{CLSID-LBL-MUSIC-TRACKS}"))
                holder.tvTitle.setText(R.string.sonos_tracks);
            else if (track.getTitle().equals("{CLSID-LBL-ALL}"))
                holder.tvTitle.setText(R.string.sonos_all);
            else
                holder.tvTitle.setText(track.getTitle());
        }
        else
            holder.tvTitle.setText(track.getTitle());

        // The subtitle joins artist and album with " - " when both are non-empty, shows whichever
        // one exists otherwise, and is hidden when neither does.
        if(TextUtils.isEmpty(track.getArtist()) && TextUtils.isEmpty(track.getAlbum()))
            holder.tvSubTitle.setVisibility(View.GONE);
        else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(track.getArtist()) && !TextUtils.isEmpty(track.getAlbum()))
                holder.tvSubTitle.setText(track.getArtist() + " - " + track.getAlbum());
            else if(!TextUtils.isEmpty(track.getArtist()))
                holder.tvSubTitle.setText(track.getArtist());
            else
                holder.tvSubTitle.setText(track.getAlbum());
        }

        String url_artUri = track.getCover();

        // Only cover links containing "http" are loaded through Glide, with full disk caching.
        // Otherwise the fixed category ids pick a matching local icon, and anything else gets the
        // default cover.
        if (!TextUtils.isEmpty(url_artUri) && url_artUri.contains("http")) {
            Glide.with(context).load(url_artUri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().placeholder(R.drawable.sonos_cover).into(holder.ivThumb);
        }else
            if(track.getId() != null) {
                if (track.getId().equals("A:ALBUMARTIST")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_albumartist);
                }
                else if (track.getId().equals("A:ALBUM")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_album);
                }
                else if (track.getId().equals("A:GENRE")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_genre);
                }
                else if (track.getId().equals("A:COMPOSER")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_composer);
                }
                else if (track.getId().equals("A:TRACKS")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_track);
                }
                else {
                    holder.ivThumb.setImageResource(R.drawable.sonos_cover);
                }
            }
            else {
                holder.ivThumb.setImageResource(R.drawable.sonos_cover);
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

    @Override
    public int getItemCount() {
        return (tracks != null) ? tracks.size() : 0;
    }

    /**
     * Clicks anywhere on rlContainer report getAdapterPosition, which can be
     * RecyclerView.NO_POSITION while the row is being removed; getItem would throw for that value.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public View rlContainer;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivThumb;
        public ImageView ivRemove;
        public ImageView ivArrow;

        private OnItemClickListener mItemClickListener;

        public MyViewHolder(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rlContainer);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubTitle = (TextView) itemView.findViewById(R.id.tvSubTitle);
            ivThumb = (ImageView) itemView.findViewById(R.id.ivThumb);
            ivArrow = (ImageView) itemView.findViewById(R.id.ivArrow);
            ivRemove = (ImageView) itemView.findViewById(R.id.ivRemove);

            rlContainer.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
            this.mItemClickListener = mItemClickListener;
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }


}
