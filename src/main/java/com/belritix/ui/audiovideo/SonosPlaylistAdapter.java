package com.belritix.ui.audiovideo;

import android.content.Context;
import android.graphics.Bitmap;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.audiovideo.sonos.SonosTrack;

/**
 * Adapter for a Sonos playlist or browse list that also serves fast-scroll sections built from the
 * first character of each title, which assumes the list is already sorted by title.
 */
public class SonosPlaylistAdapter extends BaseAdapter implements SectionIndexer {

    private String currentTrackType;

    private boolean editMode = false;

    private boolean isPlaying;

    private int[] mSectionIndices;

    private Character[] mSectionLetters;

    private SectionIndexer sectionIndexer;

    protected android.os.Handler refreshHandler = new Handler();

    public static String TRACKTYPE_RADIO = "RADIO";

    public static String TRACKTYPE_INLINE = "LINEIN";

    private ArrayList<SonosTrack> tracks = new ArrayList<SonosTrack>();

    private Map<String,Bitmap> tracksCover = new HashMap<String, Bitmap>();

    private int currentTrackNumber = 0;

    private LayoutInflater layoutInflater;

    /**
     * Posts to the main looper because notifyDataSetChanged must run on the UI thread, whichever
     * thread refreshHandler runs this on.
     */
    private Runnable updateRefreshLock = new Runnable() {
        public void run() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SonosPlaylistAdapter.this.notifyDataSetChanged();
                }
            });
        }
    };

    public SonosPlaylistAdapter(Context context) {
        // Cache the LayoutInflater to avoid asking for a new one each time.
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    static class ViewHolderSiteItem {

        public ImageView ivArrow;

        public ImageView ivRemove;

        public ImageView ivThumb;

        public View rlContainer;

        public TextView tvTitle;

        public TextView tvSubTitle;

    }

    /**
     * The caller's list is kept as is, so later changes to it by the caller show through this
     * adapter. Sections are rebuilt before notifying so the fast scroller matches the new data.
     */
    public void setList(ArrayList<SonosTrack> tracks) {
        this.tracks = tracks;
        refreshSections();
        notifyDataSetChanged();
    }

    public void clearCover() {
        this.tracksCover.clear();
    }

    public void setCurrentTrackNumber(int currentTrackNumber) {
        if (this.currentTrackNumber == currentTrackNumber) {
            return;
        }
        this.currentTrackNumber = currentTrackNumber;
        notifyDataSetChanged();
    }

    public void setCurrentTrackType(String currentTrackType) {
        // Strings are compared here by reference, not with equals.
        if (this.currentTrackType == currentTrackType) {
            return;
        }
        this.currentTrackType = currentTrackType;
        notifyDataSetChanged();
    }

    public void setIsPlaying(boolean isPlaying) {
        if (this.isPlaying == isPlaying) {
            return;
        }
        this.isPlaying = isPlaying;
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
            notifyDataSetChanged();
        }
    }

    /**
     * Neither insert nor remove notifies the list or rebuilds the sections; the caller must call
     * notifyDataSetChanged, and refreshSections if the order of titles changed.
     */
    public void insert(SonosTrack trackInfo, int position) {
        if (tracks != null) {
            synchronized (tracks) {
                tracks.add(position, trackInfo);
            }
        }
    }

    /**
     * Only position selects the item to remove; trackInfo is not read.
     */
    public void remove(SonosTrack trackInfo, int position) {
        if (tracks != null) {
            synchronized (tracks) {
                tracks.remove(position);
            }
        }
    }

    public int getCount() {
        return tracks.size();
    }

    public SonosTrack getItem(int i) {
        return tracks.get(i);
    }

    /**
     * The id is the position, so ids shift after an insert or remove.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolderSiteItem holder;
        if (convertView == null) {
            // Create a new view into the list.
            convertView = layoutInflater.inflate(R.layout.item_sonos_playlist, null);

            // Set up the ViewHolder.
            holder = new ViewHolderSiteItem();
            holder.rlContainer = convertView.findViewById(R.id.rlContainer);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.tvSubTitle = (TextView) convertView.findViewById(R.id.tvSubTitle);
            holder.ivThumb = (ImageView) convertView.findViewById(R.id.ivThumb);
            holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
            holder.ivRemove = (ImageView) convertView.findViewById(R.id.ivRemove);

            // Store the holder with the view.
            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView and the ImageView.
            holder = (ViewHolderSiteItem) convertView.getTag();
        }

        SonosTrack track = getItem(position);
        String trackId = track.getId();

        if (editMode) {
            holder.ivArrow.setVisibility(View.VISIBLE);
            holder.ivRemove.setVisibility(View.VISIBLE);
            // The highlight compares a 1-based track number with a 0-based position, so track 1 is
            // row 0. Radio and line-in never highlight a row, and the default of 0 matches no row.
            if (!TRACKTYPE_RADIO.equals(currentTrackType) && !TRACKTYPE_INLINE.equals(currentTrackType) && ((currentTrackNumber - 1) == position)) {
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
            } else {
                holder.rlContainer.setBackgroundResource(R.color.transparent);
            }
        } else {
            holder.ivRemove.setVisibility(View.GONE);
            // Only the current queued track shows the playing icon; every branch sets the arrow's
            // image, padding and visibility because recycled rows keep whatever the previous row
            // left.
            if (!TRACKTYPE_RADIO.equals(currentTrackType) && !TRACKTYPE_INLINE.equals(currentTrackType) && ((currentTrackNumber - 1) == position)) {
                holder.rlContainer.setBackgroundResource(R.color.belritix_white_10);
                if (isPlaying) {
                    holder.ivArrow.setImageResource(R.drawable.sonos_is_playing);
                    int padding = DimensionHelper.convertOneDpToPixel(14, layoutInflater.getContext());
                    holder.ivArrow.setPadding(padding, padding, padding, padding);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.GONE);
                }
            } else {
                holder.rlContainer.setBackgroundResource(R.color.transparent);
                // The arrow marks a library entry that can be opened. The length check guards the
                // two-character substring, and the "All" entry and entries numbered -1 get no
                // arrow.
                if (trackId != null && trackId.length() >= 2 && trackId.substring(0, 2).equals(SonosTrack.SONOS_EXPLORE_PREFIX_LIBRARY) && track.getNumber() != null && track.getNumber() != -1 && track.getTitle() != null && !track.getTitle().equals("{CLSID-LBL-ALL}")) {
                    holder.ivArrow.setImageResource(R.drawable.item_arrow);
                    int padding = DimensionHelper.convertOneDpToPixel(16, layoutInflater.getContext());
                    holder.ivArrow.setPadding(padding, padding, padding, padding);
                    holder.ivArrow.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.GONE);
                }
            }
        }

        // Titles in {CLSID-LBL-...} form are replaced with localized labels; any other title is
        // shown as it is.
        if (track.getTitle() != null) {
            if (track.getTitle().equals("{CLSID-LBL-MUSIC-ARTISTS}")) {
                holder.tvTitle.setText(R.string.sonos_artists);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-ALBUMS}")) {
                holder.tvTitle.setText(R.string.sonos_albums);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-GENRES}")) {
                holder.tvTitle.setText(R.string.sonos_genres);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-COMPOSERS}")) {
                holder.tvTitle.setText(R.string.sonos_composers);
            } else if (track.getTitle().equals("{CLSID-LBL-MUSIC-TRACKS}")) {
                holder.tvTitle.setText(R.string.sonos_tracks);
            } else if (track.getTitle().equals("{CLSID-LBL-ALL}")) {
                holder.tvTitle.setText(R.string.sonos_all);
            } else {
                holder.tvTitle.setText(track.getTitle());
            }
        } else {
            holder.tvTitle.setText(track.getTitle());
        }
        // TextUtils.isEmpty treats null and "" alike. Artist and album are joined with " - " only
        // when both are present.
        if (TextUtils.isEmpty(track.getArtist()) && TextUtils.isEmpty(track.getAlbum())) {
            holder.tvSubTitle.setVisibility(View.GONE);
        } else {
            holder.tvSubTitle.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(track.getArtist()) && !TextUtils.isEmpty(track.getAlbum())) {
                holder.tvSubTitle.setText(track.getArtist() + " - " + track.getAlbum());
            } else if (!TextUtils.isEmpty(track.getArtist())) {
                holder.tvSubTitle.setText(track.getArtist());
            } else {
                holder.tvSubTitle.setText(track.getAlbum());
            }
        }

        String cover = track.getCover();
        // A cached entry holding null shows the default cover instead of loading again. Uncached
        // covers go through Glide only when they look like a URL.
        if (tracksCover.containsKey(cover)) {
            if (tracksCover.get(cover) != null) {
                holder.ivThumb.setImageBitmap(tracksCover.get(cover));
            } else {
                holder.ivThumb.setImageResource(R.drawable.sonos_cover);
            }
        } else {
            if (!TextUtils.isEmpty(cover) && cover.contains("http")) {
                Glide.with(layoutInflater.getContext())
                        .load(cover)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .placeholder(R.drawable.sonos_cover).into(holder.ivThumb);
            } else if (track.getId() != null) {
                // Browse category ids without a cover get a matching icon; anything else gets the
                // default cover.
                if (track.getId().equals("A:ALBUMARTIST")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_albumartist);
                } else if (track.getId().equals("A:ALBUM")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_album);
                } else if (track.getId().equals("A:GENRE")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_genre);
                } else if (track.getId().equals("A:COMPOSER")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_composer);
                } else if (track.getId().equals("A:TRACKS")) {
                    holder.ivThumb.setImageResource(R.drawable.sonos_track);
                } else {
                    holder.ivThumb.setImageResource(R.drawable.sonos_cover);
                }
            } else {
                holder.ivThumb.setImageResource(R.drawable.sonos_cover);
            }
        }
        return convertView;
    }

    /**
     * Pending refreshes are dropped before a new one is queued, so a burst of calls within 300 ms
     * ends in a single refresh.
     */
    protected void notifyDataSetChangedLater() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(updateRefreshLock);
        }
        refreshHandler.postDelayed(updateRefreshLock, 300);
    }

    /**
     * Obtenir les index de sections (index de la premiere occurence dans track)
     *
     * @return tableau contenant l'index de la premiere occurence de chaque section
     */
    private int[] getSectionIndices() {
        // Requires a non-empty list with non-empty titles, since it reads the first character of
        // item 0. For example, titles "Abba", "Air", "Beck" give [0, 2].
        int[] sections;
        ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
        char lastFirstChar = tracks.get(0).getTitle().charAt(0);
        sectionIndices.add(0);
        // On cherche parmi toutes les occurences de toutes les lettres
        for (int i = 1; i < tracks.size(); i++) {
            if (tracks.get(i).getTitle().charAt(0) != lastFirstChar) {
                lastFirstChar = tracks.get(i).getTitle().charAt(0);
                sectionIndices.add(i);
            }
        }
        // Convertir une ARR. LIST en tableau
        sections = new int[sectionIndices.size()];
        for (int i = 0; i < sectionIndices.size(); i++) {
            sections[i] = sectionIndices.get(i);
        }
        return sections;
    }

    /**
     * Obtenir les lettres pour chaque section de l'alphabet (dans l'ordre)
     *
     * @return the list item letters
     */
    private Character[] getSectionLetters() {
        // mSectionIndices must be filled before this runs; each letter is the first character of
        // the title at that start index.
        Character[] letters = new Character[mSectionIndices.length];
        for (int i = 0; i < mSectionIndices.length; i++) {
            letters[i] = tracks.get(mSectionIndices[i]).getTitle().charAt(0);
        }
        return letters;
    }

    public int getPositionForSection(int section) {
        return this.getSectionIndexer().getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return this.getSectionIndexer().getSectionForPosition(position);
    }

    public Object[] getSections() {
        return this.getSectionIndexer().getSections();
    }

    /**
     * Obtenez l’indexeur de section pour ces pistes. Si l’indexeur n’existe pas dans le cache, il est créé. Cette méthode suppose que les pistes sont déjà triées par titre.
     *
     * @return the section indexer
     */
    private SectionIndexer getSectionIndexer() {
        // Built lazily and cached until refreshSections clears it, so a changed list keeps the old
        // sections until then.
        if (sectionIndexer == null) {
            sectionIndexer = createSectionIndexer(this.tracks);
        }

        return sectionIndexer;
    }

    /**
     * Obtenez un indexeur de section qui partitionne une liste par la premiere lettre du titre dans des seaux avec des lettres capitales, des chiffres ou # pour le reste.
     *
     * @param fileTracks list of tracks to create the indexer with
     * @return the section indexer
     */
    private SectionIndexer createSectionIndexer(ArrayList<SonosTrack> fileTracks) {
        return createSectionIndexer(fileTracks, new Function<SonosTrack, String>() {
            @Override
            public String apply(SonosTrack input) {
                // A null or empty title goes to "#". Upper-casing after
                // normalizing lets the pattern test only capitals and digits; anything else goes
                // to "#".
                if (TextUtils.isEmpty(input.getTitle())) {
                    return "#";
                }
                String name = StringHelper.normalize(input.getTitle().substring(0, 1)).toUpperCase();
                return !name.matches("[A-Z0-9]") ? "#" : name;
            }
        });
    }

    /**
     * Obtenir l'indexeur de section qui partitionne une liste dans les compartiments selon la fonction donnee.
     * Par exemple, en utilisant la fonction par defaut les pistes
     * Track1 (N...)
     * Track2 (O...)
     * Track3 (O...)
     * Track4 (P...)
     * <p/>
     * Les seaux seraient
     * N: Track1
     * O: Track2, Track3
     * P: Track4
     *
     * @param fileTracks list of tracks
     * @param function   to pass a name to partition the tracks
     * @return the section indexer
     */
    private SectionIndexer createSectionIndexer(ArrayList<SonosTrack> fileTracks, final Function<SonosTrack, String> function) {

        // Déclarer une liste prise en charge des indices
        List<String> sectionNames = new ArrayList<String>();
        final List<Integer> sectionsToPositions = new ArrayList<Integer>();
        final List<Integer> positionsToSections = new ArrayList<Integer>();

        // Parcourir la liste des pistes et mapper chaque piste pour une section et une position
        for (int i = 0; i < fileTracks.size(); i++) {
            String bucket = function.apply(fileTracks.get(i));
            // Ajouter tout nouveau bucket
            if (sectionNames.isEmpty() || !sectionNames.get(sectionNames.size() - 1).equals(bucket)) {
                sectionNames.add(bucket);
                sectionsToPositions.add(i);
            }

            // Ajoute une entree pour chaque position donnant l'indice de son seau
            positionsToSections.add(sectionNames.size() - 1);
        }

        final String[] sectionsArray = sectionNames.toArray(new String[sectionNames.size()]);

        // Construisez une reponse de SectionIndexer
        return new SectionIndexer() {
            @Override
            public Object[] getSections() {
                return sectionsArray;
            }

            @Override
            public int getSectionForPosition(int i) {
                // A position outside the list throws from List.get rather than being clamped, and
                // the same holds for a section index in getPositionForSection.
                return positionsToSections.get(i);
            }

            @Override
            public int getPositionForSection(int i) {
                return sectionsToPositions.get(i);
            }
        };
    }

    /**
     * Pour reconstruire l'indexeur de section
     */
    public void refreshSections() {
        // Clearing the cache before the call forces a rebuild from the current tracks.
        this.sectionIndexer = null;
        getSectionIndexer();
    }

    /**
     * Une fonction qui prend une entree et retourne une seule sortie
     *
     * @param <E> input
     * @param <T> output
     */
    public interface Function<E, T> {
        public T apply(E input);
    }

}
