/*
 * Concrete immutable ActionDAO whose five final fields are set once in the constructor, with
 * equals, hashCode and toString covering all of them. Only action_clsid must be non-null;
 * prop_clsid and label may be null and are compared and hashed null-safely.
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_ActionDAO extends ActionDAO {
    private final long _id;
    private final String prop_clsid;
    private final String action_clsid;
    private final String label;
    private final long device_id;

    AutoValue_ActionDAO(long _id, @Nullable String prop_clsid, String action_clsid, @Nullable String label, long device_id) {
        this._id = _id;
        this.prop_clsid = prop_clsid;
        // A null action_clsid aborts construction here, which lets equals and hashCode call its
        // methods without a null check.
        if (action_clsid == null) {
            throw new NullPointerException("Null action_clsid");
        }
        this.action_clsid = action_clsid;
        this.label = label;
        this.device_id = device_id;
    }

    @Override
    public long _id() {
        return _id;
    }

    @Override
    @Nullable
    public String prop_clsid() {
        return prop_clsid;
    }

    @Override
    @NonNull
    public String action_clsid() {
        return action_clsid;
    }

    @Override
    @Nullable
    public String label() {
        return label;
    }

    @Override
    public long device_id() {
        return device_id;
    }

    @Override
    public String toString() {
        return "ActionDAO{"
                + "_id=" + _id() + ", "
                + "prop_clsid=" + prop_clsid() + ", "
                + "action_clsid=" + action_clsid() + ", "
                + "label=" + label() + ", "
                + "device_id=" + device_id()
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ActionDAO is accepted, not just this class, and its values are read through
        // accessors. Two implementations holding the same five values therefore compare equal.
        if (o instanceof ActionDAO) {
            ActionDAO that = (ActionDAO) o;
            return (this._id == that._id())
                    && ((this.prop_clsid == null) ? (that.prop_clsid() == null) : this.prop_clsid.equals(that.prop_clsid()))
                    && (this.action_clsid.equals(that.action_clsid()))
                    && ((this.label == null) ? (that.label() == null) : this.label.equals(that.label()))
                    && (this.device_id == that.device_id());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Each step multiplies by 1000003 and then XORs in the next field; a long is folded as its
        // high bits XOR its low bits and narrowed to int. For _id 5, h goes from 1 to 1000003,
        // then 1000003 ^ 5 = 1000006.
        h ^= (_id >>> 32) ^ _id;
        h *= 1000003;
        h ^= (prop_clsid == null) ? 0 : prop_clsid.hashCode();
        h *= 1000003;
        h ^= action_clsid.hashCode();
        h *= 1000003;
        h ^= (label == null) ? 0 : label.hashCode();
        h *= 1000003;
        h ^= (device_id >>> 32) ^ device_id;
        return h;
    }
}
