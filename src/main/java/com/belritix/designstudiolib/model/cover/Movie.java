/*
 * Holds one movie's metadata and can be sent through an Android Parcel. Most fields are plain
 * get/set properties, but the release date and the vote average are set from strings and parsed on
 * the way in. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. CREATOR is the entry point Android uses to rebuild an instance from a Parcel.
 */
package com.belritix.designstudiolib.model.cover;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Movie implements Parcelable {

    private int id;
    /**
     * Both lists start empty, so getActors and getDirectors return a non-null list unless a setter
     * is given null; the Parcel constructor also builds fresh lists.
     */
    private ArrayList<Name_Id> actors = new ArrayList<>();
    private String affiches;
    private Name_Id countries;
    private ArrayList<Name_Id> directors = new ArrayList<>();
    private String fanarts;
    private Name_Id genres;
    private String languageID;
    private boolean known;
    private int ldgenre_id;
    private String movieKey;
    private String originalTitle;
    private String overview;
    private String path;
    private String pathKey;
    private Date releaseDate;
    private int runtime;
    private String selectedCover;
    private String selectedFanart;
    private Name_Id studios;
    private String tagline;
    private String title;
    private float voteAverage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<Name_Id> getActors() {
        return actors;
    }

    public void setActors(ArrayList<Name_Id> actors) {
        this.actors = actors;
    }

    public String getAffiches() {
        return affiches;
    }

    public void setAffiches(String affiches) {
        this.affiches = affiches;
    }

    public Name_Id getCountries() {
        return countries;
    }

    public void setCountries(Name_Id countries) {
        this.countries = countries;
    }

    public ArrayList<Name_Id> getDirectors() {
        return directors;
    }

    public void setDirectors(ArrayList<Name_Id> directors) {
        this.directors = directors;
    }

    public String getFanarts() {
        return fanarts;
    }

    public void setFanarts(String fanarts) {
        this.fanarts = fanarts;
    }

    public Name_Id getGenres() {
        return genres;
    }

    public void setGenres(Name_Id genres) {
        this.genres = genres;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public boolean isKnown() {
        return known;
    }

    public void setKnown(boolean known) {
        this.known = known;
    }

    public int getLdgenre_id() {
        return ldgenre_id;
    }

    public void setLdgenre_id(int ldgenre_id) {
        this.ldgenre_id = ldgenre_id;
    }

    public String getMovieKey() {
        return movieKey;
    }

    public void setMovieKey(String movieKey) {
        this.movieKey = movieKey;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathKey() {
        return pathKey;
    }

    public void setPathKey(String pathKey) {
        this.pathKey = pathKey;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    /**
     * A string of exactly four characters is read as a year only, so "1999" becomes 1 January 1999
     * at midnight in the default time zone. Any other non-null string is read as yyyy-MM-dd, and
     * parsing may stop before the end of the string. A null argument, or text that fails to parse,
     * leaves the previous date in place; a failure only prints the stack trace.
     */
    public void setReleaseDate(String releaseDate) {
        try {
            if (releaseDate != null && releaseDate.length() == 4) {
                this.releaseDate = new SimpleDateFormat("yyyy", Locale.US).parse(releaseDate);
            } else if (releaseDate != null) {
                this.releaseDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(releaseDate);
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
    }

    public int getRuntime() {
        return runtime;
    }

    public void setRuntime(int runtime) {
        this.runtime = runtime;
    }

    public String getSelectedCover() {
        return selectedCover;
    }

    public void setSelectedCover(String selectedCover) {
        this.selectedCover = selectedCover;
    }

    public String getSelectedFanart() {
        return selectedFanart;
    }

    public void setSelectedFanart(String selectedFanart) {
        this.selectedFanart = selectedFanart;
    }

    public Name_Id getStudios() {
        return studios;
    }

    public void setStudios(Name_Id studios) {
        this.studios = studios;
    }

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getVoteAverage() {
        return voteAverage;
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so "7.5" and " 7.5 " both give 7.5f.
     * Non-numeric text throws NumberFormatException and null throws NullPointerException, and in
     * both cases the old value is kept.
     */
    public void setVoteAverage(String voteAverage) {
        this.voteAverage = Float.parseFloat(voteAverage);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is matched by a read in the Parcel constructor, and the reads use no
        // tags. Adding, removing or reordering a field on one side without the other shifts every
        // later value.
        dest.writeInt(this.id);
        dest.writeList(this.actors);
        dest.writeString(this.affiches);
        // writeValue records a type marker with the object and accepts null; readValue in the
        // constructor depends on that marker.
        dest.writeValue(this.countries);
        dest.writeList(this.directors);
        dest.writeString(this.fanarts);
        dest.writeValue(this.genres);
        dest.writeString(this.languageID);
        // The boolean is written as a byte of 1 or 0, and any non-zero byte is read back as true.
        dest.writeByte((byte) (this.known ? 1 : 0));
        dest.writeInt(this.ldgenre_id);
        dest.writeString(this.movieKey);
        dest.writeString(this.originalTitle);
        dest.writeString(this.overview);
        dest.writeString(this.path);
        dest.writeString(this.pathKey);
        // -1 marks a missing date. A Date whose epoch time is exactly -1 ms would therefore come
        // back as null.
        dest.writeLong(this.releaseDate != null ? this.releaseDate.getTime() : -1);
        dest.writeInt(this.runtime);
        dest.writeString(this.selectedCover);
        dest.writeString(this.selectedFanart);
        dest.writeValue(this.studios);
        dest.writeString(this.tagline);
        dest.writeString(this.title);
        dest.writeFloat(this.voteAverage);
    }

    /**
     * Fields other than the two lists keep Java defaults (0, false, null) until a setter runs.
     */
    public Movie() {
    }

    protected Movie(Parcel in) {
        this.id = in.readInt();
        // readList adds items to the list it is given, so a new empty list is created first.
        this.actors = new ArrayList<Name_Id>();
        in.readList(this.actors, null);
        this.affiches = in.readString();
        this.countries = (Name_Id) in.readValue(null);
        this.directors = new ArrayList<Name_Id>();
        in.readList(this.directors, null);
        this.fanarts = in.readString();
        this.genres = (Name_Id) in.readValue(null);
        this.languageID = in.readString();
        this.known = in.readByte() != 0;
        this.ldgenre_id = in.readInt();
        this.movieKey = in.readString();
        this.originalTitle = in.readString();
        this.overview = in.readString();
        this.path = in.readString();
        this.pathKey = in.readString();
        long tmpReleaseDate = in.readLong();
        this.releaseDate = tmpReleaseDate != -1 ? new Date(tmpReleaseDate) : null;
        this.runtime = in.readInt();
        this.selectedCover = in.readString();
        this.selectedFanart = in.readString();
        this.studios = (Name_Id) in.readValue(null);
        this.tagline = in.readString();
        this.title = in.readString();
        this.voteAverage = in.readFloat();
    }

    /**
     * Parcelable classes need this static field; newArray lets Android create typed Movie arrays.
     */
    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel source) {
            return new Movie(source);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
