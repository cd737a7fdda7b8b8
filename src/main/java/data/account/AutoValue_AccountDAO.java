/*
 * Immutable value object carrying one account row. It has sixteen fields, each set once in the
 * constructor and returned unchanged by its accessor. AccountDAO's FACTORY builds instances by
 * passing the database columns in order to the package-private constructor. equals and hashCode
 * cover the same sixteen fields, so objects whose fields all match compare equal, hash alike, and
 * can serve as map keys or set members.
 */
package data.account;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_AccountDAO extends AccountDAO {
  private final long _id;
  private final String site_key;
  private final String site_label;
  private final String site_picture_key;
  private final String user_key;
  private final String user_name;
  private final String user_picture_key;
  private final String server_uuid;
  private final Boolean easylifeEnabled;
  private final Boolean autoconnect;
  private final Boolean favorite;
  private final String internalAccess;
  private final String externalAccess;
  private final String externalPort;
  private final String password;
  private final Long position;

  /**
   * Package-private: only code in data.account can call it, such as AccountDAO.FACTORY.
   */
  AutoValue_AccountDAO(
      long _id,
      String site_key,
      @Nullable String site_label,
      @Nullable String site_picture_key,
      String user_key,
      @Nullable String user_name,
      @Nullable String user_picture_key,
      @Nullable String server_uuid,
      @Nullable Boolean easylifeEnabled,
      @Nullable Boolean autoconnect,
      @Nullable Boolean favorite,
      @Nullable String internalAccess,
      @Nullable String externalAccess,
      @Nullable String externalPort,
      @Nullable String password,
      @Nullable Long position) {
    this._id = _id;
    // Only site_key and user_key are rejected when null. Failing here, at construction, is what
    // lets equals and hashCode call their methods without a null test; every other field may hold
    // null.
    if (site_key == null) {
      throw new NullPointerException("Null site_key");
    }
    this.site_key = site_key;
    this.site_label = site_label;
    this.site_picture_key = site_picture_key;
    if (user_key == null) {
      throw new NullPointerException("Null user_key");
    }
    this.user_key = user_key;
    this.user_name = user_name;
    this.user_picture_key = user_picture_key;
    this.server_uuid = server_uuid;
    this.easylifeEnabled = easylifeEnabled;
    this.autoconnect = autoconnect;
    this.favorite = favorite;
    this.internalAccess = internalAccess;
    this.externalAccess = externalAccess;
    this.externalPort = externalPort;
    this.password = password;
    this.position = position;
  }

  @Override
  public long _id() {
    return _id;
  }

  @NonNull
  @Override
  public String site_key() {
    return site_key;
  }

  @Nullable
  @Override
  public String site_label() {
    return site_label;
  }

  @Nullable
  @Override
  public String site_picture_key() {
    return site_picture_key;
  }

  @NonNull
  @Override
  public String user_key() {
    return user_key;
  }

  @Nullable
  @Override
  public String user_name() {
    return user_name;
  }

  @Nullable
  @Override
  public String user_picture_key() {
    return user_picture_key;
  }

  @Nullable
  @Override
  public String server_uuid() {
    return server_uuid;
  }

  @Nullable
  @Override
  public Boolean easylifeEnabled() {
    return easylifeEnabled;
  }

  @Nullable
  @Override
  public Boolean autoconnect() {
    return autoconnect;
  }

  @Nullable
  @Override
  public Boolean favorite() {
    return favorite;
  }

  @Nullable
  @Override
  public String internalAccess() {
    return internalAccess;
  }

  @Nullable
  @Override
  public String externalAccess() {
    return externalAccess;
  }

  @Nullable
  @Override
  public String externalPort() {
    return externalPort;
  }

  @Nullable
  @Override
  public String password() {
    return password;
  }

  @Nullable
  @Override
  public Long position() {
    return position;
  }

  /**
   * Lists every field in declaration order, including password; null fields print as "null".
   */
  @Override
  public String toString() {
    return "AccountDAO{"
        + "_id=" + _id + ", "
        + "site_key=" + site_key + ", "
        + "site_label=" + site_label + ", "
        + "site_picture_key=" + site_picture_key + ", "
        + "user_key=" + user_key + ", "
        + "user_name=" + user_name + ", "
        + "user_picture_key=" + user_picture_key + ", "
        + "server_uuid=" + server_uuid + ", "
        + "easylifeEnabled=" + easylifeEnabled + ", "
        + "autoconnect=" + autoconnect + ", "
        + "favorite=" + favorite + ", "
        + "internalAccess=" + internalAccess + ", "
        + "externalAccess=" + externalAccess + ", "
        + "externalPort=" + externalPort + ", "
        + "password=" + password + ", "
        + "position=" + position
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AccountDAO, not just this class, and reads the other side through its accessors.
    if (o instanceof AccountDAO) {
      AccountDAO that = (AccountDAO) o;
      // Fields are compared in declaration order and the chain stops at the first mismatch. For a
      // nullable field, two nulls count as equal and a null never equals a value.
      return ((this._id == that._id()))
           && ((this.site_key.equals(that.site_key())))
           && ((this.site_label == null) ? (that.site_label() == null) : this.site_label.equals(that.site_label()))
           && ((this.site_picture_key == null) ? (that.site_picture_key() == null) : this.site_picture_key.equals(that.site_picture_key()))
           && ((this.user_key.equals(that.user_key())))
           && ((this.user_name == null) ? (that.user_name() == null) : this.user_name.equals(that.user_name()))
           && ((this.user_picture_key == null) ? (that.user_picture_key() == null) : this.user_picture_key.equals(that.user_picture_key()))
           && ((this.server_uuid == null) ? (that.server_uuid() == null) : this.server_uuid.equals(that.server_uuid()))
           && ((this.easylifeEnabled == null) ? (that.easylifeEnabled() == null) : this.easylifeEnabled.equals(that.easylifeEnabled()))
           && ((this.autoconnect == null) ? (that.autoconnect() == null) : this.autoconnect.equals(that.autoconnect()))
           && ((this.favorite == null) ? (that.favorite() == null) : this.favorite.equals(that.favorite()))
           && ((this.internalAccess == null) ? (that.internalAccess() == null) : this.internalAccess.equals(that.internalAccess()))
           && ((this.externalAccess == null) ? (that.externalAccess() == null) : this.externalAccess.equals(that.externalAccess()))
           && ((this.externalPort == null) ? (that.externalPort() == null) : this.externalPort.equals(that.externalPort()))
           && ((this.password == null) ? (that.password() == null) : this.password.equals(that.password()))
           && ((this.position == null) ? (that.position() == null) : this.position.equals(that.position()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each field is folded in as h = h * 1000003 ^ fieldHash, with null counting as 0. The fields
    // are the same ones equals compares, so equal objects get equal hashes; int overflow simply
    // wraps.
    int h = 1;
    h *= 1000003;
    // Folds the long id to an int by XOR-ing its high and low 32-bit halves. For _id 5 the high
    // half is 0, so 1000003 ^ 5 gives 1000006 at this step.
    h ^= (int) ((_id >>> 32) ^ _id);
    h *= 1000003;
    h ^= site_key.hashCode();
    h *= 1000003;
    h ^= (site_label == null) ? 0 : site_label.hashCode();
    h *= 1000003;
    h ^= (site_picture_key == null) ? 0 : site_picture_key.hashCode();
    h *= 1000003;
    h ^= user_key.hashCode();
    h *= 1000003;
    h ^= (user_name == null) ? 0 : user_name.hashCode();
    h *= 1000003;
    h ^= (user_picture_key == null) ? 0 : user_picture_key.hashCode();
    h *= 1000003;
    h ^= (server_uuid == null) ? 0 : server_uuid.hashCode();
    h *= 1000003;
    h ^= (easylifeEnabled == null) ? 0 : easylifeEnabled.hashCode();
    h *= 1000003;
    h ^= (autoconnect == null) ? 0 : autoconnect.hashCode();
    h *= 1000003;
    h ^= (favorite == null) ? 0 : favorite.hashCode();
    h *= 1000003;
    h ^= (internalAccess == null) ? 0 : internalAccess.hashCode();
    h *= 1000003;
    h ^= (externalAccess == null) ? 0 : externalAccess.hashCode();
    h *= 1000003;
    h ^= (externalPort == null) ? 0 : externalPort.hashCode();
    h *= 1000003;
    h ^= (password == null) ? 0 : password.hashCode();
    h *= 1000003;
    // position is a Long, so its own hashCode applies, which folds the value the same way as _id
    // above.
    h ^= (position == null) ? 0 : position.hashCode();
    return h;
  }
}
