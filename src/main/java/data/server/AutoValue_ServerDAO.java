/*
 * Immutable value describing a stored server: its row id, identifiers, host addresses, ports,
 * hardware, OS and software type codes, pinned flag and last access time. Every field except the
 * primitive _id may be null, and the constructor stores them all without checks. equals compares
 * each field null-safely through ServerDAO accessors, and hashCode mixes the same fields in the
 * same order, so two equal values always share a hash code.
 */
package data.server;

import android.support.annotation.Nullable;

final class AutoValue_ServerDAO extends ServerDAO {

  /**
   * Primitive, so it can never be null and is compared with == rather than equals.
   */
  private final long _id;
  private final String uuid;
  private final String customLabel;
  private final String hostName;
  private final String localHostAddress;
  private final String distantHostAddress;
  /**
   * Boxed Long ports and codes let a missing value be told apart from 0.
   */
  private final Long distantPortSocket;
  private final Long distantPortWebService;
  /**
   * hardwareType, osType and softwareType are kept as raw Long codes; this class attaches no
   * meaning to them.
   */
  private final Long hardwareType;
  private final Long osType;
  private final Long softwareType;
  private final Boolean pinned;
  private final Long lastAccess;

  /**
   * Arguments follow field order; swapping two adjacent String or Long arguments still compiles
   * but produces a different value.
   */
  AutoValue_ServerDAO(
      long _id,
      @Nullable String uuid,
      @Nullable String customLabel,
      @Nullable String hostName,
      @Nullable String localHostAddress,
      @Nullable String distantHostAddress,
      @Nullable Long distantPortSocket,
      @Nullable Long distantPortWebService,
      @Nullable Long hardwareType,
      @Nullable Long osType,
      @Nullable Long softwareType,
      @Nullable Boolean pinned,
      @Nullable Long lastAccess) {
    this._id = _id;
    this.uuid = uuid;
    this.customLabel = customLabel;
    this.hostName = hostName;
    this.localHostAddress = localHostAddress;
    this.distantHostAddress = distantHostAddress;
    this.distantPortSocket = distantPortSocket;
    this.distantPortWebService = distantPortWebService;
    this.hardwareType = hardwareType;
    this.osType = osType;
    this.softwareType = softwareType;
    this.pinned = pinned;
    this.lastAccess = lastAccess;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Nullable
  @Override
  public String uuid() {
    return uuid;
  }

  @Nullable
  @Override
  public String customLabel() {
    return customLabel;
  }

  @Nullable
  @Override
  public String hostName() {
    return hostName;
  }

  @Nullable
  @Override
  public String localHostAddress() {
    return localHostAddress;
  }

  @Nullable
  @Override
  public String distantHostAddress() {
    return distantHostAddress;
  }

  @Nullable
  @Override
  public Long distantPortSocket() {
    return distantPortSocket;
  }

  @Nullable
  @Override
  public Long distantPortWebService() {
    return distantPortWebService;
  }

  @Nullable
  @Override
  public Long hardwareType() {
    return hardwareType;
  }

  @Nullable
  @Override
  public Long osType() {
    return osType;
  }

  @Nullable
  @Override
  public Long softwareType() {
    return softwareType;
  }

  @Nullable
  @Override
  public Boolean pinned() {
    return pinned;
  }

  @Nullable
  @Override
  public Long lastAccess() {
    return lastAccess;
  }

  /**
   * Prints every field in declaration order, with null fields shown as the text null.
   */
  @Override
  public String toString() {
    return "ServerDAO{"
        + "_id=" + _id
        + ", uuid=" + uuid
        + ", customLabel=" + customLabel
        + ", hostName=" + hostName
        + ", localHostAddress=" + localHostAddress
        + ", distantHostAddress=" + distantHostAddress
        + ", distantPortSocket=" + distantPortSocket
        + ", distantPortWebService=" + distantPortWebService
        + ", hardwareType=" + hardwareType
        + ", osType=" + osType
        + ", softwareType=" + softwareType
        + ", pinned=" + pinned
        + ", lastAccess=" + lastAccess
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any ServerDAO compares by value through its accessors, not only instances of this class.
    if (o instanceof ServerDAO) {
      ServerDAO that = (ServerDAO) o;
      // Each nullable field is equal when both sides are null or when equals holds, so a null port
      // never equals a port of 0.
      return (this._id == that._id())
          && ((this.uuid == null) ? (that.uuid() == null) : this.uuid.equals(that.uuid()))
          && ((this.customLabel == null) ? (that.customLabel() == null) : this.customLabel.equals(that.customLabel()))
          && ((this.hostName == null) ? (that.hostName() == null) : this.hostName.equals(that.hostName()))
          && ((this.localHostAddress == null) ? (that.localHostAddress() == null) : this.localHostAddress.equals(that.localHostAddress()))
          && ((this.distantHostAddress == null) ? (that.distantHostAddress() == null) : this.distantHostAddress.equals(that.distantHostAddress()))
          && ((this.distantPortSocket == null) ? (that.distantPortSocket() == null) : this.distantPortSocket.equals(that.distantPortSocket()))
          && ((this.distantPortWebService == null) ? (that.distantPortWebService() == null) : this.distantPortWebService.equals(that.distantPortWebService()))
          && ((this.hardwareType == null) ? (that.hardwareType() == null) : this.hardwareType.equals(that.hardwareType()))
          && ((this.osType == null) ? (that.osType() == null) : this.osType.equals(that.osType()))
          && ((this.softwareType == null) ? (that.softwareType() == null) : this.softwareType.equals(that.softwareType()))
          && ((this.pinned == null) ? (that.pinned() == null) : this.pinned.equals(that.pinned()))
          && ((this.lastAccess == null) ? (that.lastAccess() == null) : this.lastAccess.equals(that.lastAccess()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field, multiplies by 1000003 and then XORs that field's hash; with
    // _id 5 the first step gives 1000003 ^ 5 = 1000006.
    int h$ = 1;
    h$ *= 1000003;
    // The long is folded as in Long.hashCode, so an _id of 2^32+1 contributes 0.
    h$ ^= (int) ((_id >>> 32) ^ _id);
    h$ *= 1000003;
    // A null field contributes 0, matching equals, which treats two nulls as equal.
    h$ ^= (uuid == null) ? 0 : uuid.hashCode();
    h$ *= 1000003;
    h$ ^= (customLabel == null) ? 0 : customLabel.hashCode();
    h$ *= 1000003;
    h$ ^= (hostName == null) ? 0 : hostName.hashCode();
    h$ *= 1000003;
    h$ ^= (localHostAddress == null) ? 0 : localHostAddress.hashCode();
    h$ *= 1000003;
    h$ ^= (distantHostAddress == null) ? 0 : distantHostAddress.hashCode();
    h$ *= 1000003;
    h$ ^= (distantPortSocket == null) ? 0 : distantPortSocket.hashCode();
    h$ *= 1000003;
    h$ ^= (distantPortWebService == null) ? 0 : distantPortWebService.hashCode();
    h$ *= 1000003;
    h$ ^= (hardwareType == null) ? 0 : hardwareType.hashCode();
    h$ *= 1000003;
    h$ ^= (osType == null) ? 0 : osType.hashCode();
    h$ *= 1000003;
    h$ ^= (softwareType == null) ? 0 : softwareType.hashCode();
    h$ *= 1000003;
    // Boolean.hashCode gives 1231 for true and 1237 for false, distinct from the 0 used for null.
    h$ ^= (pinned == null) ? 0 : pinned.hashCode();
    h$ *= 1000003;
    // Int overflow in the repeated multiplications wraps silently, which only alters the hash
    // value.
    h$ ^= (lastAccess == null) ? 0 : lastAccess.hashCode();
    return h$;
  }

}
