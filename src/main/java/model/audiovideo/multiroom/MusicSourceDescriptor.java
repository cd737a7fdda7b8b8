/*
 * Describes a music source shown in browse lists: its id, number, name, image, and a type parsed
 * from raw text into SourceTypeEnum when that text is set. A source is browsable unless told
 * otherwise and reports a queue id of 0. dataEquals lets callers compare two sources by content
 * instead of by identity.
 */
package model.audiovideo.multiroom;

import helpers.EnumHelper;

import java.io.Serializable;

public class MusicSourceDescriptor implements IBrowsable, Serializable {

	private static final long serialVersionUID = -9163761947522989581L;
	
	private String id;
	private long number;
	private String name;
	private SourceTypeEnum type;
	private String type_cdata;
	private String imageUrl;
	/**
	 * Defaults to true, so a source that never calls setBrowsable is browsable.
	 */
	private boolean browsable = true;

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
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public SourceTypeEnum getType() {
		return type;
	}

	public String getType_cdata() {
		return type_cdata;
	}

	public void setType_cdata(String type_cdata) {
		this.type_cdata = type_cdata;
		this.type = EnumHelper.getEnumFromString(SourceTypeEnum.class, type_cdata);
	}

	public boolean isBrowsable() {
		return browsable;
	}

	public void setBrowsable(boolean browsable) {
		this.browsable = browsable;
	}

	/**
	 * Compares id, name, raw type, the browsable flag, parsed type and image URL; two nulls count
	 * as equal and the number is ignored. Any object that is not a MusicSourceDescriptor gives
	 * false.
	 */
	@Override
	public boolean dataEquals(IBrowsable b) {
		if (b == null || !(b instanceof MusicSourceDescriptor)) {
			return false;
		} else {
			MusicSourceDescriptor m = (MusicSourceDescriptor) b;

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
			
			else if (this.browsable != m.browsable) {
				return false;
			}

			else if (this.type != m.type) {
				return false;
			}
			
			else if (this.imageUrl == null && m.imageUrl != null) {
				return false;
			} else if (this.imageUrl != null && !this.imageUrl.equals(m.imageUrl)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Always returns 0, because this type has no queue id field.
	 */
	@Override
	public long getQueueId() {
		return 0;
	}
}
