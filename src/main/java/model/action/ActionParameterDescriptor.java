/*
 * Describes one action parameter: name, label, component, value type, default, numeric bounds,
 * current value and a dynamic flag. It can travel through Java serialization or an Android Parcel.
 * The parcel form writes the fields in a fixed order, stores the type as its string form and the
 * flag as an int, and the parcel constructor reads them back in the same order.
 */
package model.action;

import android.os.Parcel;
import android.os.Parcelable;

import helpers.EnumHelper;

import java.io.Serializable;

import model.state.GetterTypeEnum;

public class ActionParameterDescriptor implements Serializable, Parcelable {

	/* Constants - Static */
	private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ActionParameterDescriptor> CREATOR
            = new Parcelable.Creator<ActionParameterDescriptor>() {
        @Override
        public ActionParameterDescriptor createFromParcel(Parcel source) {
            return new ActionParameterDescriptor(source);
        }

        @Override
        public ActionParameterDescriptor[] newArray(int size) {
            return new ActionParameterDescriptor[size];
        }
    };

	/* Fields */
	public String name;
	public String label;
	public String component;
	public GetterTypeEnum type;
	public String default_;
	/**
	 * NaN marks a bound as unset; NaN never compares equal, so check it with Float.isNaN.
	 */
	public float min = Float.NaN;
	public float max = Float.NaN;
	public String value;
	public boolean isDynamic;
	
	/* Constructors */
	public ActionParameterDescriptor() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them; changing one side alone
	 * would shift every later field.
	 */
	protected ActionParameterDescriptor(Parcel in) {
		this.name = in.readString();
		this.label = in.readString();
		this.component = in.readString();
		// The type travels as its string form and is mapped back through EnumHelper; a null type
		// is written as a null string.
		this.type = EnumHelper.getEnumFromString(GetterTypeEnum.class, in.readString());
		this.default_ = in.readString();
		this.min = in.readFloat();
		this.max = in.readFloat();
		this.value = in.readString();
		// The boolean travels as an int: 1 means true and any other value false.
		this.isDynamic = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.label);
		dest.writeString(this.component);
		// Writing null for a missing type keeps the field count fixed, so the reader stays
		// aligned.
		dest.writeString(this.type != null ? this.type.toString() : null);
		dest.writeString(this.default_);
		dest.writeFloat(this.min);
		dest.writeFloat(this.max);
		dest.writeString(this.value);
		dest.writeInt(this.isDynamic ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
