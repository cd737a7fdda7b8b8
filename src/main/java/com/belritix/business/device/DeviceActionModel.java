/*
 * Describes the device_action table and builds the statements the app runs against it. Rows are
 * read back through Mapper, which reads cursor columns by position and passes them to the Creator
 * held by a Factory, so a caller supplies its own model class once and reuses that Factory for
 * every query. Writes go one of three ways: through Marshal, which fills a ContentValues; through
 * the Factory's insertRow and delete builders, which return one-off SqlDelightStatement objects
 * with values written into the SQL or bound as numbered placeholders; or through the compiled
 * InsertRow, DeleteRow, DeleteAll and DeleteAllFromDevice classes, which are bound and executed
 * repeatedly. Each statement also records the set of table names it involves.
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
import java.util.Collections;
import java.util.List;

public interface DeviceActionModel {
  String TABLE_NAME = "device_action";

  String _ID = "_id";

  String PROP_CLSID = "prop_clsid";

  String ACTION_CLSID = "action_clsid";

  String LABEL = "label";

  String DEVICE_ID = "device_id";

  /**
   * _id is filled by SQLite's AUTOINCREMENT, so both insert paths below leave it out. The column
   * order here is the order Mapper reads, positions 0 to 4, from a SELECT *, so reordering or
   * adding columns means updating Mapper to match.
   */
  String CREATE_TABLE = ""
      + "CREATE TABLE device_action (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    prop_clsid TEXT,\n"
      + "    action_clsid TEXT NOT NULL,\n"
      + "    label TEXT,\n"
      + "    device_id INTEGER NOT NULL)";

  long _id();

  @Nullable
  String prop_clsid();

  @NonNull
  String action_clsid();

  @Nullable
  String label();

  long device_id();

  /**
   * Implemented by the caller to build its concrete model from raw column values; the parameters
   * follow the table's column order.
   */
  interface Creator<T extends DeviceActionModel> {
    T create(long _id, @Nullable String prop_clsid, @NonNull String action_clsid,
        @Nullable String label, long device_id);
  }

  final class Mapper<T extends DeviceActionModel> implements RowMapper<T> {
    private final Factory<T> deviceActionModelFactory;

    public Mapper(Factory<T> deviceActionModelFactory) {
      this.deviceActionModelFactory = deviceActionModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Position-based reads assume the cursor has the device_action column order of SELECT *.
      // Nullable TEXT columns are checked with isNull first so SQL NULL becomes Java null.
      // action_clsid is read without a check because the schema declares it NOT NULL.
      return deviceActionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.isNull(1) ? null : cursor.getString(1),
          cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.getLong(4)
      );
    }
  }

  /**
   * Collects column values in a single ContentValues that asContentValues returns directly, so
   * setter calls made after that still change the instance the caller holds.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * With a copy, all five columns are pre-set, including _id, so that key is carried along. With
     * null nothing is set, and the NOT NULL columns action_clsid and device_id must then be set by
     * the caller.
     */
    Marshal(@Nullable DeviceActionModel copy) {
      if (copy != null) {
        _id(copy._id());
        prop_clsid(copy.prop_clsid());
        action_clsid(copy.action_clsid());
        label(copy.label());
        device_id(copy.device_id());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal prop_clsid(String prop_clsid) {
      contentValues.put(PROP_CLSID, prop_clsid);
      return this;
    }

    public Marshal action_clsid(String action_clsid) {
      contentValues.put(ACTION_CLSID, action_clsid);
      return this;
    }

    public Marshal label(String label) {
      contentValues.put(LABEL, label);
      return this;
    }

    public Marshal device_id(long device_id) {
      contentValues.put(DEVICE_ID, device_id);
      return this;
    }
  }

  /**
   * Holds the caller's Creator; every Mapper built here creates its rows through it.
   */
  final class Factory<T extends DeviceActionModel> {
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
    @Deprecated public Marshal marshal(DeviceActionModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM device_action";

      return new SqlDelightStatement(sql, new String[0], Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    /**
     * A null prop produces "where prop_clsid IS null" with no arguments. A value such as "p"
     * produces "where prop_clsid IS ?1" with arguments ["p"]. Using IS instead of = lets the same
     * query shape match NULL rows.
     */
    public SqlDelightStatement selectAllByProp(@Nullable String prop) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT *\n"
          + "FROM device_action\n"
          + "where prop_clsid IS ");

      if (prop == null) {
        sql.append("null");
      } else {
        // The placeholder number is one more than the arguments already collected, which is always
        // 1 here because the list starts empty.
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(prop);
      }

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllByPropMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement selectAllByAction(@NonNull String action) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT *\n"
          + "FROM device_action\n"
          + "where action_clsid=");

      // action is always bound as ?1; it is never written into the SQL text.
      sql.append('?').append(_argsList.size() + 1);
      _argsList.add(action);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllByActionMapper() {
      return new Mapper<T>(this);
    }

    /**
     * The query reads the state table, filtered by its device_id column, and the statement's table
     * set names state, not device_action. Its rows must therefore be read with
     * selectAllByDeviceMapper, which returns a StateModel.Mapper, not this factory's Mapper.
     */
    public SqlDelightStatement selectAllByDevice(long device) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT *\n"
          + "FROM state\n"
          + "where device_id=");

      // The device id is appended as digits, so there are no bind arguments. For example, device 7
      // yields "where device_id=7".
      sql.append(device);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton("state"));
    }

    public <T1 extends StateModel> StateModel.Mapper<T1> selectAllByDeviceMapper(
        StateModel.Factory<T1> stateModelFactory) {
      return new StateModel.Mapper<T1>(stateModelFactory);
    }

    /**
     * Inserts an action for a prop (or null), bound to the specified device.
     */
    @Deprecated public SqlDelightStatement insertRow(@Nullable String prop_clsid,
        @NonNull String action_clsid, @Nullable String label, long device_id) {
      // Nullable strings become a literal null in the SQL and use up no placeholder, so the
      // placeholder numbers shift depending on which values were supplied.
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      int _rowIndexSql;
      sql.append(""
          + "INSERT INTO device_action(\n"
          + "    prop_clsid,\n"
          + "    action_clsid,\n"
          + "    label,\n"
          + "    device_id)\n"
          + "VALUES (");

      if (prop_clsid == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_argsList.size() + 1);
        _argsList.add(prop_clsid);
      }

      sql.append(", ");

      // _rowIndexSql keeps action_clsid's placeholder number so label can take the next one. With
      // prop_clsid null, action is ?1 and label ?2. With prop_clsid set, prop is ?1, action ?2 and
      // label ?3.
      sql.append('?').append(_rowIndexSql = (_argsList.size() + 1));
      _argsList.add(action_clsid);

      sql.append(", ");

      if (label == null) {
        sql.append("null");
      } else {
        sql.append('?').append(_rowIndexSql + 1);
        _argsList.add(label);
      }

      // device_id is inlined as digits, not bound, and the VALUES list is closed here.
      sql.append(", ").append(device_id).append(")");

      // Only Strings are ever added to _argsList here, so copying it into a String[] succeeds.
      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public SqlDelightStatement selectAllById(long _id) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      // The id is inlined into the SQL, so the argument array is empty.
      sql.append("SELECT * FROM device_action WHERE _id = ").append(_id);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    @Deprecated public SqlDelightStatement deleteRow(long _id) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      // Removes the one row with this _id; the id is inlined and no arguments are bound.
      sql.append("DELETE FROM device_action WHERE _id = ").append(_id);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }

    @Deprecated public SqlDelightStatement deleteAllFromDevice(long device_id) {
      List<Object> _argsList = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      // Removes every action row for the given device; the device id is inlined into the SQL text.
      sql.append("DELETE FROM device_action WHERE device_id = ").append(device_id);

      return new SqlDelightStatement(sql.toString(),
          _argsList.toArray(new String[_argsList.size()]), Collections.singleton(TABLE_NAME));
    }
  }

  /**
   * Compiled once against the given database. Call bind before each execution. _id is again left
   * to AUTOINCREMENT.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "INSERT INTO device_action(\n"
          + "    prop_clsid,\n"
          + "    action_clsid,\n"
          + "    label,\n"
          + "    device_id)\n"
          + "VALUES (?, ?, ?, ?)"));
    }

    /**
     * Placeholders are fixed at 1 to 4 whatever is null, unlike insertRow. Null strings are bound
     * as SQL NULL, and action_clsid is bound without a null check.
     */
    public void bind(@Nullable String prop_clsid, @NonNull String action_clsid,
        @Nullable String label, long device_id) {
      if (prop_clsid == null) {
        program.bindNull(1);
      } else {
        program.bindString(1, prop_clsid);
      }

      program.bindString(2, action_clsid);

      if (label == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, label);
      }

      program.bindLong(4, device_id);
    }
  }

  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "DELETE FROM device_action WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Empties the whole table; it takes no parameters, so DeleteAll has no bind method.
   */
  String DELETEALL = ""
      + "DELETE FROM device_action";

  final class DeleteAll extends SqlDelightCompiledStatement.Delete {
    public DeleteAll(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(DELETEALL));
    }
  }

  final class DeleteAllFromDevice extends SqlDelightCompiledStatement.Delete {
    public DeleteAllFromDevice(SQLiteDatabase database) {
      super(TABLE_NAME, database.compileStatement(""
          + "DELETE FROM device_action WHERE device_id = ?"));
    }

    /**
     * Binds the single placeholder; every action row with this device_id is removed when the
     * statement runs.
     */
    public void bind(long device_id) {
      program.bindLong(1, device_id);
    }
  }
}
