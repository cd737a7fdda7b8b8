/*
 * Describes the SQLite account table: its column name constants, its CREATE TABLE statement and
 * the row accessors that an implementing class provides. Factory holds a Creator and builds query
 * statements, while Mapper turns cursor rows into objects by passing each column, by position, to
 * that Creator. Marshal collects column values into ContentValues. The compiled statement classes
 * bind arguments to precompiled SQL for inserting, deleting and marking favorites. Mapper reads
 * columns 0 to 15, so the column order in CREATE_TABLE has to stay in step with it, since the
 * select queries use SELECT *. Boolean fields are stored as INTEGER 0 or 1.
 */
package com.belritix.business.account;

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

public interface AccountModel {
  String TABLE_NAME = "account";

  /**
   * Mapper calls create with one value per column, in table order; the implementer builds the
   * model object from them.
   */
  interface Creator<T extends AccountModel> {
    T create(long _id, @NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key, @Nullable String server_uuid, @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String internalAccess, @Nullable String externalAccess, @Nullable String externalPort, @Nullable String password, @Nullable Long position);
  }

  String _ID = "_id";

  String SITE_KEY = "site_key";

  String SITE_LABEL = "site_label";

  String SITE_PICTURE_KEY = "site_picture_key";

  String USER_KEY = "user_key";

  String USER_NAME = "user_name";

  String USER_PICTURE_KEY = "user_picture_key";

  String SERVER_UUID = "server_uuid";

  String EASYLIFEENABLED = "easylifeEnabled";

  String AUTOCONNECT = "autoconnect";

  String FAVORITE = "favorite";

  String INTERNALACCESS = "internalAccess";

  String EXTERNALACCESS = "externalAccess";

  String EXTERNALPORT = "externalPort";

  String PASSWORD = "password";

  String POSITION = "position";

  /**
   * Column order here fixes the cursor indexes used by Mapper. The three boolean columns default
   * to 0 when an insert omits them, and _id is assigned by SQLite.
   */
  String CREATE_TABLE = "CREATE TABLE account (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    site_key TEXT NOT NULL,\n"
      + "    site_label TEXT,\n"
      + "    site_picture_key TEXT,\n"
      + "    user_key TEXT NOT NULL,\n"
      + "    user_name TEXT,\n"
      + "    user_picture_key TEXT,\n"
      + "    server_uuid TEXT,\n"
      + "    easylifeEnabled INTEGER DEFAULT 0,\n"
      + "    autoconnect INTEGER DEFAULT 0,\n"
      + "    favorite INTEGER DEFAULT 0,\n"
      + "    internalAccess TEXT,\n"
      + "    externalAccess TEXT,\n"
      + "    externalPort TEXT,\n"
      + "    password TEXT,\n"
      + "    position INTEGER\n"
      + ")";

  /**
   * Has no WHERE clause, so it clears favorite on every row.
   */
  String RESET_FAVORITE = "update account\n"
      + "SET favorite = 0";

  long _id();

  @NonNull
  String site_key();

  @Nullable
  String site_label();

  @Nullable
  String site_picture_key();

  @NonNull
  String user_key();

  @Nullable
  String user_name();

  @Nullable
  String user_picture_key();

  @Nullable
  String server_uuid();

  /**
   * Null when the column holds SQL null. Mapper treats only the stored value 1 as true.
   */
  @Nullable
  Boolean easylifeEnabled();

  @Nullable
  Boolean autoconnect();

  @Nullable
  Boolean favorite();

  @Nullable
  String internalAccess();

  @Nullable
  String externalAccess();

  @Nullable
  String externalPort();

  @Nullable
  String password();

  @Nullable
  Long position();

  /**
   * Holds the Creator that both mappers use to build rows. Every statement it returns names
   * "account" as its table.
   */
  final class Factory<T extends AccountModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      // Starts from empty ContentValues, so only the columns later set through the Marshal setters
      // are present.
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(AccountModel copy) {
      // Prefills every column from copy, including _id.
      return new Marshal(copy);
    }

    /**
     * Returns the same kind of Mapper as selectAllByIdMapper, because both queries return every
     * column in table order.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM account";
      return new SqlDelightStatement(sql, new String[0], Collections.singleton("account"));
    }

    /**
     * Builds the SQL text directly. Each non-null string gets a numbered placeholder, and its
     * value is added to args in the same order. Null values become the literal null, while
     * booleans and position are written into the text as 1, 0 or digits. For example, site_key
     * "a", user_key "b" and everything else null gives VALUES (?1, null, null, ?2, null, ...) with
     * args ["a", "b"].
     */
    @Deprecated
    public SqlDelightStatement insertRow(@NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key, @Nullable String server_uuid, @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String internalAccess, @Nullable String externalAccess, @Nullable String externalPort, @Nullable String password, @Nullable Long position) {
      List<String> args = new ArrayList<String>();
      // Counts placeholders so each ?N number matches the position of its value in args.
      int mutableArg = 1;
      StringBuilder sql = new StringBuilder();
      sql.append("INSERT INTO account(\n"
          + "    site_key,\n"
          + "    site_label,\n"
          + "    site_picture_key,\n"
          + "    user_key,\n"
          + "    user_name,\n"
          + "    user_picture_key,\n"
          + "    server_uuid,\n"
          + "    easylifeEnabled,\n"
          + "    autoconnect,\n"
          + "    favorite,\n"
          + "    internalAccess,\n"
          + "    externalAccess,\n"
          + "    externalPort,\n"
          + "    password,\n"
          + "    position)\n"
          + "VALUES (");
      sql.append("?").append(mutableArg++);
      args.add(site_key);
      sql.append(", ");
      if (site_label == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(site_label);
      }
      sql.append(", ");
      if (site_picture_key == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(site_picture_key);
      }
      sql.append(", ");
      sql.append("?").append(mutableArg++);
      args.add(user_key);
      sql.append(", ");
      if (user_name == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(user_name);
      }
      sql.append(", ");
      if (user_picture_key == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(user_picture_key);
      }
      sql.append(", ");
      if (server_uuid == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(server_uuid);
      }
      sql.append(", ");
      if (easylifeEnabled == null) {
        sql.append("null");
      } else {
        // Booleans are written as literal 1 or 0 rather than bound, so they take no placeholder
        // number.
        sql.append(easylifeEnabled ? 1 : 0);
      }
      sql.append(", ");
      if (autoconnect == null) {
        sql.append("null");
      } else {
        sql.append(autoconnect ? 1 : 0);
      }
      sql.append(", ");
      if (favorite == null) {
        sql.append("null");
      } else {
        sql.append(favorite ? 1 : 0);
      }
      sql.append(", ");
      if (internalAccess == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(internalAccess);
      }
      sql.append(", ");
      if (externalAccess == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(externalAccess);
      }
      sql.append(", ");
      if (externalPort == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(externalPort);
      }
      sql.append(", ");
      if (password == null) {
        sql.append("null");
      } else {
        sql.append("?").append(mutableArg++);
        args.add(password);
      }
      sql.append(", ");
      if (position == null) {
        sql.append("null");
      } else {
        // The Long is appended as its decimal digits.
        sql.append(position);
      }
      sql.append(")");
      return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.singleton("account"));
    }

    /**
     * The id is appended as a literal number, so the argument array is empty.
     */
    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append("SELECT * FROM account WHERE _id = ").append(_id);
      return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.singleton("account"));
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    /**
     * Removes at most one row, the one whose primary key matches the id.
     */
    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append("DELETE FROM account WHERE _id = ").append(_id);
      return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.singleton("account"));
    }

    /**
     * Sets favorite on the one matching row without clearing it on the others; RESET_FAVORITE
     * clears all rows.
     */
    @Deprecated
    public SqlDelightStatement set_favorite(long _id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append("update account\n"
          + "SET favorite = 1\n"
          + "WHERE _id = ").append(_id);
      return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.singleton("account"));
    }
  }

  /**
   * Builds ContentValues one column at a time. Each setter returns this so calls can be chained,
   * and calling a setter again for the same column replaces the earlier value.
   */
  final class Marshal {
    /**
     * asContentValues returns this same instance, so setter calls made after retrieving it still
     * change what the caller holds.
     */
    protected final ContentValues contentValues = new ContentValues();

    Marshal(@Nullable AccountModel copy) {
      if (copy != null) {
        _id(copy._id());
        site_key(copy.site_key());
        site_label(copy.site_label());
        site_picture_key(copy.site_picture_key());
        user_key(copy.user_key());
        user_name(copy.user_name());
        user_picture_key(copy.user_picture_key());
        server_uuid(copy.server_uuid());
        easylifeEnabled(copy.easylifeEnabled());
        autoconnect(copy.autoconnect());
        favorite(copy.favorite());
        internalAccess(copy.internalAccess());
        externalAccess(copy.externalAccess());
        externalPort(copy.externalPort());
        password(copy.password());
        position(copy.position());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(_ID, _id);
      return this;
    }

    public Marshal site_key(String site_key) {
      contentValues.put(SITE_KEY, site_key);
      return this;
    }

    public Marshal site_label(String site_label) {
      contentValues.put(SITE_LABEL, site_label);
      return this;
    }

    public Marshal site_picture_key(String site_picture_key) {
      contentValues.put(SITE_PICTURE_KEY, site_picture_key);
      return this;
    }

    public Marshal user_key(String user_key) {
      contentValues.put(USER_KEY, user_key);
      return this;
    }

    public Marshal user_name(String user_name) {
      contentValues.put(USER_NAME, user_name);
      return this;
    }

    public Marshal user_picture_key(String user_picture_key) {
      contentValues.put(USER_PICTURE_KEY, user_picture_key);
      return this;
    }

    public Marshal server_uuid(String server_uuid) {
      contentValues.put(SERVER_UUID, server_uuid);
      return this;
    }

    /**
     * Stores SQL null for null, otherwise 1 or 0, matching how Mapper reads the column back.
     */
    public Marshal easylifeEnabled(Boolean easylifeEnabled) {
      if (easylifeEnabled == null) {
        contentValues.putNull(EASYLIFEENABLED);
        return this;
      }
      contentValues.put(EASYLIFEENABLED, easylifeEnabled ? 1 : 0);
      return this;
    }

    public Marshal autoconnect(Boolean autoconnect) {
      if (autoconnect == null) {
        contentValues.putNull(AUTOCONNECT);
        return this;
      }
      contentValues.put(AUTOCONNECT, autoconnect ? 1 : 0);
      return this;
    }

    public Marshal favorite(Boolean favorite) {
      if (favorite == null) {
        contentValues.putNull(FAVORITE);
        return this;
      }
      contentValues.put(FAVORITE, favorite ? 1 : 0);
      return this;
    }

    public Marshal internalAccess(String internalAccess) {
      contentValues.put(INTERNALACCESS, internalAccess);
      return this;
    }

    public Marshal externalAccess(String externalAccess) {
      contentValues.put(EXTERNALACCESS, externalAccess);
      return this;
    }

    public Marshal externalPort(String externalPort) {
      contentValues.put(EXTERNALPORT, externalPort);
      return this;
    }

    public Marshal password(String password) {
      contentValues.put(PASSWORD, password);
      return this;
    }

    /**
     * A null Long is passed straight to ContentValues.put.
     */
    public Marshal position(Long position) {
      contentValues.put(POSITION, position);
      return this;
    }
  }

  /**
   * Compiles the one-parameter update once; bind sets the id in placeholder 1 of the inherited
   * program before each run.
   */
  final class Set_favorite extends SqlDelightCompiledStatement.Update {
    public Set_favorite(SQLiteDatabase database) {
      super("account", database.compileStatement("update account\n"
      + "SET favorite = 1\n"
      + "WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Takes no parameters, so it has no bind method; every run clears favorite on all rows.
   */
  final class Reset_favorite extends SqlDelightCompiledStatement.Update {
    public Reset_favorite(SQLiteDatabase database) {
      super("account", database.compileStatement("update account\n"
      + "SET favorite = 0"));
    }
  }

  /**
   * Placeholder 1 takes the primary key of the row to delete.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("account", database.compileStatement("DELETE FROM account WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Binds 15 positional placeholders in the listed column order. _id is left out so that SQLite
   * assigns it.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("account", database.compileStatement("INSERT INTO account(\n"
      + "    site_key,\n"
      + "    site_label,\n"
      + "    site_picture_key,\n"
      + "    user_key,\n"
      + "    user_name,\n"
      + "    user_picture_key,\n"
      + "    server_uuid,\n"
      + "    easylifeEnabled,\n"
      + "    autoconnect,\n"
      + "    favorite,\n"
      + "    internalAccess,\n"
      + "    externalAccess,\n"
      + "    externalPort,\n"
      + "    password,\n"
      + "    position)\n"
      + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"));
    }

    /**
     * Indexes 1 to 15 follow the column list in the INSERT. Every index is bound on each call, so
     * reusing the compiled statement never carries over a value from a previous row. Null values
     * are bound as SQL null, and booleans are bound as 1 or 0. site_key and user_key are bound
     * without a null branch because their columns are NOT NULL.
     */
    public void bind(@NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key, @Nullable String server_uuid, @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String internalAccess, @Nullable String externalAccess, @Nullable String externalPort, @Nullable String password, @Nullable Long position) {
      program.bindString(1, site_key);
      if (site_label == null) {
        program.bindNull(2);
      } else {
        program.bindString(2, site_label);
      }
      if (site_picture_key == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, site_picture_key);
      }
      program.bindString(4, user_key);
      if (user_name == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, user_name);
      }
      if (user_picture_key == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, user_picture_key);
      }
      if (server_uuid == null) {
        program.bindNull(7);
      } else {
        program.bindString(7, server_uuid);
      }
      if (easylifeEnabled == null) {
        program.bindNull(8);
      } else {
        program.bindLong(8, easylifeEnabled ? 1 : 0);
      }
      if (autoconnect == null) {
        program.bindNull(9);
      } else {
        program.bindLong(9, autoconnect ? 1 : 0);
      }
      if (favorite == null) {
        program.bindNull(10);
      } else {
        program.bindLong(10, favorite ? 1 : 0);
      }
      if (internalAccess == null) {
        program.bindNull(11);
      } else {
        program.bindString(11, internalAccess);
      }
      if (externalAccess == null) {
        program.bindNull(12);
      } else {
        program.bindString(12, externalAccess);
      }
      if (externalPort == null) {
        program.bindNull(13);
      } else {
        program.bindString(13, externalPort);
      }
      if (password == null) {
        program.bindNull(14);
      } else {
        program.bindString(14, password);
      }
      if (position == null) {
        program.bindNull(15);
      } else {
        program.bindLong(15, position);
      }
    }
  }

  /**
   * Reads by column index, not by name, so it relies on SELECT * returning the table's columns in
   * CREATE_TABLE order.
   */
  final class Mapper<T extends AccountModel> implements RowMapper<T> {
    private final Factory<T> accountModelFactory;

    public Mapper(Factory<T> accountModelFactory) {
      this.accountModelFactory = accountModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Nullable columns are checked with isNull before reading. For the boolean columns, any
      // stored number other than 1, such as 2, maps to false. Columns 1 and 4 are read without a
      // null check because the schema declares them NOT NULL.
      return accountModelFactory.creator.create(
        cursor.getLong(0),
        cursor.getString(1),
        cursor.isNull(2) ? null : cursor.getString(2),
        cursor.isNull(3) ? null : cursor.getString(3),
        cursor.getString(4),
        cursor.isNull(5) ? null : cursor.getString(5),
        cursor.isNull(6) ? null : cursor.getString(6),
        cursor.isNull(7) ? null : cursor.getString(7),
        cursor.isNull(8) ? null : cursor.getInt(8) == 1,
        cursor.isNull(9) ? null : cursor.getInt(9) == 1,
        cursor.isNull(10) ? null : cursor.getInt(10) == 1,
        cursor.isNull(11) ? null : cursor.getString(11),
        cursor.isNull(12) ? null : cursor.getString(12),
        cursor.isNull(13) ? null : cursor.getString(13),
        cursor.isNull(14) ? null : cursor.getString(14),
        cursor.isNull(15) ? null : cursor.getLong(15)
      );
    }
  }
}
