/*
 * Defines the ssid table for SQLDelight: its schema, its column names, a row type read through
 * three accessors, and helpers that convert between rows and objects. Factory holds the caller's
 * Creator, and its Mapper turns each cursor row from the two selects into a new object. Marshal
 * gathers column values into ContentValues for writing. Inserts and deletes come in two forms: SQL
 * text that Factory builds on each call, and statements compiled once against a SQLiteDatabase and
 * then bound on each call. Mapper reads columns by position, so CREATE_TABLE's column order must
 * match what SELECT * returns.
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

public interface SsidModel {
  String TABLE_NAME = "ssid";

  String _ID = "_id";

  String NAME = "name";

  String PRIORIZED_SERVER_UID = "priorized_server_uid";

  /**
   * The inserts below always supply priorized_server_uid, writing null when none is given. So the
   * -1 default only fills rows written by statements that leave the column out.
   */
  String CREATE_TABLE = "CREATE TABLE ssid (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
      + "    name TEXT NOT NULL,\n"
      + "    priorized_server_uid INTEGER DEFAULT -1\n"
      + ")";

  long _id();

  @NonNull
  String name();

  @Nullable
  Long priorized_server_uid();

  interface Creator<T extends SsidModel> {
    T create(long _id, @NonNull String name, @Nullable Long priorized_server_uid);
  }

  /**
   * Fluent builder over one ContentValues. Each setter replaces its column's entry and returns
   * this builder, so calls chain and the last call for a column wins.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A non-null copy preloads all three columns from it. A null copy starts empty, so only
     * columns set afterwards are written.
     */
    Marshal(@Nullable SsidModel copy) {
      if (copy != null) {
        _id(copy._id());
        name(copy.name());
        priorized_server_uid(copy.priorized_server_uid());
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
      contentValues.put(SsidModel._ID, _id);
      return this;
    }

    public Marshal name(String name) {
      contentValues.put(SsidModel.NAME, name);
      return this;
    }

    public Marshal priorized_server_uid(Long priorized_server_uid) {
      contentValues.put(SsidModel.PRIORIZED_SERVER_UID, priorized_server_uid);
      return this;
    }
  }

  final class Mapper<T extends SsidModel> implements RowMapper<T> {
    private final Factory<T> ssidModelFactory;

    public Mapper(Factory<T> ssidModelFactory) {
      this.ssidModelFactory = ssidModelFactory;
    }

    @Override
    public T map(@NonNull Cursor cursor) {
      // Reads columns by position: 0 is _id, 1 is name and 2 is priorized_server_uid. Column 2 is
      // tested for SQL NULL first because getLong returns a primitive and cannot give null. A
      // stored NULL reaches the creator as null, while a stored -1 stays -1.
      return ssidModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getString(1),
          !cursor.isNull(2) ? cursor.getLong(2) : null
      );
    }
  }

  final class Factory<T extends SsidModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SsidModel copy) {
      return new Marshal(copy);
    }

    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM ssid";

      return new SqlDelightStatement(sql, new String[0], Collections.singleton(TABLE_NAME));
    }

    /**
     * The id is inlined into the SQL text as a number, so the argument array stays empty. For
     * example, id 7 gives SELECT * FROM ssid WHERE _id = 7.
     */
    public SqlDelightStatement selectAllById(long id) {
      List<String> args = new ArrayList<>();
      String sql = ""
          + "SELECT * FROM ssid WHERE _id = " + id;

      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton(TABLE_NAME));
    }

    /**
     * Inlines _id and priorized_server_uid as numbers and passes name as numbered argument ?1. For
     * example, (5, "home", null) gives VALUES (5, ?1, null) with args ["home"].
     */
    @Deprecated
    public SqlDelightStatement insertRow(long _id, @NonNull String name, @Nullable Long priorized_server_uid) {
      List<String> args = new ArrayList<>();

      StringBuilder builder = new StringBuilder("")
          .append("INSERT INTO ssid(_id,\n")
          .append("    name,\n")
          .append("    priorized_server_uid)\n")
          .append("VALUES (");

      builder.append(_id).append(", ");

      builder.append("?").append(args.size() + 1);
      args.add(name);
      builder.append(", ");

      if (priorized_server_uid == null) {
        builder.append("null");
      } else {
        builder.append(priorized_server_uid);
      }
      builder.append(")");

      return new SqlDelightStatement(builder.toString(), args.toArray(new String[args.size()]), Collections.singleton("ssid"));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<>();
      String sql = ""
          + "DELETE FROM ssid WHERE _id = " + _id;

      return new SqlDelightStatement(sql, args.toArray(new String[args.size()]), Collections.singleton("ssid"));
    }

    /**
     * Both mapper methods return the same Mapper because both selects return every column in table
     * order.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<>(this);
    }
  }

  /**
   * bind fills the three placeholders by 1-based position, following the INSERT's column order. A
   * null priorized_server_uid is bound as SQL NULL, not left to the -1 default.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("ssid", database.compileStatement(""
          + "INSERT INTO ssid(_id,\n"
          + "    name,\n"
          + "    priorized_server_uid)\n"
          + "VALUES (?, ?, ?)"));
    }

    public void bind(long _id, @NonNull String name, @Nullable Long priorized_server_uid) {
      program.bindLong(1, _id);
      program.bindString(2, name);
      if (priorized_server_uid == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, priorized_server_uid);
      }
    }
  }

  /**
   * bind sets the only placeholder, which is the _id of the row to delete.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("ssid", database.compileStatement(""
          + "DELETE FROM ssid WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }
}
