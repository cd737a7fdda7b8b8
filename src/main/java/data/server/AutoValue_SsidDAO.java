/*
 * Immutable SSID record: a row id, a required name and an optional priorized_server_uid. The
 * constructor throws NullPointerException for a null name, which is why equals and hashCode call
 * name's methods without null checks while priorized_server_uid is compared null-safely.
 */
package data.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_SsidDAO extends SsidDAO {

  private final long _id;
  private final String name;
  private final Long priorized_server_uid;

  AutoValue_SsidDAO(
      long _id,
      String name,
      @Nullable Long priorized_server_uid) {
    this._id = _id;
    // Failing here keeps the @NonNull promise of name() and prevents a NullPointerException later
    // in equals or hashCode.
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    this.priorized_server_uid = priorized_server_uid;
  }

  @Override
  public long _id() {
    return _id;
  }

  @NonNull
  @Override
  public String name() {
    return name;
  }

  @Nullable
  @Override
  public Long priorized_server_uid() {
    return priorized_server_uid;
  }

  @Override
  public String toString() {
    return "SsidDAO{"
        + "_id=" + _id
        + ", name=" + name
        + ", priorized_server_uid=" + priorized_server_uid
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SsidDAO) {
      SsidDAO that = (SsidDAO) o;
      return (this._id == that._id())
          && (this.name.equals(that.name()))
          && ((this.priorized_server_uid == null) ? (that.priorized_server_uid() == null) : this.priorized_server_uid.equals(that.priorized_server_uid()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((_id >>> 32) ^ _id);
    h$ *= 1000003;
    h$ ^= name.hashCode();
    h$ *= 1000003;
    // A null priorized_server_uid adds 0, consistent with equals treating two nulls as equal.
    h$ ^= (priorized_server_uid == null) ? 0 : priorized_server_uid.hashCode();
    return h$;
  }

}
