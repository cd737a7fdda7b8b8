/*
 * Concrete immutable DeviceDAO carrying eleven final values fixed by the constructor and exposed
 * through accessors. equals, hashCode and toString each cover every field in declaration order, so
 * instances with equal values act as the same key in hash collections. device_key and device_clsid
 * are the only required references; the other references may be null and are handled null-safely.
 */
package data.device;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_DeviceDAO extends DeviceDAO {
    private final long _id;
    private final long account_uid;
    private final String device_key;
    private final String device_clsid;
    private final String room_label;
    private final String category_clsid;
    private final String label;
    private final String picture_key;
    private final String prot_clsid;
    /**
     * The flags are boxed Boolean, so a missing value stays null instead of defaulting to false.
     */
    private final Boolean alarm;
    private final Boolean feedback_enabl;

    AutoValue_DeviceDAO(long _id, long account_uid, String device_key, String device_clsid, @Nullable String room_label, @Nullable String category_clsid, @Nullable String label, @Nullable String picture_key, @Nullable String prot_clsid, @Nullable Boolean alarm, @Nullable Boolean feedback_enabl) {
        this._id = _id;
        this.account_uid = account_uid;
        // A null device_key or device_clsid aborts construction with a NullPointerException naming
        // the field, which is what lets equals and hashCode dereference them directly.
        if (device_key == null) {
            throw new NullPointerException("Null device_key");
        }
        this.device_key = device_key;
        if (device_clsid == null) {
            throw new NullPointerException("Null device_clsid");
        }
        this.device_clsid = device_clsid;
        this.room_label = room_label;
        this.category_clsid = category_clsid;
        this.label = label;
        this.picture_key = picture_key;
        this.prot_clsid = prot_clsid;
        this.alarm = alarm;
        this.feedback_enabl = feedback_enabl;
    }

    @Override
    public long _id() {
        return _id;
    }

    @Override
    public long account_uid() {
        return account_uid;
    }

    @Override
    @NonNull
    public String device_key() {
        return device_key;
    }

    @Override
    @NonNull
    public String device_clsid() {
        return device_clsid;
    }

    @Override
    @Nullable
    public String room_label() {
        return room_label;
    }

    @Override
    @Nullable
    public String category_clsid() {
        return category_clsid;
    }

    @Override
    @Nullable
    public String label() {
        return label;
    }

    @Override
    @Nullable
    public String picture_key() {
        return picture_key;
    }

    @Override
    @Nullable
    public String prot_clsid() {
        return prot_clsid;
    }

    @Override
    @Nullable
    public Boolean alarm() {
        return alarm;
    }

    @Override
    @Nullable
    public Boolean feedback_enabl() {
        return feedback_enabl;
    }

    @Override
    public String toString() {
        // Prints accessor values; null fields appear as the text null.
        return "DeviceDAO{"
                + "_id=" + _id() + ", "
                + "account_uid=" + account_uid() + ", "
                + "device_key=" + device_key() + ", "
                + "device_clsid=" + device_clsid() + ", "
                + "room_label=" + room_label() + ", "
                + "category_clsid=" + category_clsid() + ", "
                + "label=" + label() + ", "
                + "picture_key=" + picture_key() + ", "
                + "prot_clsid=" + prot_clsid() + ", "
                + "alarm=" + alarm() + ", "
                + "feedback_enabl=" + feedback_enabl()
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any DeviceDAO through its accessors, so another implementation with
        // identical values is equal to this one.
        if (o instanceof DeviceDAO) {
            DeviceDAO that = (DeviceDAO) o;
            // Ids compare with ==, and required strings compare with equals. Each nullable field
            // matches only when both sides are null or equals holds, so alarm null on one side and
            // false on the other makes the records unequal.
            return (this._id == that._id())
                    && (this.account_uid == that.account_uid())
                    && (this.device_key.equals(that.device_key()))
                    && (this.device_clsid.equals(that.device_clsid()))
                    && ((this.room_label == null) ? (that.room_label() == null) : this.room_label.equals(that.room_label()))
                    && ((this.category_clsid == null) ? (that.category_clsid() == null) : this.category_clsid.equals(that.category_clsid()))
                    && ((this.label == null) ? (that.label() == null) : this.label.equals(that.label()))
                    && ((this.picture_key == null) ? (that.picture_key() == null) : this.picture_key.equals(that.picture_key()))
                    && ((this.prot_clsid == null) ? (that.prot_clsid() == null) : this.prot_clsid.equals(that.prot_clsid()))
                    && ((this.alarm == null) ? (that.alarm() == null) : this.alarm.equals(that.alarm()))
                    && ((this.feedback_enabl == null) ? (that.feedback_enabl() == null) : this.feedback_enabl.equals(that.feedback_enabl()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field in order, multiplies by 1000003 and then XORs in that
        // field's hash, with null counting as 0. Records equal under equals therefore get equal
        // hashes.
        int h = 1;
        h *= 1000003;
        h ^= (_id >>> 32) ^ _id;
        h *= 1000003;
        // Longs fold as (x >>> 32) ^ x. For account_uid 4294967297 the fold is 1 ^ 4294967297 =
        // 4294967296, and narrowing it to int during the XOR leaves h unchanged.
        h ^= (account_uid >>> 32) ^ account_uid;
        h *= 1000003;
        h ^= device_key.hashCode();
        h *= 1000003;
        h ^= device_clsid.hashCode();
        h *= 1000003;
        h ^= (room_label == null) ? 0 : room_label.hashCode();
        h *= 1000003;
        h ^= (category_clsid == null) ? 0 : category_clsid.hashCode();
        h *= 1000003;
        h ^= (label == null) ? 0 : label.hashCode();
        h *= 1000003;
        h ^= (picture_key == null) ? 0 : picture_key.hashCode();
        h *= 1000003;
        h ^= (prot_clsid == null) ? 0 : prot_clsid.hashCode();
        h *= 1000003;
        // Boolean.hashCode differs for true and false, and a null flag adds 0, so all three states
        // mix in differently.
        h ^= (alarm == null) ? 0 : alarm.hashCode();
        h *= 1000003;
        h ^= (feedback_enabl == null) ? 0 : feedback_enabl.hashCode();
        return h;
    }
}
