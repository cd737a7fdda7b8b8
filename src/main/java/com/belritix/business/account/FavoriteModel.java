/*
 * Maps the favorite SQLite table, which links an account id to a target key and type with an
 * optional position. Factory turns a caller-supplied Creator into SQL statements and row Mappers,
 * and Mapper uses that same Creator to build one object per cursor row. Marshal gathers column
 * values into ContentValues for writes. DeleteRow, InsertRow and DeleteAllForAccoundId wrap
 * precompiled statements: build one per database, then call bind before each run.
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

@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface FavoriteModel {
  String TABLE_NAME = "favorite";

  String _ID = "_id";

  String ACCESS_UID = "access_uid";

  String TARGET_KEY = "target_key";

  String TARGET_TYPE = "target_type";

  String POSITION = "position";

  /**
   * The column order here fixes the cursor indices that Mapper.map reads: 0 _id, 1 access_uid, 2
   * target_key, 3 target_type, 4 position. Position is the only column that may be null.
   */
  String CREATE_TABLE = "CREATE TABLE favorite (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    access_uid INTEGER NOT NULL,\n"
      + "    target_key TEXT NOT NULL,\n"
      + "    target_type TEXT NOT NULL,\n"
      + "    position INTEGER\n"
      + ")";

  long _id();

  long access_uid();

  @NonNull
  String target_key();

  @NonNull
  String target_type();

  @Nullable
  Long position();

  /**
   * Callers supply the concrete row type through this. Mapper passes every column of a row,
   * including the generated _id.
   */
  interface Creator<T extends FavoriteModel> {
    T create(long _id, long access_uid, @NonNull String target_key, @NonNull String target_type,
        @Nullable Long position);
  }

  /**
   * Holds the creator shared by every Mapper it returns, so rows from any of its queries become
   * the same concrete type.
   */
  final class Factory<T extends FavoriteModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(FavoriteModel copy) {
      return new Marshal(copy);
    }

    /**
     * Takes no bound arguments. The table set names favorite so that observers of that table are
     * tied to this query.
     */
    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM favorite";

      return new SqlDelightStatement(sql
          , new String[0]
          , Collections.<String>singleton(FavoriteModel.TABLE_NAME));
    }

    /**
     * Inlines access_uid and position as literals and binds only the two strings. For example, (7,
     * "k", "t", null) gives "VALUES (7, ?1, ?2, null)" with args ["k", "t"].
     */
    @Deprecated
    public SqlDelightStatement insertRow(long access_uid, @NonNull String target_key,
        @NonNull String target_type, @Nullable Long position) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("INSERT INTO favorite(\n"
          + "    access_uid,\n"
          + "    target_key,\n"
          + "    target_type,\n"
          + "    position)\n"
          + "VALUES (").append(access_uid);
      // Appending '?' and then '1' yields the numbered placeholder ?1, which refers to args index
      // 0.
      sql.append(", ").append('?').append('1');
      args.add(target_key);
      sql.append(", ").append('?').append('2');
      args.add(target_type);
      sql.append(", ");
      // The args array holds only strings, so a missing position is written as the SQL null
      // literal rather than bound.
      if (position == null) {
        sql.append("null");
      } else {
        sql.append(position);
      }
      sql.append(")");

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(FavoriteModel.TABLE_NAME));
    }

    /**
     * The long id is appended straight into the SQL, so the args array stays empty. For example,
     * aid 42 gives "... WHERE access_uid = 42".
     */
    public SqlDelightStatement selectAllByAccoundId(long aid) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("SELECT * FROM favorite WHERE access_uid = ").append(aid);

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(FavoriteModel.TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("DELETE FROM favorite WHERE _id = ").append(id);

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(FavoriteModel.TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteAllForAccoundId(long aid) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("DELETE FROM favorite WHERE access_uid = ").append(aid);

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(FavoriteModel.TABLE_NAME));
    }

    /**
     * Both mapper methods return the same Mapper type because both queries use SELECT * on
     * favorite and share one column layout.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByAccoundIdMapper() {
      return new Mapper<T>(this);
    }
  }

  /**
   * Reads columns by fixed index, so it relies on the cursor having the full CREATE_TABLE column
   * order.
   */
  final class Mapper<T extends FavoriteModel> implements RowMapper<T> {
    private final Factory<T> favoriteModelFactory;

    public Mapper(Factory<T> favoriteModelFactory) {
      this.favoriteModelFactory = favoriteModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Position is checked with isNull so that a null column yields null rather than whatever
      // getLong returns for a null value.
      return favoriteModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.isNull(4) ? null : cursor.getLong(4)
      );
    }
  }

  /**
   * Collects column values for insert or update calls. Each setter returns this, so calls can be
   * chained.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A null copy leaves the values empty. Otherwise all five columns, _id included, are copied.
     */
    Marshal(@Nullable FavoriteModel copy) {
      if (copy != null) {
        _id(copy._id());
        access_uid(copy.access_uid());
        target_key(copy.target_key());
        target_type(copy.target_type());
        position(copy.position());
      }
    }

    /**
     * Returns the field itself, not a copy, so later setter calls still change what the caller
     * holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(FavoriteModel._ID, _id);
      return this;
    }

    public Marshal access_uid(long access_uid) {
      contentValues.put(FavoriteModel.ACCESS_UID, access_uid);
      return this;
    }

    public Marshal target_key(String target_key) {
      contentValues.put(FavoriteModel.TARGET_KEY, target_key);
      return this;
    }

    public Marshal target_type(String target_type) {
      contentValues.put(FavoriteModel.TARGET_TYPE, target_type);
      return this;
    }

    public Marshal position(Long position) {
      contentValues.put(FavoriteModel.POSITION, position);
      return this;
    }
  }

  /**
   * The statement is compiled once per instance. Call bind before each run; SQLite parameter
   * indices start at 1.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super(FavoriteModel.TABLE_NAME, database
          .compileStatement("DELETE FROM favorite WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super(FavoriteModel.TABLE_NAME, database
          .compileStatement("INSERT INTO favorite(\n    access_uid,\n    target_key,\n    target_type,\n    position)\nVALUES (?, ?, ?, ?)"));
    }

    /**
     * A null position needs bindNull, because bindLong takes a primitive long.
     */
    public void bind(long access_uid, @NonNull String target_key, @NonNull String target_type,
        @Nullable Long position) {
      program.bindLong(1, access_uid);
      program.bindString(2, target_key);
      program.bindString(3, target_type);
      if (position == null) {
        program.bindNull(4);
      } else {
        program.bindLong(4, position);
      }
    }
  }

  final class DeleteAllForAccoundId extends SqlDelightCompiledStatement.Delete {
    public DeleteAllForAccoundId(SQLiteDatabase database) {
      super(FavoriteModel.TABLE_NAME, database
          .compileStatement("DELETE FROM favorite WHERE access_uid = ?"));
    }

    /**
     * Binds the single placeholder, so a run removes every favorite row for that account id.
     */
    public void bind(long access_uid) {
      program.bindLong(1, access_uid);
    }
  }
}
