/*
 * Describes one browsable media entry: its identity, display data, flags for playing, browsing,
 * searching and favourites, and the add modes it accepts. Setting the raw type text also parses it
 * into MediaTypeEnum. Add modes arrive as strings through addAuthorizedAddType, which builds a
 * list without duplicates. isAuthorizedAddType treats a list that was never created as allowing
 * every mode. dataEquals compares content only, so two entries can match even when their number,
 * queue id, searchable flag or add modes differ.
 */
package model.audiovideo.multiroom;

import helpers.EnumHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaDescriptor implements IBrowsable, Serializable {

	private static final long serialVersionUID = -9163761947522989581L;
	
	private String id;
	private long number;
	private String name;
	private MediaTypeEnum type;
	private String type_cdata;
	private String imageUrl;
	private boolean playable;
	private boolean browsable;
	private boolean searchable;
	private int queueId;
	private String album;
	private String artist;
	private boolean addableToFavorites;
	private boolean deletableFromFavorites;
	/**
	 * Null means no restriction; the list is created only when the first valid mode is added.
	 */
	private List<AddTypeEnum> authorizedAddTypes; 

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public long getNumber() {
		return number;
	}
	
	public void setNumber(long number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MediaTypeEnum getType() {
		return type;
	}

	public String getType_cdata() {
		return type_cdata;
	}

	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		this.type = EnumHelper.getEnumFromString(MediaTypeEnum.class, type_cdata);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public boolean isPlayable() {
		return playable;
	}

	public void setPlayable(boolean playable) {
		this.playable = playable;
	}

	public boolean isBrowsable() {
		return browsable;
	}

	public void setBrowsable(boolean browsable) {
		this.browsable = browsable;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public void setSearchable(boolean searchable) {
		this.searchable = searchable;
	}

	@Override
	public long getQueueId() {
		return queueId;
	}

	/**
	 * Stored as an int and widened to long by getQueueId.
	 */
	public void setQueueId(int queueId) {
		this.queueId = queueId;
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

	public boolean isAddableToFavorites() {
		return addableToFavorites;
	}

	public void setAddableToFavorites(boolean addableToFavorites) {
		this.addableToFavorites = addableToFavorites;
	}

	public boolean isDeletableFromFavorites() {
		return deletableFromFavorites;
	}

	public void setDeletableFromFavorites(boolean deletableFromFavorites) {
		this.deletableFromFavorites = deletableFromFavorites;
	}

	public List<AddTypeEnum> getAuthorizedAddTypes() {
		return authorizedAddTypes;
	}

	public void setAuthorizedAddTypes(List<AddTypeEnum> authorizedAddTypes) {
		this.authorizedAddTypes = authorizedAddTypes;
	}

	/**
	 * A string that resolves to null is dropped. If only such strings are given, the list is never
	 * created and every mode stays allowed.
	 */
	public void addAuthorizedAddType(String val) {
		AddTypeEnum e = EnumHelper.getEnumFromString(AddTypeEnum.class, val);
		if( e != null ){
			if( authorizedAddTypes == null ){
				authorizedAddTypes = new ArrayList<AddTypeEnum>();
			}
			// Skips a mode that is already present, so adding PLAY_NOW twice keeps one entry.
			if( !authorizedAddTypes.contains(e) ){		
				authorizedAddTypes.add(e);
			}
		}
	}
	
	/**
	 * A null list accepts every mode, but an empty list set through setAuthorizedAddTypes accepts
	 * none.
	 */
	public boolean isAuthorizedAddType(AddTypeEnum e){
		return authorizedAddTypes == null || authorizedAddTypes.contains(e);
	}

	/**
	 * Compares id, name, raw and parsed type, image URL, the playable and browsable flags, album,
	 * artist and both favourite flags; two nulls count as equal. Number, queueId, searchable and
	 * the add modes are ignored. Any object that is not a MediaDescriptor, such as a
	 * MusicSourceDescriptor, gives false.
	 */
	public boolean dataEquals(IBrowsable b) {
		if (b == null || !(b instanceof MediaDescriptor)) {
			return false;
		} else {
			MediaDescriptor m = (MediaDescriptor) b;

			if (this.id == null && m.id != null) {
				return false;
			} else if (this.id != null && !this.id.equals(m.id)) {
				return false;
			}

			if (this.name == null && m.name != null) {
				return false;
			} else if (this.name != null && !this.name.equals(m.name)) {
				return false;
			}

			if (this.type_cdata == null && m.type_cdata != null) {
				return false;
			} else if (this.type_cdata != null && !this.type_cdata.equals(m.type_cdata)) {
				return false;
			}

			else if (this.type != m.type) {
				return false;
			}
			
			if (this.imageUrl == null && m.imageUrl != null) {
				return false;
			} else if (this.imageUrl != null && !this.imageUrl.equals(m.imageUrl)) {
				return false;
			}

			else if (this.playable != m.playable) {
				return false;
			}

			else if (this.browsable != m.browsable) {
				return false;
			}

			if (this.album == null && m.album != null) {
				return false;
			} else if (this.album != null && !this.album.equals(m.album)) {
				return false;
			}
			
			if (this.artist == null && m.artist != null) {
				return false;
			} else if (this.artist != null && !this.artist.equals(m.artist)) {
				return false;
			}
			
			else if (this.addableToFavorites != m.addableToFavorites) {
				return false;
			}
			
			else if (this.deletableFromFavorites != m.deletableFromFavorites) {
				return false;
			}
		}
		
		return true;
	}
}
