/*
 * Lists the three kinds of item a search can be narrowed to: artist, album or track.
 */
package model.audiovideo.sonos;

public enum SearchFilterType {
	ARTIST,
	ALBUM,
	TRACK
}
