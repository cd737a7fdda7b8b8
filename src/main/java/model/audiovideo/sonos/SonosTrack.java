/*
 * Plain holder for one playable or browsable music item, with no parcel support. Equality rests on
 * the string id alone. Static prefix strings mark the kind of source an id belongs to.
 */
package model.audiovideo.sonos;

public class SonosTrack {
	private String album;
	private String artist;
	
	/**
	 * Defaults to false until setContainer is called.
	 */
	private boolean container = false;
	
	private String cover;
	private String description;
	
	private String device_key;
	private String id;
	
	/**
	 * Ids starting with the radio prefix "FV:2" also start with the favorite prefix "FV:". A
	 * prefix test must try the radio prefix first to tell the two apart.
	 */
	public static String SONOS_EXPLORE_PREFIX_FAVORITE = "FV:";
	public static String SONOS_EXPLORE_PREFIX_INPUT = "IN:";
	public static String SONOS_EXPLORE_PREFIX_LIBRARY = "A:";
	public static String SONOS_EXPLORE_PREFIX_PLAYSLIST = "SQ:";
	public static String SONOS_EXPLORE_PREFIX_RADIO = "FV:2";
	public static String SONOS_EXPLORE_PREFIX_SEARCH = "SC:";
	public static String SONOS_EXPLORE_PREFIX_TRACK = "S:";
	
	/**
	 * No code in this class assigns it, so it stays 0 unless set from elsewhere.
	 */
	public static int VOLUME_MIN_OFFSET;
	
	private String metadata;
	
	/**
	 * Integer rather than int, so an unset track number stays null.
	 */
	private Integer number;
	private String rincon_uri;
	private String title;
	/**
	 * Nullable like number; unset means null, not 0.
	 */
	private Integer track_type;
	private String type_str;
	
    public SonosTrack() {
    	// Default Constructor
    }

	public String getAlbum() {
		return album;
	}
	public void setAlbum(String album) {
		this.album = album;
	}
	
    public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public boolean getContainer() {
		return container;
	}
	public void setContainer(boolean container) {
		this.container = container;
	}

	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeviceKey() {
		return device_key;
	}
	public void setDeviceKey(String deviceKey) {
		this.device_key = deviceKey;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMetadata() {
		return metadata;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	public Integer getNumber() {
		return number;
	}
	public void setNumber(Integer number) {
		this.number = number;
	}
	
	public String getRinconUri() {
		return rincon_uri;
	}
	public void setRinconUri(String rinconUri) {
		this.rincon_uri = rinconUri;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	public Integer getTrackType() {
		return track_type;
	}
	public void setTrackType(Integer trackType) {
		this.track_type = trackType;
	}
	
	public String getTypeStr() {
		return type_str;
	}
	public void setTypeStr(String typeStr) {
		this.type_str = typeStr;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof SonosTrack) {
			SonosTrack anotherTrack = (SonosTrack)o;
			// A null id makes equals false, even when the track is compared with itself; two
			// tracks with the same id are equal whatever their titles.
			return (this.id != null && this.id.equals(anotherTrack.getId()));
		} else {
			return false;
		}
	}
}
