/*
 * Fills an AdapterView playlist: each row shows a track's name, an artist/album subtitle and a
 * cover, marks the current track and, in edit mode, shows a remove icon. The current track number,
 * track type, playing flag and edit mode are fields that the setters change and getView reads on
 * every row. setList swaps in a new list and rebuilds the section index behind the fast-scroll
 * SectionIndexer methods. That index is built lazily from runs of equal leading characters.
 */
package com.belritix.ui.audiovideo.multiroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belritix.commonresourceslib.R;
import com.belritix.helpers.DimensionHelper;

import helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

import model.audiovideo.multiroom.IBrowsable;
import model.audiovideo.multiroom.MediaDescriptor;

public class PlaylistAdapter extends BaseAdapter implements SectionIndexer {
    /**
     * When the current track type equals either of these, no row is highlighted as current.
     */
    public static String TRACKTYPE_RADIO = "RADIO";
    public static String TRACKTYPE_INLINE = "LINEIN";

    // region Properties
    static class ViewHolderSiteItem {
        public View rlContainer;
        public ImageView ivThumb;
        public TextView tvTitle;
        public TextView tvSubTitle;
        public ImageView ivArrow;
        public ImageView ivRemove;
    }

    /**
     * SectionIndexer
     */
    private SectionIndexer sectionIndexer;
    private int[] mSectionIndices;
    private Character[] mSectionLetters;

    /**
     * Replaced by reference in setList; getCount, getItem, insert and remove accept null and treat
     * it as empty or do nothing.
     */
    private List<IBrowsable> tracks = new ArrayList<>();
    protected Handler refreshHandler = new Handler();

    private boolean isPlaying;
    /**
     * One-based: getView highlights position currentTrackNumber-1, so 3 highlights the third row
     * at position 2, and 0 highlights none.
     */
    private int currentTrackNumber = 0;
    private String currentTrackType;
    private boolean editMode= false;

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

    private LayoutInflater layoutInflater;

    // end region

    public PlaylistAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setList(List<IBrowsable> _tracks) {
        tracks = _tracks;
        // Sections are rebuilt before notifying, so the fast-scroll letters match the new list at
        // the next redraw.
        refreshSections();
        notifyDataSetChanged();
    }

    public void setCurrentTrackNumber(int _currentPistePosition) {
        if(currentTrackNumber == _currentPistePosition) {
            return;
        }
        currentTrackNumber = _currentPistePosition;
        notifyDataSetChanged();
    }

    public void setCurrentTrackType(String _currentTrackType) {
        if(currentTrackType == _currentTrackType) {
            return;
        }
        currentTrackType = _currentTrackType;
        notifyDataSetChanged();
    }

    public void setIsPlaying(boolean _isPlaying) {
        if(isPlaying == _isPlaying) {
            return;
        }
        isPlaying = _isPlaying;
        notifyDataSetChanged();
    }

    /**
     * Use to enable or disable remove piste button
     * @return modification state
     */
    public boolean getEditMode() {
        return editMode;
    }

    /**
     * Use to enable or disable remove piste button
     * @param _editMode value used to enable
     */
    public void setEditMode(boolean _editMode) {
        if(editMode == _editMode) {
            return;
        }
        editMode = _editMode;
        notifyDataSetChanged();
    }

    /**
     * Locks on the list object itself and changes it in place; this method and remove neither
     * redraw nor rebuild sections, and an index outside the list bounds makes List throw
     * IndexOutOfBoundsException.
     */
    public void insert(IBrowsable browsable, int index) {
        if (tracks == null) {
            return;
        }

        synchronized (tracks) {
            tracks.add(index, browsable);
        }
    }

    public void remove(IBrowsable browsable, int index) {
        if (tracks == null) {
            return;
        }

        synchronized (tracks) {
            tracks.remove(index);
        }
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public IBrowsable getItem(int i) {
        // Null only when the list is null; an out-of-range index throws from List.get.
        return tracks == null ? null : tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        IBrowsable track = getItem(position);
        ViewHolderSiteItem viewHolder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_multiroom_playlist, null);
            viewHolder = new ViewHolderSiteItem();

            viewHolder.rlContainer= convertView.findViewById(R.id.rlContainer);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            viewHolder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            viewHolder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            viewHolder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolderSiteItem) convertView.getTag();
        }

        // In edit mode the arrow and remove icons appear on every row, and only the background
        // marks the current track; otherwise the arrow appears only on the current row, and only
        // while playing.
        if(editMode) {
            viewHolder.ivArrow.setVisibility(View.VISIBLE);
            viewHolder.ivRemove.setVisibility(View.VISIBLE);

            // Highlighted
            if(TRACKTYPE_RADIO.equals(currentTrackType) || TRACKTYPE_INLINE.equals(currentTrackType) || currentTrackNumber-1 != position) {
                viewHolder.rlContainer.setBackgroundResource(R.color.transparent);
            }
            else {
                viewHolder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
            }
        }
        else {
            // Remove track button
            viewHolder.ivRemove.setVisibility(View.GONE);
            // Highlighted
            if(TRACKTYPE_RADIO.equals(currentTrackType) || TRACKTYPE_INLINE.equals(currentTrackType) || currentTrackNumber-1 != position) {
                viewHolder.rlContainer.setBackgroundResource(R.color.transparent);
                viewHolder.ivArrow.setVisibility(View.GONE);
            }
            else {
                viewHolder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
                if(isPlaying) {
                    // The arrow view doubles as a playing indicator, padded on all sides by
                    // DimensionHelper's pixel conversion of 14 dp.
                    viewHolder.ivArrow.setImageResource(R.drawable.sonos_is_playing);
                    int padding = DimensionHelper.convertOneDpToPixel(14.0f, layoutInflater.getContext());
                    viewHolder.ivArrow.setPadding(padding, padding, padding, padding);
                    viewHolder.ivArrow.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.ivArrow.setVisibility(View.GONE);
                }
            }
        }

        // Piste Title
        viewHolder.tvTitle.setText(track.getName());

        // Piste sub title
        MediaDescriptor itemMedia = (MediaDescriptor)track;
        // The cast above requires every track to be a MediaDescriptor, or getView throws
        // ClassCastException. The subtitle hides when both fields are empty, shows the non-empty
        // one alone, or joins both as "artist - album".
        if (TextUtils.isEmpty(itemMedia.getArtist()) && TextUtils.isEmpty(itemMedia.getAlbum())) {
            viewHolder.tvSubTitle.setVisibility(View.GONE);
        }
        else {
            viewHolder.tvSubTitle.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(itemMedia.getArtist()) || TextUtils.isEmpty(itemMedia.getAlbum())) {
                if (!TextUtils.isEmpty(itemMedia.getArtist())) {
                    viewHolder.tvSubTitle.setText(itemMedia.getArtist());
                }
                else {
                    viewHolder.tvSubTitle.setText(itemMedia.getAlbum());
                }
            }
            else {
                viewHolder.tvSubTitle.setText(itemMedia.getArtist() + " - " + itemMedia.getAlbum());
            }
        }

        // Piste image
        String curidImage = track.getImageUrl();
        // Only links containing "http" go to Glide, which caches on disk and shows the local music
        // icon while loading; any other link shows that icon directly.
        if(!TextUtils.isEmpty(curidImage) && curidImage.contains("http")) {
            Glide.with(layoutInflater.getContext())
                    .load(curidImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .placeholder(R.drawable.multiroom_localmusic)
                    .into(viewHolder.ivThumb);
        }
        else {
            viewHolder.ivThumb.setImageResource(R.drawable.multiroom_localmusic);
        }

        return convertView;
    }

    /** Calls notifyDataSetChanged() after 300ms, cancelling any pending earlier call
     * to avoid flooding */
    protected void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Records the first position of each run of equal first characters, so names abba, air, beck
     * give {0, 2}. The list and every name must be non-empty, since get(0) and charAt(0) throw
     * otherwise.
     */
    private int[] getSectionIndices() {
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = tracks.get(0).getName().charAt(0);
        sectionIndices.add(0);
        for (int i = 1; i < tracks.size(); i++) {
            if (tracks.get(i).getName().charAt(0) != lastFirstChar) {
                lastFirstChar = tracks.get(i).getName().charAt(0);
                sectionIndices.add(i);
            }
        }
        int[] sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Pairs each index in mSectionIndices with its track's first character, so mSectionIndices
     * must be filled first; {0, 2} over abba, air, beck gives a and b.
     */
    private Character[] getSectionLetters() {
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = tracks.get(mSectionIndices[i]).getName().charAt(0);
        }
        return letters;
    }

    /**
     * All three SectionIndexer methods delegate to the lazily built indexer, which exists whenever
     * tracks is non-null.
     */
    @Override
    public int getPositionForSection(int section) {
        return getSectionIndexer().getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return getSectionIndexer().getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return getSectionIndexer().getSections();
    }

    /**
     * Builds the indexer on first use and after refreshSections clears it.
     */
    private SectionIndexer getSectionIndexer() {
        if (sectionIndexer == null && tracks != null) {
            sectionIndexer = createSectionIndexer(tracks);
        }
        return sectionIndexer;
    }

    private SectionIndexer createSectionIndexer(List<IBrowsable> items) {
        // Maps a name to its normalized, upper-cased first character when that is a letter A-Z or
        // a digit, and to "#" otherwise: rock gives "R", 42 gives "4", (live) gives "#". An empty
        // name throws from substring.
        return createSectionIndexer(items, new Function<IBrowsable, String>() {
            public String apply(IBrowsable item) {
                String letter = StringHelper
                        .normalize(item.getName().substring(0, 1)).toUpperCase();
                return letter.matches("[A-Z0-9]") ? letter : "#";
            }
        });
    }

    private SectionIndexer createSectionIndexer(List<IBrowsable> items,
                                                Function<IBrowsable, String> sectionExtractor) {
        List<String> sections = new ArrayList<String>();
        final List<Integer> sectionsToPositions = new ArrayList<Integer>();
        final List<Integer> positionsToSections = new ArrayList<Integer>();

        // Sections come from consecutive runs and are not merged: names rock, rap, blues, rain
        // give sections R, B, R, sectionsToPositions 0, 2, 3 and positionsToSections 0, 0, 1, 2. A
        // list sorted by name gives one section per character.
        for (int i = 0; i < items.size(); i++) {
            String section = sectionExtractor.apply(items.get(i));
            if (sections.isEmpty()
                    || !sections.get(sections.size() - 1).equals(section)) {
                sections.add(section);
                sectionsToPositions.add(i);
            }
            // Every position maps to the section open at that point, the last one added.
            positionsToSections.add(sections.size() - 1);
        }

        final String[] sectionsArray = sections.toArray(new String[sections
                .size()]);

        return new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return sectionsArray;
            }

            @Override
            public int getSectionForPosition(int position) {
                // A position or section index outside the built lists throws
                // IndexOutOfBoundsException from List.get; an empty track list gives an empty
                // sections array.
                return positionsToSections.get(position);
            }

            @Override
            public int getPositionForSection(int sectionIndex) {
                return sectionsToPositions.get(sectionIndex);
            }
        };
    }

    /**
     * Clears the indexer and rebuilds it at once from the current tracks; insert and remove do not
     * call it, so sections built before them keep the old positions until it runs.
     */
    public void refreshSections() {
        sectionIndexer = null;
        getSectionIndexer();
    }

    /**
     * Single-method mapper that turns a track into its section label.
     */
    public interface Function<E, T> {
        T apply(E item);
    }
}
