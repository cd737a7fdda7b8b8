/*
 * Immutable value holding one connection's id, owning access id, state, type and optional error
 * text. The constructor rejects a null state or type, so equals and hashCode dereference them
 * directly and treat only error as nullable; equal values always give equal hash codes.
 */
package data.server;

import android.support.annotation.Nullable;

final class AutoValue_Connection extends Connection {

  private final long id;
  private final long accessId;
  private final ConnectionState state;
  private final ConnectionType type;
  private final String error;

  AutoValue_Connection(
      long id,
      long accessId,
      ConnectionState state,
      ConnectionType type,
      @Nullable String error) {
    this.id = id;
    this.accessId = accessId;
    if (state == null) {
      throw new NullPointerException("Null state");
    }
    this.state = state;
    if (type == null) {
      throw new NullPointerException("Null type");
    }
    this.type = type;
    this.error = error;
  }

  @Override
  public long id() {
    return id;
  }

  @Override
  public long accessId() {
    return accessId;
  }

  @Override
  public ConnectionState state() {
    return state;
  }

  @Override
  public ConnectionType type() {
    return type;
  }

  @Nullable
  @Override
  public String error() {
    return error;
  }

  @Override
  public String toString() {
    return "Connection{"
        + "id=" + id
        + ", accessId=" + accessId
        + ", state=" + state
        + ", type=" + type
        + ", error=" + error
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the Connection accessors, so any Connection with the same five values is
    // equal, not only instances of this class.
    if (o instanceof Connection) {
      Connection that = (Connection) o;
      return (this.id == that.id())
          && (this.accessId == that.accessId())
          && (this.state.equals(that.state()))
          && (this.type.equals(that.type()))
          && ((this.error == null) ? (that.error() == null) : this.error.equals(that.error()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the 64-bit id into 32 bits as Long.hashCode does: id 5 gives 5, while id 4294967297
    // (2^32+1) gives 1 ^ 4294967297, whose low 32 bits are 0.
    h$ ^= (int) ((id >>> 32) ^ id);
    h$ *= 1000003;
    h$ ^= (int) ((accessId >>> 32) ^ accessId);
    h$ *= 1000003;
    h$ ^= state.hashCode();
    h$ *= 1000003;
    h$ ^= type.hashCode();
    h$ *= 1000003;
    h$ ^= (error == null) ? 0 : error.hashCode();
    return h$;
  }

}
