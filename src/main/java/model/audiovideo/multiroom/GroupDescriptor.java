/*
 * Mutable holder for one multiroom group: its identity, the coordinator key, its players and the
 * current track with playing and power flags. It only stores what callers set, with no checks or
 * derived values.
 */
package model.audiovideo.multiroom;

import java.util.List;

/**
 * A multiroom audio group: its players, its coordinator and what it plays.
 */
public class GroupDescriptor {
	private String id;
	private String name;
	/**
	 * Kept as given; nothing here checks it against the players list.
	 */
	private String coordinatorKey;
	/**
	 * Stored by reference, so setPlayers keeps the caller's list and getPlayers returns that same
	 * list; edits on either side are shared, and it is null until set.
	 */
	private List<PlayerDescriptor> players;
	private String title;
	private String artist;
	private String album;
	private String coverLink;
	private boolean playing;
	private boolean powered;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCoordinatorKey() {
		return coordinatorKey;
	}

	public void setCoordinatorKey(String coordinatorKey) {
		this.coordinatorKey = coordinatorKey;
	}

	public List<PlayerDescriptor> getPlayers() {
		return players;
	}

	public void setPlayers(List<PlayerDescriptor> players) {
		this.players = players;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getCoverLink() {
		return coverLink;
	}

	public void setCoverLink(String coverLink) {
		this.coverLink = coverLink;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public boolean isPowered() {
		return powered;
	}

}
