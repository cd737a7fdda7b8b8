/*
 * Immutable value object for one favorite: its own id, a second long id access_uid, a required
 * target key and type, and an optional position. equals and hashCode cover all five fields, and
 * position is the only field allowed to be null.
 */
package data.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_FavoriteDAO extends FavoriteDAO {
  private final long _id;
  private final long access_uid;
  private final String target_key;
  private final String target_type;
  private final Long position;

  AutoValue_FavoriteDAO(
      long _id,
      long access_uid,
      String target_key,
      String target_type,
      @Nullable Long position) {
    this._id = _id;
    this.access_uid = access_uid;
    // target_key and target_type are required. A null for either throws here, which lets equals
    // and hashCode call their methods without null tests.
    if (target_key == null) {
      throw new NullPointerException("Null target_key");
    }
    this.target_key = target_key;
    if (target_type == null) {
      throw new NullPointerException("Null target_type");
    }
    this.target_type = target_type;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Override
  public long access_uid() {
    return access_uid;
  }

  @NonNull
  @Override
  public String target_key() {
    return target_key;
  }

  @NonNull
  @Override
  public String target_type() {
    return target_type;
  }

  @Nullable
  @Override
  public Long position() {
    return position;
  }

  @Override
  public String toString() {
    return "FavoriteDAO{"
        + "_id=" + _id + ", "
        + "access_uid=" + access_uid + ", "
        + "target_key=" + target_key + ", "
        + "target_type=" + target_type + ", "
        + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof FavoriteDAO) {
      FavoriteDAO that = (FavoriteDAO) o;
      // Any FavoriteDAO can match. Because access_uid is compared too, the same target stored
      // under two access_uid values gives two unequal favorites.
      return ((this._id == that._id()))
           && ((this.access_uid == that.access_uid()))
           && ((this.target_key.equals(that.target_key())))
           && ((this.target_type.equals(that.target_type())))
           && ((this.position == null) ? (that.position() == null) : this.position.equals(that.position()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= (int) ((_id >>> 32) ^ _id);
    h *= 1000003;
    // access_uid is folded like _id: its high and low 32-bit halves are XOR-ed, so a value of 7
    // contributes 7.
    h ^= (int) ((access_uid >>> 32) ^ access_uid);
    h *= 1000003;
    h ^= target_key.hashCode();
    h *= 1000003;
    h ^= target_type.hashCode();
    h *= 1000003;
    h ^= (position == null) ? 0 : position.hashCode();
    return h;
  }
}
