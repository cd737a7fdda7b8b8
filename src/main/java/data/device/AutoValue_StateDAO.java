/*
 * Immutable value holding one state row. The constructor sets six fields once, and accessors read
 * them back. equals, hashCode and toString work field by field, so two instances with equal fields
 * behave as the same key.
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_StateDAO extends StateDAO {
  private final long _id;

  private final String state_clsid;

  private final String type;

  private final String value;

  private final String unit;

  private final long device_id;

  AutoValue_StateDAO(
      long _id,
      String state_clsid,
      @Nullable String type,
      @Nullable String value,
      @Nullable String unit,
      long device_id) {
    this._id = _id;
    // state_clsid is the one reference field that must be present. equals and hashCode call it
    // without a null check, so rejecting null here keeps them from failing later.
    if (state_clsid == null) {
      throw new NullPointerException("Null state_clsid");
    }
    this.state_clsid = state_clsid;
    this.type = type;
    this.value = value;
    this.unit = unit;
    this.device_id = device_id;
  }

  @Override
  public long _id() {
    return _id;
  }

  @NonNull
  @Override
  public String state_clsid() {
    return state_clsid;
  }

  @Nullable
  @Override
  public String type() {
    return type;
  }

  @Nullable
  @Override
  public String value() {
    return value;
  }

  @Nullable
  @Override
  public String unit() {
    return unit;
  }

  @Override
  public long device_id() {
    return device_id;
  }

  @Override
  public String toString() {
    return "StateDAO{"
        + "_id=" + _id
        + ", state_clsid=" + state_clsid
        + ", type=" + type
        + ", value=" + value
        + ", unit=" + unit
        + ", device_id=" + device_id
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any StateDAO is accepted and read through its accessors, so an instance of another subclass
    // with the same six values compares equal. type, value and unit count as equal when both sides
    // are null.
    if (o instanceof StateDAO) {
      StateDAO that = (StateDAO) o;
      return ((this._id == that._id())
           && (this.state_clsid.equals(that.state_clsid()))
           && (this.type == null ? that.type() == null : this.type.equals(that.type()))
           && (this.value == null ? that.value() == null : this.value.equals(that.value()))
           && (this.unit == null ? that.unit() == null : this.unit.equals(that.unit()))
           && (this.device_id == that.device_id()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // The long is folded into the int by xoring its high half onto its low half. For _id 5 the
    // first steps give 1 * 1000003 = 1000003, then 1000003 ^ 5 = 1000006.
    h ^= (_id >>> 32) ^ _id;
    h *= 1000003;
    h ^= state_clsid.hashCode();
    h *= 1000003;
    h ^= (type == null) ? 0 : type.hashCode();
    h *= 1000003;
    h ^= (value == null) ? 0 : value.hashCode();
    h *= 1000003;
    h ^= (unit == null) ? 0 : unit.hashCode();
    h *= 1000003;
    h ^= (device_id >>> 32) ^ device_id;
    return h;
  }

}
