/*
 * Describes the device table and builds the statements used to read, insert and delete devices. It
 * follows the Factory, Creator and Mapper pattern, where a caller-supplied Creator builds model
 * objects from cursor columns read by position. It also defines a query joining each device to its
 * state and device_action rows. That query comes with its own tuple model, creator and mapper,
 * which split one wide cursor row into three models using the StateModel and DeviceActionModel
 * factories. The flags alarm and feedback_enabl are stored as INTEGER: every write path turns a
 * Boolean into 1, 0 or NULL, and every read compares the stored value with 1.
 */
package com.belritix.business.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public interface DeviceModel {
  String TABLE_NAME = "device";

  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String DEVICE_KEY = "device_key";

  String DEVICE_CLSID = "device_clsid";

  String ROOM_LABEL = "room_label";

  String CATEGORY_CLSID = "category_clsid";

  String LABEL = "label";

  String PICTURE_KEY = "picture_key";

  String PROT_CLSID = "prot_clsid";

  String ALARM = "alarm";

  String FEEDBACK_ENABL = "feedback_enabl";

  /**
   * The column order sets cursor positions 0 to 10, which both Mapper and
   * With_state_and_actionMapper read. alarm and feedback_enabl default to 0 only when an insert
   * leaves them out. The inserts in this file always name both columns, so passing null stores
   * NULL.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    account_uid INTEGER NOT NULL,\n"
      + "    device_key TEXT NOT NULL,\n"
      + "    device_clsid TEXT NOT NULL,\n"
      + "    room_label TEXT,\n"
      + "    category_clsid TEXT,\n"
      + "    label TEXT,\n"
      + "    picture_key TEXT,\n"
      + "    prot_clsid TEXT,\n"
      + "    alarm INTEGER DEFAULT 0,\n"
      + "    feedback_enabl INTEGER DEFAULT 0\n"
      + ")";

  long _id();

  long account_uid();

  @NonNull
  String device_key();

  @NonNull
  String device_clsid();

  @Nullable
  String room_label();

  @Nullable
  String category_clsid();

  @Nullable
  String label();

  @Nullable
  String picture_key();

  @Nullable
  String prot_clsid();

  /**
   * Null when the column holds SQL NULL. Any stored value other than 1 reads as false.
   */
  @Nullable
  Boolean alarm();

  @Nullable
  Boolean feedback_enabl();

  interface Creator<T extends DeviceModel> {
    T create(long _id, long account_uid, @NonNull String device_key, @NonNull String device_clsid,
        @Nullable String room_label, @Nullable String category_clsid, @Nullable String label,
        @Nullable String picture_key, @Nullable String prot_clsid, @Nullable Boolean alarm,
        @Nullable Boolean feedback_enabl);
  }

  final class Mapper<T extends DeviceModel> implements RowMapper<T> {
    private final Factory<T> deviceModelFactory;

    public Mapper(Factory<T> deviceModelFactory) {
      this.deviceModelFactory = deviceModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Positions assume the column order of SELECT * from device. For the two flags, isNull is
      // checked first so NULL stays null; otherwise only 1 gives true, so a stored 2 maps to
      // false. device_key and device_clsid are read unchecked because they are NOT NULL.
      return deviceModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getInt(9) == 1,
          cursor.isNull(10) ? null : cursor.getInt(10) == 1
      );
    }
  }

  final class Marshal {
    /**
     * One ContentValues is shared by all setters and returned as-is by asContentValues.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a copy, all eleven columns are pre-set, including _id. With null, the NOT NULL columns
     * account_uid, device_key and device_clsid must be set by the caller.
     */
    Marshal(@Nullable DeviceModel copy) {
      if (copy != null) {
        _id(copy._id());
        account_uid(copy.account_uid());
        device_key(copy.device_key());
        device_clsid(copy.device_clsid());
        room_label(copy.room_label());
        category_clsid(copy.category_clsid());
        label(copy.label());
        picture_key(copy.picture_key());
        prot_clsid(copy.prot_clsid());
        alarm(copy.alarm());
        feedback_enabl(copy.feedback_enabl());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal account_uid(long account_uid) {
      contentValues.put(ACCOUNT_UID, account_uid);
      return this;
    }

    public Marshal device_key(String device_key) {
      contentValues.put(DEVICE_KEY, device_key);
      return this;
    }

    public Marshal device_clsid(String device_clsid) {
      contentValues.put(DEVICE_CLSID, device_clsid);
      return this;
    }

    public Marshal room_label(String room_label) {
      contentValues.put(ROOM_LABEL, room_label);
      return this;
    }

    public Marshal category_clsid(String category_clsid) {
      contentValues.put(CATEGORY_CLSID, category_clsid);
      return this;
    }

    public Marshal label(String label) {
      contentValues.put(LABEL, label);
      return this;
    }

    public Marshal picture_key(String picture_key) {
      contentValues.put(PICTURE_KEY, picture_key);
      return this;
    }

    public Marshal prot_clsid(String prot_clsid) {
      contentValues.put(PROT_CLSID, prot_clsid);
      return this;
    }

    /**
     * Keeps three states: null is written through putNull as SQL NULL rather than as 0, so the
     * column default does not apply.
     */
    public Marshal alarm(Boolean alarm) {
      if (alarm == null) {
        contentValues.putNull(ALARM);
      } else {
        contentValues.put(ALARM, alarm ? 1 : 0);
      }
      return this;
    }

    /**
     * Same three-state conversion as alarm: true becomes 1, false 0, null NULL.
     */
    public Marshal feedback_enabl(Boolean feedback_enabl) {
      if (feedback_enabl == null) {
        contentValues.putNull(FEEDBACK_ENABL);
      } else {
        contentValues.put(FEEDBACK_ENABL, feedback_enabl ? 1 : 0);
      }
      return this;
    }
  }

  final class Factory<T extends DeviceModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Prepare an insert or update of this table by marshaling column values.
     * Like a builder, for each column in the table set the appropriate column value on the returned
     * Marshal object. Using the marshal builder when inserting or updating can make your code
     * forward compatible, when new columns are added. Note that this could also be a disadvantage
     * because the new columns could adversely affect how your number of insert statements work.
     * Be sure to set all NON NULL columns!
     *
     * @return A new Marshal object for inserting or updating into this table.
     */
    @Deprecated public Marshal marshal() {
      return new Marshal(null);
    }

    /**
     * @return a Marshal object that has all fields pre-filled for this model
     */
    @Deprecated public Marshal marshal(DeviceModel copy) {
      return new Marshal(copy);
    }

    /**
     * Inner joins mean a device appears only if it has at least one state row and one
     * device_action row. A device with 2 states and 3 actions yields 2 × 3 = 6 rows. SELECT *
     * returns device columns first, then state, then device_action, which is the order
     * With_state_and_actionMapper reads them.
     */
    public SqlDelightStatement with_state_and_action() {
      String sql = ""
          + "SELECT *\n"
          + "FROM device\n"
          + "JOIN state\n"
          + "ON device._id = state.device_id\n"
          + "JOIN device_action\n"
          + "ON device._id = device_action.device_id";

      // LinkedHashSet keeps the listed order and drops duplicates. The set is wrapped unmodifiable
      // before it is handed to the statement.
      Set<String> _tables = new LinkedHashSet<>(Arrays.asList(new String[] {
        TABLE_NAME, "state", DeviceActionModel.TABLE_NAME
      }));

      return new SqlDelightStatement(sql, new String[0], Collections.unmodifiableSet(_tables));
    }

    public <T2 extends StateModel, T3 extends DeviceActionModel, R extends With_state_and_actionModel<T, T2, T3>> With_state_and_actionMapper<T, T2, T3, R> with_state_and_actionMapper(
        With_state_and_actionCreator<T, T2, T3, R> creator,
        StateModel.Factory<T2> stateModelFactory,
        DeviceActionModel.Factory<T3> deviceActionModelFactory) {
      // The factory passes itself as the device factory, so the device part of every joined row is
      // built with this factory's Creator.
      return new With_state_and_actionMapper<T, T2, T3, R>(creator, this,
          stateModelFactory, deviceActionModelFactory);
    }

    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM device";

      return new SqlDelightStatement(sql, new String[0], Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Inserts a device, bound to a specific account, into the database.
     */
    @Deprecated public SqlDelightStatement insertRow(long account_uid,
        @NonNull String device_key, @NonNull String device_clsid, @Nullable String room_label,
        @Nullable String category_clsid, @Nullable String label, @Nullable String picture_key,
        @Nullable String prot_clsid, @Nullable Boolean alarm, @Nullable Boolean feedback_enabl) {
      // account_uid, alarm and feedback_enabl are written into the SQL text. Only non-null strings
      // become numbered placeholders, and _id is left to AUTOINCREMENT.
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      int _rowIndexSql;
      sql.append(""
          + "INSERT INTO device(\n"
          + "    account_uid,\n"
          + "    device_key,\n"
          + "    device_clsid,\n"
          + "    room_label,\n"
          + "    category_clsid,\n"
          + "    label,\n"
          + "    picture_key,\n"
          + "    prot_clsid,\n"
          + "    alarm,\n"
          + "    feedback_enabl)\n"
          + "VALUES (")
          .append(account_uid)
          .append(", ");

      // device_key is always ?1 because nothing has been collected yet. device_clsid then takes
      // _rowIndexSql + 1, that is ?2.
      sql.append('?').append(_rowIndexSql = (_argsList.size() + 1));
      _argsList.add(device_key);

      sql.append(", ");

      sql.append('?').append(_rowIndexSql + 1);
      _argsList.add(device_clsid);

      sql.append(", ");

      // From here numbering follows the argument count. For example, room_label null and
      // category_clsid "c", with later strings null, gives "?1, ?2, null, ?3, null, ..." and
      // arguments [device_key, device_clsid, "c"].
      if (room_label == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(room_label);
      }

      sql.append(", ");

      if (category_clsid == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(category_clsid);
      }

      sql.append(", ");

      if (label == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(label);
      }

      sql.append(", ");

      if (picture_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(picture_key);
      }

      sql.append(", ");

      if (prot_clsid == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(prot_clsid);
      }

      sql.append(", ");

      // Each flag is inlined as 1, 0 or a literal null; null stores NULL instead of the column
      // default of 0.
      if (alarm == null) {
        sql.append("null");
      } else {
        sql.append(alarm ? 1 : 0);
      }

      sql.append(", ");

      if (feedback_enabl == null) {
        sql.append("null");
      } else {
        sql.append(feedback_enabl ? 1 : 0);
      }

      sql.append(")");

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public SqlDelightStatement selectAllById(long id) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      // The id is inlined into the SQL, so no arguments are bound.
      sql.append("SELECT * FROM device WHERE _id = ").append(id);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    /**
     * The key is bound as ?1. The schema has no unique constraint on device_key, so every row with
     * a matching key is returned.
     */
    public SqlDelightStatement selectAllByKey(@NonNull String key) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT * FROM device WHERE device_key = ");

      sql.append('?').append(_argsList.size() + 1);
      _argsList.add(key);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllByKeyMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Removes only the devices belonging to the given account, not the whole table; the account id
     * is inlined into the SQL.
     */
    @Deprecated public SqlDelightStatement deleteAll(long account_uid) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM device WHERE account_uid = ").append(account_uid);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }
  }

  /**
   * One joined row split into its three parts, each built by the matching factory's Creator.
   */
  interface With_state_and_actionModel<T1 extends DeviceModel, T2 extends StateModel, T3 extends DeviceActionModel> {
    @NonNull
    T1 device();

    @NonNull
    T2 state();

    @NonNull
    T3 device_action();
  }

  /**
   * Implemented by the caller to combine the three models built from one joined row into its own
   * result type.
   */
  interface With_state_and_actionCreator<T1 extends DeviceModel, T2 extends StateModel, T3 extends DeviceActionModel, T extends With_state_and_actionModel<T1, T2, T3>> {
    T create(@NonNull T1 device, @NonNull T2 state, @NonNull T3 device_action);
  }

  final class With_state_and_actionMapper<T1 extends DeviceModel, T2 extends StateModel, T3 extends DeviceActionModel, T extends With_state_and_actionModel<T1, T2, T3>> implements RowMapper<T> {
    private final With_state_and_actionCreator<T1, T2, T3, T> creator;

    private final DeviceModel.Factory<T1> deviceModelFactory;

    private final StateModel.Factory<T2> stateModelFactory;

    private final DeviceActionModel.Factory<T3> deviceActionModelFactory;

    public With_state_and_actionMapper(With_state_and_actionCreator<T1, T2, T3, T> creator,
        DeviceModel.Factory<T1> deviceModelFactory, StateModel.Factory<T2> stateModelFactory,
        DeviceActionModel.Factory<T3> deviceActionModelFactory) {
      this.creator = creator;
      this.deviceModelFactory = deviceModelFactory;
      this.stateModelFactory = stateModelFactory;
      this.deviceActionModelFactory = deviceActionModelFactory;
    }

    @Override
    public @NonNull T map(@NonNull Cursor cursor) {
      // Fixed offsets: device occupies 0–10, state 11–16 and device_action 17–21, matching SELECT
      // * over the three tables in join order. Adding or reordering a column in any of them shifts
      // the offsets of every later part.
      return creator.create(deviceModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getString(4),
          cursor.isNull(5) ? null : cursor.getString(5),
          cursor.isNull(6) ? null : cursor.getString(6),
          cursor.isNull(7) ? null : cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getInt(9) == 1,
          cursor.isNull(10) ? null : cursor.getInt(10) == 1
      ), stateModelFactory.creator.create(
          cursor.getLong(11),
          cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getString(13),
          cursor.isNull(14) ? null : cursor.getString(14),
          cursor.isNull(15) ? null : cursor.getString(15),
          cursor.getLong(16)
      ), deviceActionModelFactory.creator.create(
          cursor.getLong(17),
          cursor.isNull(18) ? null : cursor.getString(18),
          cursor.getString(19),
          cursor.isNull(20) ? null : cursor.getString(20),
          cursor.getLong(21)
      ));
    }
  }

  /**
   * Ten fixed placeholders are compiled once against the given database. Call bind before each
   * execution. _id is left to AUTOINCREMENT.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "INSERT INTO device(\n"
          + "    account_uid,\n"
          + "    device_key,\n"
          + "    device_clsid,\n"
          + "    room_label,\n"
          + "    category_clsid,\n"
          + "    label,\n"
          + "    picture_key,\n"
          + "    prot_clsid,\n"
          + "    alarm,\n"
          + "    feedback_enabl)\n"
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"));
    }

    public void bind(long account_uid, @NonNull String device_key, @NonNull String device_clsid,
        @Nullable String room_label, @Nullable String category_clsid, @Nullable String label,
        @Nullable String picture_key, @Nullable String prot_clsid, @Nullable Boolean alarm,
        @Nullable Boolean feedback_enabl) {
      // Positions 1 to 10 always follow the column list above, whichever values are null.
      program.bindLong(1, account_uid);

      program.bindString(2, device_key);

      program.bindString(3, device_clsid);

      if (room_label == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, room_label);
      }

      if (category_clsid == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, category_clsid);
      }

      if (label == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, label);
      }

      if (picture_key == null) {
        program.bindNull(7);
      } else {
        program.bindString(7, picture_key);
      }

      if (prot_clsid == null) {
        program.bindNull(8);
      } else {
        program.bindString(8, prot_clsid);
      }

      // Each flag is bound as long 1 or 0. null binds SQL NULL, so the column default of 0 is not
      // used.
      if (alarm == null) {
        program.bindNull(9);
      } else {
        program.bindLong(9, alarm ? 1 : 0);
      }

      if (feedback_enabl == null) {
        program.bindNull(10);
      } else {
        program.bindLong(10, feedback_enabl ? 1 : 0);
      }
    }
  }

  /**
   * Deletes only the rows of one account, like Factory.deleteAll, rather than clearing the whole
   * table; bind the account id before executing.
   */
  final class DeleteAll extends SqlDelightCompiledStatement.Delete {
    public DeleteAll(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "DELETE FROM device WHERE account_uid = ?"));
    }

    public void bind(long account_uid) {
      program.bindLong(1, account_uid);
    }
  }
}
