/*
 * Immutable value class behind ScenarioDAO that holds one scenario row. The constructor requires
 * site_key and label and accepts null for every other reference field. equals, hashCode and
 * toString all cover the twenty fields in the same order.
 */
package data.scenario;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

final class AutoValue_ScenarioDAO extends ScenarioDAO {
  /**
   * Every field is final and set once in the constructor. Boolean fields are boxed so that a null
   * (unknown) value stays distinct from false.
   */
  private final long _id;
  private final long account_uid;
  private final String site_key;
  private final String user_key;
  private final Boolean activated;
  private final Boolean disable_auth;
  private final Boolean enable_auth;
  private final String label;
  private final String last_exec;
  private final String next_exe_date;
  private final String picture_key;
  private final String resume;
  private final String scenario_clsid;
  private final String scenario_key;
  private final String start_type;
  private final String trigger_key;
  private final Boolean favorite;
  private final Boolean livingScenario;
  private final Boolean visible;
  private final Boolean outdated;

  /**
   * Throws NullPointerException naming the field when site_key or label is null, so every instance
   * holds both. All other fields are stored as given, including null.
   */
  AutoValue_ScenarioDAO(
      long _id,
      long account_uid,
      String site_key,
      @Nullable String user_key,
      @Nullable Boolean activated,
      @Nullable Boolean disable_auth,
      @Nullable Boolean enable_auth,
      String label,
      @Nullable String last_exec,
      @Nullable String next_exe_date,
      @Nullable String picture_key,
      @Nullable String resume,
      @Nullable String scenario_clsid,
      @Nullable String scenario_key,
      @Nullable String start_type,
      @Nullable String trigger_key,
      @Nullable Boolean favorite,
      @Nullable Boolean livingScenario,
      @Nullable Boolean visible,
      @Nullable Boolean outdated) {
    this._id = _id;
    this.account_uid = account_uid;
    if (site_key == null) {
      throw new NullPointerException("Null site_key");
    }
    this.site_key = site_key;
    this.user_key = user_key;
    this.activated = activated;
    this.disable_auth = disable_auth;
    this.enable_auth = enable_auth;
    if (label == null) {
      throw new NullPointerException("Null label");
    }
    this.label = label;
    this.last_exec = last_exec;
    this.next_exe_date = next_exe_date;
    this.picture_key = picture_key;
    this.resume = resume;
    this.scenario_clsid = scenario_clsid;
    this.scenario_key = scenario_key;
    this.start_type = start_type;
    this.trigger_key = trigger_key;
    this.favorite = favorite;
    this.livingScenario = livingScenario;
    this.visible = visible;
    this.outdated = outdated;
  }

  @Override public long _id() {
    return _id;
  }
  @Override public long account_uid() {
    return account_uid;
  }
  @Override @NonNull public String site_key() {
    return site_key;
  }
  @Override @Nullable public String user_key() {
    return user_key;
  }
  @Override @Nullable public Boolean activated() {
    return activated;
  }
  @Override @Nullable public Boolean disable_auth() {
    return disable_auth;
  }
  @Override @Nullable public Boolean enable_auth() {
    return enable_auth;
  }
  @Override @NonNull public String label() {
    return label;
  }
  @Override @Nullable public String last_exec() {
    return last_exec;
  }
  @Override @Nullable public String next_exe_date() {
    return next_exe_date;
  }
  @Override @Nullable public String picture_key() {
    return picture_key;
  }
  @Override @Nullable public String resume() {
    return resume;
  }
  @Override @Nullable public String scenario_clsid() {
    return scenario_clsid;
  }
  @Override @Nullable public String scenario_key() {
    return scenario_key;
  }
  @Override @Nullable public String start_type() {
    return start_type;
  }
  @Override @Nullable public String trigger_key() {
    return trigger_key;
  }
  @Override @Nullable public Boolean favorite() {
    return favorite;
  }
  @Override @Nullable public Boolean livingScenario() {
    return livingScenario;
  }
  @Override @Nullable public Boolean visible() {
    return visible;
  }
  @Override @Nullable public Boolean outdated() {
    return outdated;
  }

  @Override
  public String toString() {
    // Lists every field, including keys and user_key. Null values print as "null".
    return "ScenarioDAO{"
        + "_id=" + _id + ", "
        + "account_uid=" + account_uid + ", "
        + "site_key=" + site_key + ", "
        + "user_key=" + user_key + ", "
        + "activated=" + activated + ", "
        + "disable_auth=" + disable_auth + ", "
        + "enable_auth=" + enable_auth + ", "
        + "label=" + label + ", "
        + "last_exec=" + last_exec + ", "
        + "next_exe_date=" + next_exe_date + ", "
        + "picture_key=" + picture_key + ", "
        + "resume=" + resume + ", "
        + "scenario_clsid=" + scenario_clsid + ", "
        + "scenario_key=" + scenario_key + ", "
        + "start_type=" + start_type + ", "
        + "trigger_key=" + trigger_key + ", "
        + "favorite=" + favorite + ", "
        + "livingScenario=" + livingScenario + ", "
        + "visible=" + visible + ", "
        + "outdated=" + outdated
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any ScenarioDAO and reads the other object through its accessors, so it can equal
    // another subclass that exposes the same values.
    if (o instanceof ScenarioDAO) {
      ScenarioDAO that = (ScenarioDAO) o;
      // The long fields are compared with ==. Each nullable field counts as equal only when both
      // sides are null or both are equal by value. Null never equals Boolean.FALSE.
      return (this._id == that._id())
           && (this.account_uid == that.account_uid())
           && (this.site_key.equals(that.site_key()))
           && ((this.user_key == null) ? (that.user_key() == null) : this.user_key.equals(that.user_key()))
           && ((this.activated == null) ? (that.activated() == null) : this.activated.equals(that.activated()))
           && ((this.disable_auth == null) ? (that.disable_auth() == null) : this.disable_auth.equals(that.disable_auth()))
           && ((this.enable_auth == null) ? (that.enable_auth() == null) : this.enable_auth.equals(that.enable_auth()))
           && (this.label.equals(that.label()))
           && ((this.last_exec == null) ? (that.last_exec() == null) : this.last_exec.equals(that.last_exec()))
           && ((this.next_exe_date == null) ? (that.next_exe_date() == null) : this.next_exe_date.equals(that.next_exe_date()))
           && ((this.picture_key == null) ? (that.picture_key() == null) : this.picture_key.equals(that.picture_key()))
           && ((this.resume == null) ? (that.resume() == null) : this.resume.equals(that.resume()))
           && ((this.scenario_clsid == null) ? (that.scenario_clsid() == null) : this.scenario_clsid.equals(that.scenario_clsid()))
           && ((this.scenario_key == null) ? (that.scenario_key() == null) : this.scenario_key.equals(that.scenario_key()))
           && ((this.start_type == null) ? (that.start_type() == null) : this.start_type.equals(that.start_type()))
           && ((this.trigger_key == null) ? (that.trigger_key() == null) : this.trigger_key.equals(that.trigger_key()))
           && ((this.favorite == null) ? (that.favorite() == null) : this.favorite.equals(that.favorite()))
           && ((this.livingScenario == null) ? (that.livingScenario() == null) : this.livingScenario.equals(that.livingScenario()))
           && ((this.visible == null) ? (that.visible() == null) : this.visible.equals(that.visible()))
           && ((this.outdated == null) ? (that.outdated() == null) : this.outdated.equals(that.outdated()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, and for each field multiplies by 1000003 and then XORs in that field's hash,
    // with null counting as 0. With _id 5, h becomes 1000003 and then 1000003 ^ 5 = 1000006. Field
    // order therefore changes the result, and null and FALSE hash differently, since FALSE hashes
    // to 1237.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit value into 32 bits by XORing its high and low halves. For example, -1L
    // folds to 0 and 5L stays 5.
    h ^= (int) ((_id >>> 32) ^ _id);
    h *= 1000003;
    h ^= (int) ((account_uid >>> 32) ^ account_uid);
    h *= 1000003;
    h ^= site_key.hashCode();
    h *= 1000003;
    h ^= (user_key == null) ? 0 : user_key.hashCode();
    h *= 1000003;
    h ^= (activated == null) ? 0 : activated.hashCode();
    h *= 1000003;
    h ^= (disable_auth == null) ? 0 : disable_auth.hashCode();
    h *= 1000003;
    h ^= (enable_auth == null) ? 0 : enable_auth.hashCode();
    h *= 1000003;
    h ^= label.hashCode();
    h *= 1000003;
    h ^= (last_exec == null) ? 0 : last_exec.hashCode();
    h *= 1000003;
    h ^= (next_exe_date == null) ? 0 : next_exe_date.hashCode();
    h *= 1000003;
    h ^= (picture_key == null) ? 0 : picture_key.hashCode();
    h *= 1000003;
    h ^= (resume == null) ? 0 : resume.hashCode();
    h *= 1000003;
    h ^= (scenario_clsid == null) ? 0 : scenario_clsid.hashCode();
    h *= 1000003;
    h ^= (scenario_key == null) ? 0 : scenario_key.hashCode();
    h *= 1000003;
    h ^= (start_type == null) ? 0 : start_type.hashCode();
    h *= 1000003;
    h ^= (trigger_key == null) ? 0 : trigger_key.hashCode();
    h *= 1000003;
    h ^= (favorite == null) ? 0 : favorite.hashCode();
    h *= 1000003;
    h ^= (livingScenario == null) ? 0 : livingScenario.hashCode();
    h *= 1000003;
    h ^= (visible == null) ? 0 : visible.hashCode();
    h *= 1000003;
    h ^= (outdated == null) ? 0 : outdated.hashCode();
    return h;
  }
}
