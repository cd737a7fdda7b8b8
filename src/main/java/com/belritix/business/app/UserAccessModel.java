/*
 * Defines the useraccess table for SQLDelight: its schema, its column names, a fifteen-column row
 * type, and helpers that convert between rows and objects. Factory holds a Creator, and Mapper
 * calls it for each cursor row returned by the three selects. Marshal gathers values into
 * ContentValues and stores the three Boolean columns as 1, 0 or NULL. Writes exist both as SQL
 * text that Factory builds on each call and as statements compiled against a SQLiteDatabase and
 * bound on each call. One update clears favorite on every row and another sets it on a single row.
 * Mapper reads by position, so the order of CREATE_TABLE's columns matters.
 */
package com.belritix.business.app;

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

public interface UserAccessModel {
  String TABLE_NAME = "useraccess";

  String _ID = "_id";

  String OLD_UID = "old_uid";

  String SERVER_UID = "server_uid";

  String SITE_KEY = "site_key";

  String SITE_LABEL = "site_label";

  String SITE_PICTURE_KEY = "site_picture_key";

  String USER_KEY = "user_key";

  String USER_NAME = "user_name";

  String USER_PICTURE_KEY = "user_picture_key";

  String EASYLIFEENABLED = "easylifeEnabled";

  String AUTOCONNECT = "autoconnect";

  String FAVORITE = "favorite";

  String PASSWORD = "password";

  String POSITION = "position";

  String LASTACCESS = "lastAccess";

  /**
   * The Boolean flags are INTEGER columns defaulting to 0. lastAccess, which also defaults to 0,
   * is missing from both insert forms below, so a newly inserted row gets 0 there.
   */
  String CREATE_TABLE = "CREATE TABLE useraccess (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
      + "    old_uid INTEGER DEFAULT -1,\n"
      + "    server_uid INTEGER DEFAULT -1,\n"
      + "    site_key TEXT NOT NULL,\n"
      + "    site_label TEXT,\n"
      + "    site_picture_key TEXT,\n"
      + "    user_key TEXT NOT NULL,\n"
      + "    user_name TEXT,\n"
      + "    user_picture_key TEXT,\n"
      + "    easylifeEnabled INTEGER DEFAULT 0,\n"
      + "    autoconnect INTEGER DEFAULT 0,\n"
      + "    favorite INTEGER DEFAULT 0,\n"
      + "    password TEXT,\n"
      + "    position INTEGER,\n"
      + "    lastAccess INTEGER DEFAULT 0\n"
      + ")";

  /**
   * Has no WHERE clause, so it clears favorite on every row. Reset_favorite is the compiled form
   * of the same SQL.
   */
  String RESET_FAVORITE = "update useraccess\n"
      + "SET favorite = 0";

  long _id();

  @Nullable
  Long old_uid();

  @Nullable
  Long server_uid();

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

  /**
   * Mapper returns null for these flags when the stored value is SQL NULL. Otherwise it returns
   * true only for exactly 1.
   */
  @Nullable
  Boolean easylifeEnabled();

  @Nullable
  Boolean autoconnect();

  @Nullable
  Boolean favorite();

  @Nullable
  String password();

  @Nullable
  Long position();

  @Nullable
  Long lastAccess();

  /**
   * Parameters follow the table's column order. Mapper depends on this when it passes cursor
   * columns 0 to 14 in sequence.
   */
  interface Creator<T extends UserAccessModel> {
    T create(long _id, @Nullable Long old_uid, @Nullable Long server_uid,
        @NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key,
        @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key,
        @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite,
        @Nullable String password, @Nullable Long position, @Nullable Long lastAccess);
  }

  /**
   * Fluent builder over one ContentValues. Each setter replaces its column's entry and returns
   * this builder, so calls chain and the last call for a column wins.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy preloads all fifteen columns, including those that are null, so writing the
     * result touches every column. A null copy starts empty, so only columns set afterwards are
     * written.
     */
    Marshal(@Nullable UserAccessModel copy) {
      if (copy != null) {
        _id(copy._id());
        old_uid(copy.old_uid());
        server_uid(copy.server_uid());
        site_key(copy.site_key());
        site_label(copy.site_label());
        site_picture_key(copy.site_picture_key());
        user_key(copy.user_key());
        user_name(copy.user_name());
        user_picture_key(copy.user_picture_key());
        easylifeEnabled(copy.easylifeEnabled());
        autoconnect(copy.autoconnect());
        favorite(copy.favorite());
        password(copy.password());
        position(copy.position());
        lastAccess(copy.lastAccess());
      }
    }

    /**
     * Returns the builder's own ContentValues, so setter calls made later still change what the
     * caller holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(UserAccessModel._ID, _id);
      return this;
    }

    public Marshal old_uid(Long old_uid) {
      contentValues.put(UserAccessModel.OLD_UID, old_uid);
      return this;
    }

    public Marshal server_uid(Long server_uid) {
      contentValues.put(UserAccessModel.SERVER_UID, server_uid);
      return this;
    }

    public Marshal site_key(String site_key) {
      contentValues.put(UserAccessModel.SITE_KEY, site_key);
      return this;
    }

    public Marshal site_label(String site_label) {
      contentValues.put(UserAccessModel.SITE_LABEL, site_label);
      return this;
    }

    public Marshal site_picture_key(String site_picture_key) {
      contentValues.put(UserAccessModel.SITE_PICTURE_KEY, site_picture_key);
      return this;
    }

    public Marshal user_key(String user_key) {
      contentValues.put(UserAccessModel.USER_KEY, user_key);
      return this;
    }

    public Marshal user_name(String user_name) {
      contentValues.put(UserAccessModel.USER_NAME, user_name);
      return this;
    }

    public Marshal user_picture_key(String user_picture_key) {
      contentValues.put(UserAccessModel.USER_PICTURE_KEY, user_picture_key);
      return this;
    }

    /**
     * Stores true as 1 and false as 0, which matches how Mapper reads the column back. null is
     * stored explicitly as NULL rather than being left out.
     */
    public Marshal easylifeEnabled(Boolean easylifeEnabled) {
      if (easylifeEnabled == null) {
        contentValues.putNull(UserAccessModel.EASYLIFEENABLED);
        return this;
      }
      contentValues.put(UserAccessModel.EASYLIFEENABLED, easylifeEnabled ? 1 : 0);
      return this;
    }

    /**
     * Uses the same 1, 0 or NULL encoding as easylifeEnabled.
     */
    public Marshal autoconnect(Boolean autoconnect) {
      if (autoconnect == null) {
        contentValues.putNull(UserAccessModel.AUTOCONNECT);
        return this;
      }
      contentValues.put(UserAccessModel.AUTOCONNECT, autoconnect ? 1 : 0);
      return this;
    }

    /**
     * Uses the same 1, 0 or NULL encoding as easylifeEnabled.
     */
    public Marshal favorite(Boolean favorite) {
      if (favorite == null) {
        contentValues.putNull(UserAccessModel.FAVORITE);
        return this;
      }
      contentValues.put(UserAccessModel.FAVORITE, favorite ? 1 : 0);
      return this;
    }

    public Marshal password(String password) {
      contentValues.put(UserAccessModel.PASSWORD, password);
      return this;
    }

    public Marshal position(Long position) {
      contentValues.put(UserAccessModel.POSITION, position);
      return this;
    }

    public Marshal lastAccess(Long lastAccess) {
      contentValues.put(UserAccessModel.LASTACCESS, lastAccess);
      return this;
    }
  }

  final class Mapper<T extends UserAccessModel> implements RowMapper<T> {
    private final Factory<T> userAccessModelFactory;

    public Mapper(Factory<T> userAccessModelFactory) {
      this.userAccessModelFactory = userAccessModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Positions follow CREATE_TABLE, from 0 for _id to 14 for lastAccess. Columns 3 and 6 are
      // NOT NULL and are read directly; every other column is tested for SQL NULL first. The flags
      // at 9 to 11 become true only for 1, so a stored 2 reads as false and a NULL reads as null.
      return userAccessModelFactory.creator.create(
          cursor.getLong(0),
          !cursor.isNull(1) ? cursor.getLong(1) : null,
          !cursor.isNull(2) ? cursor.getLong(2) : null,
          cursor.getString(3),
          !cursor.isNull(4) ? cursor.getString(4) : null,
          !cursor.isNull(5) ? cursor.getString(5) : null,
          cursor.getString(6),
          !cursor.isNull(7) ? cursor.getString(7) : null,
          !cursor.isNull(8) ? cursor.getString(8) : null,
          !cursor.isNull(9) ? cursor.getInt(9) == 1 : null,
          !cursor.isNull(10) ? cursor.getInt(10) == 1 : null,
          !cursor.isNull(11) ? cursor.getInt(11) == 1 : null,
          !cursor.isNull(12) ? cursor.getString(12) : null,
          !cursor.isNull(13) ? cursor.getLong(13) : null,
          !cursor.isNull(14) ? cursor.getLong(14) : null
      );
    }
  }

  final class Factory<T extends UserAccessModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(UserAccessModel copy) {
      return new Marshal(copy);
    }

    /**
     * Rows with favorite 1 come first, and within each group the most recent lastAccess comes
     * first. SQLite sorts NULL below every number, so under DESC a NULL favorite or lastAccess
     * sorts after the others.
     */
    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM useraccess\n"
          + "ORDER by favorite DESC, lastAccess DESC";

      return new SqlDelightStatement(sql, new String[0], Collections.singleton(TABLE_NAME));
    }

    /**
     * The id is inlined as a number, so the argument array stays empty. For example, id 7 gives
     * SELECT * FROM useraccess WHERE _id = 7.
     */
    public SqlDelightStatement selectAllById(long id) {
      List<String> args = new ArrayList<>();
      String sql = ""
          + "SELECT * FROM useraccess WHERE _id = " + id;

      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton(TABLE_NAME));
    }

    /**
     * A null old_uid is written as the literal text null, and any other value is inlined as a
     * number. Either way, no arguments are passed.
     */
    public SqlDelightStatement selectAllByOldId(@Nullable Long old_uid) {
      List<String> args = new ArrayList<>();

      StringBuilder builder = new StringBuilder("")
          .append("SELECT * FROM useraccess WHERE old_uid = ");

      if (old_uid == null) {
        builder.append("null");
      } else {
        builder.append(old_uid);
      }

      return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]), Collections.singleton("useraccess"));
    }

    /**
     * Numbers are inlined into the SQL text, and flags are inlined as 1 or 0. Each non-null String
     * instead gets the next numbered placeholder and is added to args in the same order, so the
     * numbering has no gaps. For example, site_key "a", site_label null, site_picture_key "p" and
     * user_key "u" give ?1, null, ?2, ?3 with args [a, p, u].
     */
    @Deprecated
    public SqlDelightStatement insertRow(long _id, @Nullable Long old_uid, @Nullable Long server_uid, @NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key, @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String password, @Nullable Long position) {
      List<String> args = new ArrayList<>();

      StringBuilder builder = new StringBuilder("")
          .append("INSERT INTO useraccess(\n")
          .append("    _id,\n")
          .append("    old_uid,\n")
          .append("    server_uid,\n")
          .append("    site_key,\n")
          .append("    site_label,\n")
          .append("    site_picture_key,\n")
          .append("    user_key,\n")
          .append("    user_name,\n")
          .append("    user_picture_key,\n")
          .append("    easylifeEnabled,\n")
          .append("    autoconnect,\n")
          .append("    favorite,\n")
          .append("    password,\n")
          .append("    position)\n")
          .append("VALUES (");

      builder.append(_id).append(", ");

      if (old_uid == null) {
        builder.append("null");
      } else {
        builder.append(old_uid);
      }
      builder.append(", ");

      if (server_uid == null) {
        builder.append("null");
      } else {
        builder.append(server_uid);
      }
      builder.append(", ");

      // The placeholder number is read from args.size() + 1 before the add. This keeps each ?n
      // pointing at its own entry in args.
      builder.append("?").append(args.size() + 1);
      args.add(site_key);
      builder.append(", ");

      if (site_label == null) {
        builder.append("null");
      } else {
        builder.append("?").append(args.size() + 1);
        args.add(site_label);
      }
      builder.append(", ");

      if (site_picture_key == null) {
        builder.append("null");
      } else {
        builder.append("?").append(args.size() + 1);
        args.add(site_picture_key);
      }
      builder.append(", ");

      builder.append("?").append(args.size() + 1);
      args.add(user_key);
      builder.append(", ");

      if (user_name == null) {
        builder.append("null");
      } else {
        builder.append("?").append(args.size() + 1);
        args.add(user_name);
      }
      builder.append(", ");

      if (user_picture_key == null) {
        builder.append("null");
      } else {
        builder.append("?").append(args.size() + 1);
        args.add(user_picture_key);
      }
      builder.append(", ");

      if (easylifeEnabled == null) {
        builder.append("null");
      } else {
        builder.append(easylifeEnabled ? 1 : 0);
      }
      builder.append(", ");

      if (autoconnect == null) {
        builder.append("null");
      } else {
        builder.append(autoconnect ? 1 : 0);
      }
      builder.append(", ");

      if (favorite == null) {
        builder.append("null");
      } else {
        builder.append(favorite ? 1 : 0);
      }
      builder.append(", ");

      if (password == null) {
        builder.append("null");
      } else {
        builder.append("?").append(args.size() + 1);
        args.add(password);
      }
      builder.append(", ");

      if (position == null) {
        builder.append("null");
      } else {
        builder.append(position);
      }
      builder.append(")");

      return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]), Collections.singleton("useraccess"));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<>();
      String sql = ""
          + "DELETE FROM useraccess WHERE _id = " + _id;

      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton("useraccess"));
    }

    /**
     * Sets favorite to 1 on the given row only, and other rows keep their value. RESET_FAVORITE is
     * the statement that clears favorite on every row.
     */
    @Deprecated
    public SqlDelightStatement set_favorite(long _id) {
      List<String> args = new ArrayList<>();
      String sql = ""
          + "update useraccess\n"
          + "SET favorite = 1\n"
          + "WHERE _id = " + _id;

      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton("useraccess"));
    }

    /**
     * All three mapper methods return the same Mapper because each select returns every column in
     * table order.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<>(this);
    }

    public Mapper<T> selectAllByOldIdMapper() {
      return new Mapper<>(this);
    }
  }

  /**
   * bind fills the fourteen placeholders by 1-based position, following the column list. It binds
   * each null as SQL NULL and each flag as 1L or 0L.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("useraccess", database.compileStatement(""
          + "INSERT INTO useraccess(\n"
          + "    _id,\n"
          + "    old_uid,\n"
          + "    server_uid,\n"
          + "    site_key,\n"
          + "    site_label,\n"
          + "    site_picture_key,\n"
          + "    user_key,\n"
          + "    user_name,\n"
          + "    user_picture_key,\n"
          + "    easylifeEnabled,\n"
          + "    autoconnect,\n"
          + "    favorite,\n"
          + "    password,\n"
          + "    position)\n"
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"));
    }

    /**
     * The positions bound here must stay in step with the INSERT's column list. Adding or
     * reordering a column means renumbering every bind after it.
     */
    public void bind(long _id, @Nullable Long old_uid, @Nullable Long server_uid, @NonNull String site_key, @Nullable String site_label, @Nullable String site_picture_key, @NonNull String user_key, @Nullable String user_name, @Nullable String user_picture_key, @Nullable Boolean easylifeEnabled, @Nullable Boolean autoconnect, @Nullable Boolean favorite, @Nullable String password, @Nullable Long position) {
      program.bindLong(1, _id);
      if (old_uid == null) {
        program.bindNull(2);
      } else {
        program.bindLong(2, old_uid);
      }
      if (server_uid == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, server_uid);
      }
      program.bindString(4, site_key);
      if (site_label == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, site_label);
      }
      if (site_picture_key == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, site_picture_key);
      }
      program.bindString(7, user_key);
      if (user_name == null) {
        program.bindNull(8);
      } else {
        program.bindString(8, user_name);
      }
      if (user_picture_key == null) {
        program.bindNull(9);
      } else {
        program.bindString(9, user_picture_key);
      }
      if (easylifeEnabled == null) {
        program.bindNull(10);
      } else {
        program.bindLong(10, easylifeEnabled ? 1L : 0L);
      }
      if (autoconnect == null) {
        program.bindNull(11);
      } else {
        program.bindLong(11, autoconnect ? 1L : 0L);
      }
      if (favorite == null) {
        program.bindNull(12);
      } else {
        program.bindLong(12, favorite ? 1L : 0L);
      }
      if (password == null) {
        program.bindNull(13);
      } else {
        program.bindString(13, password);
      }
      if (position == null) {
        program.bindNull(14);
      } else {
        program.bindLong(14, position);
      }
    }
  }

  /**
   * Has no placeholders, so it has no bind method, and it clears favorite on every row.
   */
  final class Reset_favorite extends SqlDelightCompiledStatement.Update {
    public Reset_favorite(SQLiteDatabase database) {
      super("useraccess", database.compileStatement(""
          + "update useraccess\n"
          + "SET favorite = 0"));
    }
  }

  /**
   * bind sets the _id of the one row whose favorite becomes 1.
   */
  final class Set_favorite extends SqlDelightCompiledStatement.Update {
    public Set_favorite(SQLiteDatabase database) {
      super("useraccess", database.compileStatement(""
          + "update useraccess\n"
          + "SET favorite = 1\n"
          + "WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * bind sets the only placeholder, which is the _id of the row to delete.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("useraccess", database.compileStatement(""
          + "DELETE FROM useraccess WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }
}
