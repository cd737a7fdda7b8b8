/*
 * Holds the settings of one alarm, tied to a device key, and carries them across Android Parcels.
 * writeToParcel and the Parcel constructor handle the fields in the same fixed order, so a field
 * added or moved in one must be matched in the other. Two alarms are equal when their integer ids
 * match, whatever their other settings. The days list stays null after the String constructor
 * until addDay runs. An alarm rebuilt from a Parcel always has a list, even if it is empty.
 */
package model.audiovideo.sonos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SonosAlarm implements Parcelable {
	/**
	 * Android calls this factory to rebuild alarms, or arrays of them, from a Parcel.
	 */
	public static final Parcelable.Creator<SonosAlarm> CREATOR
		 = new Parcelable.Creator<SonosAlarm>() {
		 public SonosAlarm createFromParcel(Parcel in) {
		     return new SonosAlarm(in);
		 }
		
		 public SonosAlarm[] newArray(int size) {
		     return new SonosAlarm[size];
		 }
	};
	
	/**
	 * Null until addDay creates it or a Parcel is read, so callers of getDays must handle null.
	 */
	private ArrayList<Integer> days;
	private String device_key;
	private String duration;
	private boolean enabled;
	private int id;
	private boolean include_linked_zones;
	private String music_name;
	private String path;
	private String programMetaData;
	private String programURI;
	private boolean random;
	private String roomUUID;
	private String start_time;
	private int volume;
	
	/**
	 * Only the device key is set; the other fields keep Java defaults (null, false, 0) and days
	 * stays null.
	 */
	public SonosAlarm(String deviceKey) {
		this.device_key = deviceKey;
	}
	
	/**
	 * Reads in exactly the order writeToParcel writes. Each boolean is one byte where any nonzero
	 * value means true. A null days list was written as an empty one, so it comes back empty, not
	 * null.
	 */
	public SonosAlarm(Parcel in) {
		days = new ArrayList<Integer>();
		in.readList(days, null);
		this.device_key = in.readString();
		this.duration = in.readString();
		this.enabled = (in.readByte()!=0);
		this.id = in.readInt();
		this.include_linked_zones = (in.readByte()!=0);
		this.music_name = in.readString();
		this.path = in.readString();
		this.programMetaData = in.readString();
		this.programURI = in.readString();
		this.random = (in.readByte()!=0);
		this.roomUUID = in.readString();
		this.start_time = in.readString();
		this.volume = in.readInt();
	}

	public ArrayList<Integer> getDays() {
		// Returns the stored list itself, so changes by the caller alter this alarm; may be null.
		return days;
	}
	public void addDay(int day) {
		// Creates the list on first use, so the first addDay after the String constructor works
		// without a null check.
		if (days == null) {
			days = new ArrayList<Integer>();
		}
		days.add(day);
	}
	public void clearDays() {
		// Empties the existing list in place and does nothing when no list exists yet.
		if (days != null) {
			days.clear();
		}
	}
	
	public String getDeviceKey() {
		return device_key;
	}
	public void setDeviceKey(String deviceKey) {
		this.device_key = deviceKey;
	}
	
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean getIncludeLinkedZones() {
		return include_linked_zones;
	}
	public void setIncludeLinkedZones(boolean includeLinkedZones) {
		this.include_linked_zones = includeLinkedZones;
	}
	
	public String getMusicName() {
		return music_name;
	}
	public void setMusicName(String musicName) {
		this.music_name = musicName;
	}
	
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getProgramMetaData() {
		return programMetaData;
	}
	public void setProgramMetaData(String programMetaData) {
		this.programMetaData = programMetaData;
	}
	
	public String getProgramURI() {
		return programURI;
	}
	public void setProgramURI(String programURI) {
		this.programURI = programURI;
	}
	
	public boolean getRandom() {
		return random;
	}
	public void setRandom(boolean random) {
		this.random = random;
	}
	
	public String getRoomUUID() {
		return roomUUID;
	}
	public void setRoomUUID(String roomUUID) {
		this.roomUUID = roomUUID;
	}
	
	public String getStartTime() {
		return start_time;
	}
	public void setStartTime(String startTime) {
		this.start_time = startTime;
	}
	
	public int getVolume() {
		return volume;
	}
	public void setVolume(int volume) {
		this.volume = volume;
	}
	
	@Override
	public boolean equals(Object o) {
		// Only the id is compared: two alarms with id 3 but different start times count as equal.
		if (o != null && o instanceof SonosAlarm) {
			SonosAlarm sonosAlarm = (SonosAlarm) o;
			return this.id == sonosAlarm.getId();
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		// If the days list is null, we fill it with an empty list to avoid null pointer exceptions on Parcel extraction.
		dest.writeList(days == null ? new ArrayList<Integer>() : days);
		dest.writeString(device_key);
		dest.writeString(duration);
		dest.writeByte((byte) (enabled ? 1 : 0));
		dest.writeInt(id);
		dest.writeByte((byte) (include_linked_zones ? 1 : 0));
		dest.writeString(music_name);
		dest.writeString(path);
		dest.writeString(programMetaData);
		dest.writeString(programURI);
		dest.writeByte((byte) (random ? 1 : 0));
		dest.writeString(roomUUID);
		dest.writeString(start_time);
		dest.writeInt(volume);
	}
}
