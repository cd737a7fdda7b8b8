/*
 * Immutable record of a user's access to a site: row id, optional old and server references,
 * required site_key and user_key, and optional labels, picture keys, flags, password, position and
 * last access time. The constructor rejects only a null site_key or user_key; every other
 * reference may be null. equals and hashCode cover all fifteen fields in declaration order,
 * comparing the required keys directly and the rest null-safely, so equal records always hash
 * alike.
 */
package data.server;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_UserAccessDAO extends UserAccessDAO {

  private final long _id;
  private final Long old_uid;
  private final Long server_uid;
  private final String site_key;
  private final String site_label;
  private final String site_picture_key;
  private final String user_key;
  private final String user_name;
  private final String user_picture_key;
  private final Boolean easylifeEnabled;
  private final Boolean autoconnect;
  private final Boolean favorite;
  /**
   * Included in toString output, equals and hashCode like every other field.
   */
  private final String password;
  private final Long position;
  private final Long lastAccess;

  /**
   * Arguments follow field order; site_key and user_key are the only unannotated references and
   * the only ones checked for null.
   */
  AutoValue_UserAccessDAO(
      long _id,
      @Nullable Long old_uid,
      @Nullable Long server_uid,
      String site_key,
      @Nullable String site_label,
      @Nullable String site_picture_key,
      String user_key,
      @Nullable String user_name,
      @Nullable String user_picture_key,
      @Nullable Boolean easylifeEnabled,
      @Nullable Boolean autoconnect,
      @Nullable Boolean favorite,
      @Nullable String password,
      @Nullable Long position,
      @Nullable Long lastAccess) {
    this._id = _id;
    this.old_uid = old_uid;
    this.server_uid = server_uid;
    // Throws before assignment, so no object is returned with a missing key; the message names the
    // missing property.
    if (site_key == null) {
      throw new NullPointerException("Null site_key");
    }
    this.site_key = site_key;
    this.site_label = site_label;
    this.site_picture_key = site_picture_key;
    // Runs after the site_key check, so when both keys are null the message reports site_key.
    if (user_key == null) {
      throw new NullPointerException("Null user_key");
    }
    this.user_key = user_key;
    this.user_name = user_name;
    this.user_picture_key = user_picture_key;
    // The three Boolean flags may be null as well as true or false, giving three states each.
    this.easylifeEnabled = easylifeEnabled;
    this.autoconnect = autoconnect;
    this.favorite = favorite;
    this.password = password;
    this.position = position;
    this.lastAccess = lastAccess;
  }

  @Override
  public long _id() {
    return _id;
  }

  @Nullable
  @Override
  public Long old_uid() {
    return old_uid;
  }

  @Nullable
  @Override
  public Long server_uid() {
    return server_uid;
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
  public String password() {
    return password;
  }

  @Nullable
  @Override
  public Long position() {
    return position;
  }

  @Nullable
  @Override
  public Long lastAccess() {
    return lastAccess;
  }

  /**
   * Prints all fields, including password, with nulls shown as null.
   */
  @Override
  public String toString() {
    return "UserAccessDAO{"
        + "_id=" + _id
        + ", old_uid=" + old_uid
        + ", server_uid=" + server_uid
        + ", site_key=" + site_key
        + ", site_label=" + site_label
        + ", site_picture_key=" + site_picture_key
        + ", user_key=" + user_key
        + ", user_name=" + user_name
        + ", user_picture_key=" + user_picture_key
        + ", easylifeEnabled=" + easylifeEnabled
        + ", autoconnect=" + autoconnect
        + ", favorite=" + favorite
        + ", password=" + password
        + ", position=" + position
        + ", lastAccess=" + lastAccess
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any UserAccessDAO and reads the other side through accessors, so values from another
    // subclass compare by content.
    if (o instanceof UserAccessDAO) {
      UserAccessDAO that = (UserAccessDAO) o;
      // _id is compared with ==; site_key and user_key call equals directly because the
      // constructor guarantees them non-null; every other field is equal when both are null or
      // when equals holds.
      return (this._id == that._id())
          && ((this.old_uid == null) ? (that.old_uid() == null) : this.old_uid.equals(that.old_uid()))
          && ((this.server_uid == null) ? (that.server_uid() == null) : this.server_uid.equals(that.server_uid()))
          && (this.site_key.equals(that.site_key()))
          && ((this.site_label == null) ? (that.site_label() == null) : this.site_label.equals(that.site_label()))
          && ((this.site_picture_key == null) ? (that.site_picture_key() == null) : this.site_picture_key.equals(that.site_picture_key()))
          && (this.user_key.equals(that.user_key()))
          && ((this.user_name == null) ? (that.user_name() == null) : this.user_name.equals(that.user_name()))
          && ((this.user_picture_key == null) ? (that.user_picture_key() == null) : this.user_picture_key.equals(that.user_picture_key()))
          && ((this.easylifeEnabled == null) ? (that.easylifeEnabled() == null) : this.easylifeEnabled.equals(that.easylifeEnabled()))
          && ((this.autoconnect == null) ? (that.autoconnect() == null) : this.autoconnect.equals(that.autoconnect()))
          && ((this.favorite == null) ? (that.favorite() == null) : this.favorite.equals(that.favorite()))
          && ((this.password == null) ? (that.password() == null) : this.password.equals(that.password()))
          && ((this.position == null) ? (that.position() == null) : this.position.equals(that.position()))
          && ((this.lastAccess == null) ? (that.lastAccess() == null) : this.lastAccess.equals(that.lastAccess()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies by 1000003 and XORs in the next field's hash, so field order matters:
    // swapping the values of two fields changes the result even though the same hashes are mixed.
    int h$ = 1;
    h$ *= 1000003;
    // Folds the long like Long.hashCode: _id 7 contributes 7, and _id 2^32 contributes 1.
    h$ ^= (int) ((_id >>> 32) ^ _id);
    h$ *= 1000003;
    h$ ^= (old_uid == null) ? 0 : old_uid.hashCode();
    h$ *= 1000003;
    h$ ^= (server_uid == null) ? 0 : server_uid.hashCode();
    h$ *= 1000003;
    // No null guard here, relying on the constructor check; the same holds for user_key below.
    h$ ^= site_key.hashCode();
    h$ *= 1000003;
    h$ ^= (site_label == null) ? 0 : site_label.hashCode();
    h$ *= 1000003;
    h$ ^= (site_picture_key == null) ? 0 : site_picture_key.hashCode();
    h$ *= 1000003;
    h$ ^= user_key.hashCode();
    h$ *= 1000003;
    h$ ^= (user_name == null) ? 0 : user_name.hashCode();
    h$ *= 1000003;
    h$ ^= (user_picture_key == null) ? 0 : user_picture_key.hashCode();
    h$ *= 1000003;
    // Boolean flags contribute 1231 for true, 1237 for false and 0 for null.
    h$ ^= (easylifeEnabled == null) ? 0 : easylifeEnabled.hashCode();
    h$ *= 1000003;
    h$ ^= (autoconnect == null) ? 0 : autoconnect.hashCode();
    h$ *= 1000003;
    h$ ^= (favorite == null) ? 0 : favorite.hashCode();
    h$ *= 1000003;
    h$ ^= (password == null) ? 0 : password.hashCode();
    h$ *= 1000003;
    h$ ^= (position == null) ? 0 : position.hashCode();
    h$ *= 1000003;
    h$ ^= (lastAccess == null) ? 0 : lastAccess.hashCode();
    // Multiplication overflow wraps within int, as Java integer arithmetic does.
    return h$;
  }

}
