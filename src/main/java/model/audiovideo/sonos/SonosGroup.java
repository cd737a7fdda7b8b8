/*
 * Records one speaker group as a coordinator key, a device key and a label, and passes them
 * through Android Parcels. The Parcel constructor and writeToParcel both handle the three strings
 * in the order coordinator key, device key, label. Equality rests on the device key alone.
 */
package model.audiovideo.sonos;

import android.os.Parcel;
import android.os.Parcelable;

public class SonosGroup implements Parcelable {
	private String coordinator_key;
	private String device_key;
	private String sonos_label;
	
	public SonosGroup() {
		// Default Constructor
	}
	
	public SonosGroup(Parcel in) {
		coordinator_key = in.readString();
		device_key = in.readString();
		sonos_label = in.readString();
	}
	
	public String getCoordinatorKey() {
		return coordinator_key;
	}
	public void setCoordinatorKey(String coordinatorKey) {
		this.coordinator_key = coordinatorKey;
	}
	
	public String getDeviceKey() {
		return device_key;
	}
	public void setDeviceKey(String deviceKey) {
		this.device_key = deviceKey;
	}
	
	public String getSonosLabel() {
		return sonos_label;
	}
	public void setSonosLabel(String sonosLabel) {
		this.sonos_label = sonosLabel;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof SonosGroup) {
			SonosGroup sonosGroup = (SonosGroup)o;
			// A null device key makes equals false, even when the object is compared with itself.
			return this.device_key != null && this.device_key.equals(sonosGroup.getDeviceKey());
		} else {
			return false;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	

	public static final Parcelable.Creator<SonosGroup> CREATOR = new Parcelable.Creator<SonosGroup>() {
		public SonosGroup createFromParcel(Parcel in) {
			return new SonosGroup(in);
		}

		public SonosGroup[] newArray(int size) {
			return new SonosGroup[size];
		}
	};
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor, or the fields come back swapped.
		dest.writeString(coordinator_key);
		dest.writeString(device_key);
		dest.writeString(sonos_label);
	}
}
