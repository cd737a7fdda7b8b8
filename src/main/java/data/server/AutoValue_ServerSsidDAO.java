/*
 * Immutable link row tying a server to an SSID with a connection type, each reference nullable.
 * equals and hashCode both use _id, server_uid, ssid_uid and connection_type in that order and
 * treat two nulls as equal, so equal values share a hash code.
 */
package data.server;

import android.support.annotation.Nullable;

final class AutoValue_ServerSsidDAO extends ServerSsidDAO {

  private final long _id;
  private final Long server_uid;
  private final Long ssid_uid;
  private final ConnectionType connection_type;

  AutoValue_ServerSsidDAO(
      long _id,
      @Nullable Long server_uid,
      @Nullable Long ssid_uid,
      @Nullable ConnectionType connection_type) {
    this._id = _id;
    this.server_uid = server_uid;
    this.ssid_uid = ssid_uid;
    this.connection_type = connection_type;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Nullable
  @Override
  public Long server_uid() {
    return server_uid;
  }

  @Nullable
  @Override
  public Long ssid_uid() {
    return ssid_uid;
  }

  @Nullable
  @Override
  public ConnectionType connection_type() {
    // May return null, because the constructor accepts a null connection_type unchecked.
    return connection_type;
  }

  @Override
  public String toString() {
    return "ServerSsidDAO{"
        + "_id=" + _id
        + ", server_uid=" + server_uid
        + ", ssid_uid=" + ssid_uid
        + ", connection_type=" + connection_type
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ServerSsidDAO compares by value through its accessors.
    if (o instanceof ServerSsidDAO) {
      ServerSsidDAO that = (ServerSsidDAO) o;
      return (this._id == that._id())
          && ((this.server_uid == null) ? (that.server_uid() == null) : this.server_uid.equals(that.server_uid()))
          && ((this.ssid_uid == null) ? (that.ssid_uid() == null) : this.ssid_uid.equals(that.ssid_uid()))
          && ((this.connection_type == null) ? (that.connection_type() == null) : this.connection_type.equals(that.connection_type()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((_id >>> 32) ^ _id);
    h$ *= 1000003;
    // A null reference adds 0 after the multiply; with _id 0 and every nullable field null, the
    // result is 1 multiplied by 1000003 four times, wrapped to int.
    h$ ^= (server_uid == null) ? 0 : server_uid.hashCode();
    h$ *= 1000003;
    h$ ^= (ssid_uid == null) ? 0 : ssid_uid.hashCode();
    h$ *= 1000003;
    h$ ^= (connection_type == null) ? 0 : connection_type.hashCode();
    return h$;
  }

}
