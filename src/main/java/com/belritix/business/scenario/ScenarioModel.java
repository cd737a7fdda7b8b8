/*
 * Defines the SQLite `scenario` table and the helpers that read and write its rows. The table has
 * a schema, a read-only row view and a Creator callback that builds row objects. Mapper reads a
 * cursor row by column position and passes the values to the Creator held by a Factory. Factory
 * builds SQL text plus string arguments, writing numbers, flags and nulls straight into the SQL
 * and binding only non-null strings as placeholders. Marshal collects column values into
 * ContentValues. InsertRow, DeleteAll and Set_last_exec wrap precompiled statements whose slots
 * are filled by their bind methods.
 */
package com.belritix.business.scenario;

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

/**
 * Each accessor mirrors one column of CREATE_TABLE. Instances are made by a Creator when Mapper
 * reads a row.
 */
public interface ScenarioModel {
  String TABLE_NAME = "scenario";

  /**
   * These column names are spelled the same as in CREATE_TABLE. Marshal and the statement builders
   * repeat the names as string literals instead of using these constants, so renaming a column
   * means changing both places.
   */
  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String SITE_KEY = "site_key";

  String USER_KEY = "user_key";

  String ACTIVATED = "activated";

  String DISABLE_AUTH = "disable_auth";

  String ENABLE_AUTH = "enable_auth";

  String LABEL = "label";

  String LAST_EXEC = "last_exec";

  String NEXT_EXE_DATE = "next_exe_date";

  String PICTURE_KEY = "picture_key";

  String RESUME = "resume";

  String SCENARIO_CLSID = "scenario_clsid";

  String SCENARIO_KEY = "scenario_key";

  String START_TYPE = "start_type";

  String TRIGGER_KEY = "trigger_key";

  String FAVORITE = "favorite";

  String LIVINGSCENARIO = "livingScenario";

  String VISIBLE = "visible";
  String OUTDATED = "outdated";

  /**
   * The column order here sets the positions Mapper reads through SELECT *. account_uid, site_key
   * and label are NOT NULL. The flag columns default to 0 only when an INSERT leaves them out; an
   * explicit NULL is stored as NULL.
   */
  String CREATE_TABLE = "CREATE TABLE scenario (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    account_uid INTEGER NOT NULL,\n"
      + "    site_key TEXT NOT NULL,\n"
      + "    user_key TEXT,\n"
      + "    activated INTEGER DEFAULT 0,\n"
      + "    disable_auth INTEGER DEFAULT 0,\n"
      + "    enable_auth INTEGER DEFAULT 0,\n"
      + "    label TEXT NOT NULL,\n"
      + "    last_exec TEXT,\n"
      + "    next_exe_date TEXT,\n"
      + "    picture_key TEXT,\n"
      + "    resume TEXT,\n"
      + "    scenario_clsid TEXT,\n"
      + "    scenario_key TEXT,\n"
      + "    start_type TEXT,\n"
      + "    trigger_key TEXT,\n"
      + "    favorite INTEGER DEFAULT 0,\n"
      + "    livingScenario INTEGER DEFAULT 0,\n"
      + "    visible INTEGER DEFAULT 0,\n"
      + "    outdated INTEGER DEFAULT 0\n"
      + ")";

  /**
   * Filled by the AUTOINCREMENT primary key, so it is never null and can be a primitive long.
   */
  long _id();

  long account_uid();

  @NonNull
  String site_key();

  @Nullable
  String user_key();

  /**
   * The flag accessors return Boolean rather than boolean because their columns allow NULL. Null
   * means the column holds SQL NULL, which is not the same as false.
   */
  @Nullable
  Boolean activated();

  @Nullable
  Boolean disable_auth();

  @Nullable
  Boolean enable_auth();

  @NonNull
  String label();

  @Nullable
  String last_exec();

  @Nullable
  String next_exe_date();

  @Nullable
  String picture_key();

  @Nullable
  String resume();

  @Nullable
  String scenario_clsid();

  @Nullable
  String scenario_key();

  @Nullable
  String start_type();

  @Nullable
  String trigger_key();

  @Nullable
  Boolean favorite();

  @Nullable
  Boolean livingScenario();

  @Nullable
  Boolean visible();
  @Nullable
  Boolean outdated();

  /**
   * The parameters follow the table's column order, and Mapper passes values in exactly that
   * order. Swapping two parameters of the same type would still compile but would put values into
   * the wrong columns.
   */
  interface Creator<T extends ScenarioModel> {
    T create(long _id, long account_uid, @NonNull String site_key,
             @Nullable String user_key, @Nullable Boolean activated,
             @Nullable Boolean disable_auth, @Nullable Boolean enable_auth,
             @NonNull String label, @Nullable String last_exec,
             @Nullable String next_exe_date, @Nullable String picture_key,
             @Nullable String resume, @Nullable String scenario_clsid,
             @Nullable String scenario_key, @Nullable String start_type,
             @Nullable String trigger_key, @Nullable Boolean favorite,
             @Nullable Boolean livingScenario, @Nullable Boolean visible,
             @Nullable Boolean outdated);
  }

  /**
   * Turns one cursor row into a T. It does this by reading fixed column indexes and delegating
   * construction to the factory's Creator.
   */
  public static final class Mapper<T extends ScenarioModel>
      implements RowMapper<T> {
    private final Factory<T> scenarioModelFactory;

    public Mapper(Factory<T> scenarioModelFactory) {
      this.scenarioModelFactory = scenarioModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Columns are read by index 0 to 19, so the cursor must list all columns in CREATE_TABLE
      // order, as SELECT * on this table does. Indexes 2 and 7 are read without a null check
      // because site_key and label are NOT NULL. For the flag columns, NULL stays null, 1 becomes
      // true and any other integer becomes false; a stored 2, for example, maps to false.
      return scenarioModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.isNull(3) ? null : cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getInt(4) == 1,
          cursor.isNull(5) ? null : cursor.getInt(5) == 1,
          cursor.isNull(6) ? null : cursor.getInt(6) == 1,
          cursor.getString(7),
          cursor.isNull(8) ? null : cursor.getString(8),
          cursor.isNull(9) ? null : cursor.getString(9),
          cursor.isNull(10) ? null : cursor.getString(10),
          cursor.isNull(11) ? null : cursor.getString(11),
          cursor.isNull(12) ? null : cursor.getString(12),
          cursor.isNull(13) ? null : cursor.getString(13),
          cursor.isNull(14) ? null : cursor.getString(14),
          cursor.isNull(15) ? null : cursor.getString(15),
          cursor.isNull(16) ? null : cursor.getInt(16) == 1,
          cursor.isNull(17) ? null : cursor.getInt(17) == 1,
          cursor.isNull(18) ? null : cursor.getInt(18) == 1,
              cursor.isNull(19) ? null : cursor.getInt(19) == 1

      );
    }
  }

  /**
   * Builds a ContentValues map one column at a time. Each setter overwrites its key and returns
   * this so calls can be chained. Only the keys that were set appear in the map.
   */
  public static final class Marshal {
    /**
     * This same map is returned by asContentValues. Setter calls made after that call therefore
     * still change the returned object.
     */
    protected final ContentValues contentValues = new ContentValues();

    /**
     * Package-private, so outside code reaches it only through Factory.marshal. A null copy starts
     * an empty map. A non-null copy fills all 20 columns, including _id, so inserting the result
     * writes the copy's _id explicitly.
     */
    Marshal(@Nullable ScenarioModel copy) {
      if (copy != null) {
        _id(copy._id());
        account_uid(copy.account_uid());
        site_key(copy.site_key());
        user_key(copy.user_key());
        activated(copy.activated());
        disable_auth(copy.disable_auth());
        enable_auth(copy.enable_auth());
        label(copy.label());
        last_exec(copy.last_exec());
        next_exe_date(copy.next_exe_date());
        picture_key(copy.picture_key());
        resume(copy.resume());
        scenario_clsid(copy.scenario_clsid());
        scenario_key(copy.scenario_key());
        start_type(copy.start_type());
        trigger_key(copy.trigger_key());
        favorite(copy.favorite());
        livingScenario(copy.livingScenario());
        visible(copy.visible());
        outdated(copy.outdated());
      }
    }

    /**
     * Returns the live map, not a snapshot of it.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal account_uid(long account_uid) {
      contentValues.put("account_uid", account_uid);
      return this;
    }

    public Marshal site_key(String site_key) {
      contentValues.put("site_key", site_key);
      return this;
    }

    /**
     * The String setters pass null straight to put, so the key stays present with a null value.
     */
    public Marshal user_key(String user_key) {
      contentValues.put("user_key", user_key);
      return this;
    }

    /**
     * Flags are stored as 1 or 0 to match Mapper's `== 1` test. Null goes through putNull, so the
     * key is present and writes SQL NULL. Never calling the setter instead leaves the key out
     * entirely.
     */
    public Marshal activated(Boolean activated) {
      if (activated == null) {
        contentValues.putNull("activated");
      } else {
        contentValues.put("activated", activated ? 1 : 0);
      }
      return this;
    }

    public Marshal disable_auth(Boolean disable_auth) {
      if (disable_auth == null) {
        contentValues.putNull("disable_auth");
      } else {
        contentValues.put("disable_auth", disable_auth ? 1 : 0);
      }
      return this;
    }

    public Marshal enable_auth(Boolean enable_auth) {
      if (enable_auth == null) {
        contentValues.putNull("enable_auth");
      } else {
        contentValues.put("enable_auth", enable_auth ? 1 : 0);
      }
      return this;
    }

    public Marshal label(String label) {
      contentValues.put("label", label);
      return this;
    }

    public Marshal last_exec(String last_exec) {
      contentValues.put("last_exec", last_exec);
      return this;
    }

    public Marshal next_exe_date(String next_exe_date) {
      contentValues.put("next_exe_date", next_exe_date);
      return this;
    }

    public Marshal picture_key(String picture_key) {
      contentValues.put("picture_key", picture_key);
      return this;
    }

    public Marshal resume(String resume) {
      contentValues.put("resume", resume);
      return this;
    }

    public Marshal scenario_clsid(String scenario_clsid) {
      contentValues.put("scenario_clsid", scenario_clsid);
      return this;
    }

    public Marshal scenario_key(String scenario_key) {
      contentValues.put("scenario_key", scenario_key);
      return this;
    }

    public Marshal start_type(String start_type) {
      contentValues.put("start_type", start_type);
      return this;
    }

    public Marshal trigger_key(String trigger_key) {
      contentValues.put("trigger_key", trigger_key);
      return this;
    }

    public Marshal favorite(Boolean favorite) {
      if (favorite == null) {
        contentValues.putNull("favorite");
      } else {
        contentValues.put("favorite", favorite ? 1 : 0);
      }
      return this;
    }

    public Marshal livingScenario(Boolean livingScenario) {
      if (livingScenario == null) {
        contentValues.putNull("livingScenario");
      } else {
        contentValues.put("livingScenario", livingScenario ? 1 : 0);
      }
      return this;
    }

    public Marshal visible(Boolean visible) {
      if (visible == null) {
        contentValues.putNull("visible");
      } else {
        contentValues.put("visible", visible ? 1 : 0);
      }
      return this;
    }

    public Marshal outdated(Boolean outdated) {
      if (outdated == null) {
        contentValues.putNull("outdated");
      } else {
        contentValues.put("outdated", outdated ? 1 : 0);
      }
      return this;
    }
  }

  /**
   * Holds the Creator that every Mapper built here uses. Each *Mapper method returns a new Mapper
   * over this same factory, so the queries that select every column differ only in their SQL. Each
   * returned statement names `scenario` as the only table it touches.
   */
  public static final class Factory<T extends ScenarioModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    /**
     * Takes no arguments, so the argument array is empty.
     */
    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM scenario";

      return new SqlDelightStatement(sql,
          new String[0],
          Collections.<String>singleton("scenario"));
    }

    public Mapper<T> selectAllMapper() {
      return new Mapper<>(this);
    }

    /**
     * site_key is always bound. user_key is bound only when it is non-null.
     */
    public SqlDelightStatement selectAllByUser(@NonNull String site_key,
        @Nullable String user_key) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "SELECT *\n"
          + "FROM scenario\n"
          + "where site_key=");
      // site_key always takes placeholder ?1 and the first argument slot.
      sql.append('?').append(1);
      args.add(site_key);
      sql.append(" AND user_key=");
      // A null user_key is written into the SQL as the literal `null` and adds no argument. For
      // example, ("s", "u") gives `where site_key=?1 AND user_key=?2` with args [s, u], while
      // ("s", null) gives `... AND user_key=null` with args [s].
      if (user_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(2);
        args.add(user_key);
      }

      // The argument array has exactly as many entries as there are placeholders appended above.
      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }

    public Mapper<T> selectAllByUserMapper() {
      return new Mapper<>(this);
    }

    /**
     * The column list leaves out _id and outdated. _id is assigned by AUTOINCREMENT and outdated
     * takes its column default of 0.
     */
    @Deprecated
    public SqlDelightStatement insertRow(long account_uid,
        @NonNull String site_key, @Nullable String user_key,
        @Nullable Boolean activated, @Nullable Boolean disable_auth,
        @Nullable Boolean enable_auth, @NonNull String label,
        @Nullable String last_exec, @Nullable String next_exe_date,
        @Nullable String picture_key, @Nullable String resume,
        @Nullable String scenario_clsid, @Nullable String scenario_key,
        @Nullable String start_type, @Nullable String trigger_key,
        @Nullable Boolean favorite, @Nullable Boolean livingScenario,
        @Nullable Boolean visible) {
      // index counts only the placeholders that are actually emitted. It is post-incremented at
      // each use, and args must be appended in the same order so that placeholder ?n matches
      // args[n-1].
      int index = 1;
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "INSERT INTO scenario(\n"
          + "    account_uid,\n"
          + "    site_key,\n"
          + "    user_key,\n"
          + "    activated,\n"
          + "    disable_auth,\n"
          + "    enable_auth,\n"
          + "    label,\n"
          + "    last_exec,\n"
          + "    next_exe_date,\n"
          + "    picture_key,\n"
          + "    resume,\n"
          + "    scenario_clsid,\n"
          + "    scenario_key,\n"
          + "    start_type,\n"
          + "    trigger_key,\n"
          + "    favorite,\n"
          + "    livingScenario,\n"
          + "    visible)\n"
          + "VALUES (");

      // account_uid is written as a numeric literal and uses no placeholder.
      sql.append(account_uid);
      sql.append(", ");
      // site_key is the first bound value, so it always gets ?1.
      sql.append('?').append(index++);
      args.add(site_key);
      sql.append(", ");
      // When user_key is null, label later gets ?2. When user_key is "u", user_key takes ?2 and
      // label takes ?3. Each null string shifts the numbering of every bound string after it.
      if (user_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(user_key);
      }
      sql.append(", ");
      // The three flags and the last three later on are written inline as 1, 0 or null, so they
      // never advance index or add to args.
      if (activated == null) {
        sql.append("null");
      } else {
        sql.append(activated ? 1 : 0);
      }
      sql.append(", ");
      if (disable_auth == null) {
        sql.append("null");
      } else {
        sql.append(disable_auth ? 1 : 0);
      }
      sql.append(", ");
      if (enable_auth == null) {
        sql.append("null");
      } else {
        sql.append(enable_auth ? 1 : 0);
      }
      sql.append(", ");
      // label is NOT NULL, so it is bound without a null check.
      sql.append('?').append(index++);
      args.add(label);
      sql.append(", ");
      // The nullable text columns follow the user_key pattern: the literal null, or the next
      // placeholder plus an argument.
      if (last_exec == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(last_exec);
      }
      sql.append(", ");
      if (next_exe_date == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(next_exe_date);
      }
      sql.append(", ");
      if (picture_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(picture_key);
      }
      sql.append(", ");
      if (resume == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(resume);
      }
      sql.append(", ");
      if (scenario_clsid == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(scenario_clsid);
      }
      sql.append(", ");
      if (scenario_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(scenario_key);
      }
      sql.append(", ");
      if (start_type == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(start_type);
      }
      sql.append(", ");
      if (trigger_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(index++);
        args.add(trigger_key);
      }
      sql.append(", ");
      if (favorite == null) {
        sql.append("null");
      } else {
        sql.append(favorite ? 1 : 0);
      }
      sql.append(", ");
      if (livingScenario == null) {
        sql.append("null");
      } else {
        sql.append(livingScenario ? 1 : 0);
      }
      sql.append(", ");
      if (visible == null) {
        sql.append("null");
      } else {
        sql.append(visible ? 1 : 0);
      }
      // Closes VALUES after 18 comma-separated values, one for each of the 18 listed columns.
      sql.append(")");

      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }

    /**
     * Starts with an empty map, so only the columns that get set are written.
     */
    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    /**
     * Seeds the map with every column of copy, _id included.
     */
    @Deprecated
    public Marshal marshal(ScenarioModel copy) {
      return new Marshal(copy);
    }

    /**
     * The _id value is written into the SQL as a literal, so the argument array is empty.
     */
    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT * FROM scenario WHERE _id = ");
      sql.append(_id);

      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<>(this);
    }

    /**
     * Follows the same null rule as user_key in selectAllByUser. A non-null key is bound as ?1; a
     * null key becomes the literal `null` with no arguments.
     */
    public SqlDelightStatement selectAllByKey(@Nullable String scenario_key) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT * FROM scenario WHERE scenario_key = ");
      if (scenario_key == null) {
        sql.append("null");
      } else {
        sql.append('?').append(1);
        args.add(scenario_key);
      }

      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }

    public Mapper<T> selectAllByKeyMapper() {
      return new Mapper<>(this);
    }

    /**
     * account_uid is written inline. Every row whose account_uid matches is deleted.
     */
    @Deprecated
    public SqlDelightStatement deleteAll(long account_uid) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM scenario WHERE account_uid = ");
      sql.append(account_uid);

      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }

    /**
     * last_exec is bound as ?1, or written as `null`, and _id is appended as a literal. For
     * example, ("x", 5) produces `update scenario\nSET last_exec = ?1\nWHERE _id = 5` with args
     * [x].
     */
    @Deprecated
    public SqlDelightStatement set_last_exec(@Nullable String last_exec,
        long _id) {
      List<String> args = new ArrayList<>();
      StringBuilder sql = new StringBuilder();
      sql.append(""
          + "update scenario\n"
          + "SET last_exec = ");
      if (last_exec == null) {
        sql.append("null");
      } else {
        sql.append('?').append(1);
        args.add(last_exec);
      }
      sql.append(""
          + "\n"
          + "WHERE _id = ").append(_id);

      return new SqlDelightStatement(sql.toString(),
          args.toArray(new String[args.size()]),
          Collections.<String>singleton("scenario"));
    }
  }

  /**
   * Compiles the INSERT once against the given database, with 18 slots in the listed column order.
   * Like insertRow, it leaves out _id and outdated, so the database fills them with AUTOINCREMENT
   * and DEFAULT 0.
   */
  public static final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("scenario", database.compileStatement(""
          + "INSERT INTO scenario(\n"
          + "    account_uid,\n"
          + "    site_key,\n"
          + "    user_key,\n"
          + "    activated,\n"
          + "    disable_auth,\n"
          + "    enable_auth,\n"
          + "    label,\n"
          + "    last_exec,\n"
          + "    next_exe_date,\n"
          + "    picture_key,\n"
          + "    resume,\n"
          + "    scenario_clsid,\n"
          + "    scenario_key,\n"
          + "    start_type,\n"
          + "    trigger_key,\n"
          + "    favorite,\n"
          + "    livingScenario,\n"
          + "    visible)\n"
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"));
    }

    /**
     * Every call sets all 18 slots, either to a value or to NULL. Values from an earlier bind
     * therefore never carry over into the next row. Slot numbers follow the column list in the
     * compiled SQL, not the Creator's parameter order.
     */
    public void bind(long account_uid, @NonNull String site_key,
        @Nullable String user_key, @Nullable Boolean activated,
        @Nullable Boolean disable_auth, @Nullable Boolean enable_auth,
        @NonNull String label, @Nullable String last_exec,
        @Nullable String next_exe_date, @Nullable String picture_key,
        @Nullable String resume, @Nullable String scenario_clsid,
        @Nullable String scenario_key, @Nullable String start_type,
        @Nullable String trigger_key, @Nullable Boolean favorite,
        @Nullable Boolean livingScenario, @Nullable Boolean visible) {
      // Slot 1 is account_uid; site_key and label are bound directly because their columns are NOT
      // NULL.
      program.bindLong(1, account_uid);
      program.bindString(2, site_key);
      if (user_key == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, user_key);
      }
      // Flags are bound as 1L or 0L, or as NULL, matching what Mapper decodes.
      if (activated == null) {
        program.bindNull(4);
      } else {
        program.bindLong(4, activated ? 1L : 0L);
      }
      if (disable_auth == null) {
        program.bindNull(5);
      } else {
        program.bindLong(5, disable_auth ? 1L : 0L);
      }
      if (enable_auth == null) {
        program.bindNull(6);
      } else {
        program.bindLong(6, enable_auth ? 1L : 0L);
      }
      program.bindString(7, label);
      if (last_exec == null) {
        program.bindNull(8);
      } else {
        program.bindString(8, last_exec);
      }
      if (next_exe_date == null) {
        program.bindNull(9);
      } else {
        program.bindString(9, next_exe_date);
      }
      if (picture_key == null) {
        program.bindNull(10);
      } else {
        program.bindString(10, picture_key);
      }
      if (resume == null) {
        program.bindNull(11);
      } else {
        program.bindString(11, resume);
      }
      if (scenario_clsid == null) {
        program.bindNull(12);
      } else {
        program.bindString(12, scenario_clsid);
      }
      if (scenario_key == null) {
        program.bindNull(13);
      } else {
        program.bindString(13, scenario_key);
      }
      if (start_type == null) {
        program.bindNull(14);
      } else {
        program.bindString(14, start_type);
      }
      if (trigger_key == null) {
        program.bindNull(15);
      } else {
        program.bindString(15, trigger_key);
      }
      if (favorite == null) {
        program.bindNull(16);
      } else {
        program.bindLong(16, favorite ? 1L : 0L);
      }
      if (livingScenario == null) {
        program.bindNull(17);
      } else {
        program.bindLong(17, livingScenario ? 1L : 0L);
      }
      if (visible == null) {
        program.bindNull(18);
      } else {
        program.bindLong(18, visible ? 1L : 0L);
      }
    }
  }

  /**
   * Compiles a delete with a single slot for the account id. It removes all of that account's rows
   * once bound.
   */
  public static final class DeleteAll extends SqlDelightCompiledStatement.Delete {
    public DeleteAll(SQLiteDatabase database) {
      super("scenario", database.compileStatement(""
          + "DELETE FROM scenario WHERE account_uid = ?"));
    }

    /**
     * Binds the account id into slot 1.
     */
    public void bind(long account_uid) {
      program.bindLong(1, account_uid);
    }
  }

  /**
   * Compiles an update of one row's last_exec, keyed by _id.
   */
  public static final class Set_last_exec extends SqlDelightCompiledStatement.Update {
    public Set_last_exec(SQLiteDatabase database) {
      super("scenario", database.compileStatement(""
          + "update scenario\n"
          + "SET last_exec = ?\n"
          + "WHERE _id = ?"));
    }

    /**
     * Slot 1 takes last_exec and slot 2 takes _id. Passing null for last_exec clears the column to
     * NULL.
     */
    public void bind(@Nullable String last_exec, long _id) {
      if (last_exec == null) {
        program.bindNull(1);
      } else {
        program.bindString(1, last_exec);
      }
      program.bindLong(2, _id);
    }
  }
}
