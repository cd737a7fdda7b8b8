/*
 * Holds one immutable box row. The constructor rejects a null uuid or name, stores the other nine
 * values as given, and the accessors return them unchanged. Equality, hashing and the text form
 * all read the same eleven values, so two instances built from the same row compare equal and hash
 * alike.
 */
package business.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Package-private, so the shown way to create one is the creator inside BoxDescriptor.FACTORY.
 */
final class AutoValue_BoxDescriptor extends BoxDescriptor {

  /**
   * _id is a primitive and can never be null. The boxed Long and Boolean fields below can hold
   * null, which mirrors SQL NULL columns.
   */
  private final long _id;
  private final String uuid;
  private final String name;
  private final String localHostAddress;
  private final String distantHostAddress;
  private final Long distantPortSocket;
  private final Long distantPortWebService;
  private final Long hardwareType;
  private final Long osType;
  private final Long softwareType;
  private final Boolean pinned;

  AutoValue_BoxDescriptor(
      final long _id,
      final String uuid,
      final String name,
      @Nullable final String localHostAddress,
      @Nullable final String distantHostAddress,
      @Nullable final Long distantPortSocket,
      @Nullable final Long distantPortWebService,
      @Nullable final Long hardwareType,
      @Nullable final Long osType,
      @Nullable final Long softwareType,
      @Nullable final Boolean pinned) {
    this._id = _id;
    // uuid and name are the two required values. A null here fails at construction with a
    // NullPointerException that names the field, which is why equals and hashCode can dereference
    // them without checks.
    if (uuid == null) {
      throw new NullPointerException("Null uuid");
    }
    this.uuid = uuid;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    // The optional fields are stored without checks. A null stays null and is handled by the
    // null-aware branches in equals and hashCode.
    this.localHostAddress = localHostAddress;
    this.distantHostAddress = distantHostAddress;
    this.distantPortSocket = distantPortSocket;
    this.distantPortWebService = distantPortWebService;
    this.hardwareType = hardwareType;
    this.osType = osType;
    this.softwareType = softwareType;
    this.pinned = pinned;
  }

  @Override
  public long _id() {
    return _id;
  }

  @NonNull
  @Override
  public String uuid() {
    return uuid;
  }

  @NonNull
  @Override
  public String name() {
    return name;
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

  @Override
  public String toString() {
    // Optional fields that are null appear as the text null.
    return "BoxDescriptor{"
        + "_id=" + _id + ", "
        + "uuid=" + uuid + ", "
        + "name=" + name + ", "
        + "localHostAddress=" + localHostAddress + ", "
        + "distantHostAddress=" + distantHostAddress + ", "
        + "distantPortSocket=" + distantPortSocket + ", "
        + "distantPortWebService=" + distantPortWebService + ", "
        + "hardwareType=" + hardwareType + ", "
        + "osType=" + osType + ", "
        + "softwareType=" + softwareType + ", "
        + "pinned=" + pinned
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any BoxDescriptor can be equal, not only this class, and the other side is read through its
    // accessors. Each optional pair matches only if both are null or equals returns true, so a
    // null port compared against 8090 is unequal.
    if (o instanceof BoxDescriptor) {
      BoxDescriptor that = (BoxDescriptor) o;
      return (this._id == that._id())
          && (this.uuid.equals(that.uuid()))
          && (this.name.equals(that.name()))
          && ((this.localHostAddress == null) ? (that.localHostAddress() == null) : this.localHostAddress.equals(that.localHostAddress()))
          && ((this.distantHostAddress == null) ? (that.distantHostAddress() == null) : this.distantHostAddress.equals(that.distantHostAddress()))
          && ((this.distantPortSocket == null) ? (that.distantPortSocket() == null) : this.distantPortSocket.equals(that.distantPortSocket()))
          && ((this.distantPortWebService == null) ? (that.distantPortWebService() == null) : this.distantPortWebService.equals(that.distantPortWebService()))
          && ((this.hardwareType == null) ? (that.hardwareType() == null) : this.hardwareType.equals(that.hardwareType()))
          && ((this.osType == null) ? (that.osType() == null) : this.osType.equals(that.osType()))
          && ((this.softwareType == null) ? (that.softwareType() == null) : this.softwareType.equals(that.softwareType()))
          && ((this.pinned == null) ? (that.pinned() == null) : this.pinned.equals(that.pinned()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiply-then-xor mix over the same eleven values, in the same order as equals, so equal
    // objects give equal hashes. Int overflow during the multiplications wraps silently and is
    // harmless here.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id into 32 bits by xoring its high and low halves. For _id = 1 this gives 0
    // ^ 1 = 1.
    h ^= (int) ((_id >>> 32) ^ _id);
    h *= 1000003;
    h ^= uuid.hashCode();
    h *= 1000003;
    h ^= name.hashCode();
    h *= 1000003;
    // A null optional field contributes 0, which keeps this consistent with equals treating two
    // nulls as equal.
    h ^= (localHostAddress == null) ? 0 : localHostAddress.hashCode();
    h *= 1000003;
    h ^= (distantHostAddress == null) ? 0 : distantHostAddress.hashCode();
    h *= 1000003;
    h ^= (distantPortSocket == null) ? 0 : distantPortSocket.hashCode();
    h *= 1000003;
    h ^= (distantPortWebService == null) ? 0 : distantPortWebService.hashCode();
    h *= 1000003;
    h ^= (hardwareType == null) ? 0 : hardwareType.hashCode();
    h *= 1000003;
    h ^= (osType == null) ? 0 : osType.hashCode();
    h *= 1000003;
    h ^= (softwareType == null) ? 0 : softwareType.hashCode();
    h *= 1000003;
    h ^= (pinned == null) ? 0 : pinned.hashCode();
    return h;
  }
}
