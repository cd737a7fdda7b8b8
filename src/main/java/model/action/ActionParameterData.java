/*
 * Name/value pair for one action parameter. It can travel through Java serialization or an Android
 * Parcel, and the parcel constructor reads name then value, the same order writeToParcel writes
 * them.
 */
package model.action;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ActionParameterData implements Serializable, Parcelable {

	/* Constants - Static */
	private static final long serialVersionUID = 1L;

	/**
	 * Android looks up this static field by name to rebuild instances and arrays from a parcel.
	 */
	public static final Parcelable.Creator<ActionParameterData> CREATOR
            = new Parcelable.Creator<ActionParameterData>() {
        @Override
        public ActionParameterData createFromParcel(Parcel source) {
            return new ActionParameterData(source);
        }

        @Override
        public ActionParameterData[] newArray(int size) {
            return new ActionParameterData[size];
        }
    };

	/* Fields */
	public String name;
	public String value;
	
	/* Constructors */
	public ActionParameterData() {
	}

    /**
     * The read order must match writeToParcel, or name and value would swap.
     */
    protected ActionParameterData(Parcel p) {
        this.name = p.readString();
        this.value = p.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
