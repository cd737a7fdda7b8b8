/*
 * Immutable value holder for one session row. The constructor rejects a null in any of the five
 * string fields, and the accessors return the stored values. equals, hashCode and toString all
 * cover the same seven fields, so two instances with equal fields behave as the same key in hash
 * maps and sets.
 */
package data.account;

import android.support.annotation.NonNull;

final class AutoValue_SessionDAO extends SessionDAO {

  /**
   * The row id and the owning account id are primitives, so unlike the strings they are stored
   * without a null check.
   */
  private final long _id;

  private final long account_uid;

  private final String networkAccessType;

  private final String hostname;

  private final String portWS;

  private final String portSocket;

  private final String sessionKey;

  /**
   * Throws NullPointerException naming the first null string argument, checked in parameter order;
   * the two longs are assigned first because they cannot be null.
   */
  AutoValue_SessionDAO(
      long _id,
      long account_uid,
      String networkAccessType,
      String hostname,
      String portWS,
      String portSocket,
      String sessionKey) {
    this._id = _id;
    this.account_uid = account_uid;
    if (networkAccessType == null) {
      throw new NullPointerException("Null networkAccessType");
    }
    this.networkAccessType = networkAccessType;
    if (hostname == null) {
      throw new NullPointerException("Null hostname");
    }
    this.hostname = hostname;
    if (portWS == null) {
      throw new NullPointerException("Null portWS");
    }
    this.portWS = portWS;
    if (portSocket == null) {
      throw new NullPointerException("Null portSocket");
    }
    this.portSocket = portSocket;
    if (sessionKey == null) {
      throw new NullPointerException("Null sessionKey");
    }
    this.sessionKey = sessionKey;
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
  public String networkAccessType() {
    return networkAccessType;
  }

  @Override
  @NonNull
  public String hostname() {
    return hostname;
  }

  @Override
  @NonNull
  public String portWS() {
    return portWS;
  }

  @Override
  @NonNull
  public String portSocket() {
    return portSocket;
  }

  @Override
  @NonNull
  public String sessionKey() {
    return sessionKey;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order, sessionKey included.
    return "SessionDAO{"
        + "_id=" + _id + ", "
        + "account_uid=" + account_uid + ", "
        + "networkAccessType=" + networkAccessType + ", "
        + "hostname=" + hostname + ", "
        + "portWS=" + portWS + ", "
        + "portSocket=" + portSocket + ", "
        + "sessionKey=" + sessionKey
        + "}";
  }

  /**
   * Accepts any SessionDAO, not only this class, and compares through its accessors. Longs use ==
   * and strings use equals, which cannot meet a null here because the constructor forbids nulls.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SessionDAO) {
      SessionDAO that = (SessionDAO) o;
      return (this._id == that._id())
           && (this.account_uid == that.account_uid())
           && (this.networkAccessType.equals(that.networkAccessType()))
           && (this.hostname.equals(that.hostname()))
           && (this.portWS.equals(that.portWS()))
           && (this.portSocket.equals(that.portSocket()))
           && (this.sessionKey.equals(that.sessionKey()));
    }
    return false;
  }

  /**
   * Multiplies by 1000003 and then XORs in each field, in the same order as equals; each long is
   * first folded to 32 bits by XORing its high and low halves. Example: with _id 5 the first step
   * gives 1 * 1000003 = 1000003, then 1000003 ^ 5 = 1000006 before account_uid is mixed in.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (int) ((_id >>> 32) ^ _id);
    h$ *= 1000003;
    h$ ^= (int) ((account_uid >>> 32) ^ account_uid);
    h$ *= 1000003;
    h$ ^= networkAccessType.hashCode();
    h$ *= 1000003;
    h$ ^= hostname.hashCode();
    h$ *= 1000003;
    h$ ^= portWS.hashCode();
    h$ *= 1000003;
    h$ ^= portSocket.hashCode();
    h$ *= 1000003;
    h$ ^= sessionKey.hashCode();
    return h$;
  }

}
