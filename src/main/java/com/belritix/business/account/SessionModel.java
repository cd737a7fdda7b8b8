/*
 * Maps the session SQLite table, which stores per-account connection settings: access type, host,
 * two ports kept as text, and a session key. Factory builds SQL statements from a caller-supplied
 * Creator and hands out Mappers that turn cursor rows into objects through that Creator. Marshal
 * fills ContentValues for writes. DeleteRow and InsertRow hold precompiled statements that take
 * their values through bind before each run.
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
public interface SessionModel {
  String TABLE_NAME = "session";

  String _ID = "_id";

  String ACCOUNT_UID = "account_uid";

  String NETWORKACCESSTYPE = "networkAccessType";

  String HOSTNAME = "hostname";

  String PORTWS = "portWS";

  String PORTSOCKET = "portSocket";

  String SESSIONKEY = "sessionKey";

  /**
   * Every column is NOT NULL, so rows always carry all seven values. Ports are stored as TEXT, not
   * integers.
   */
  String CREATE_TABLE = "CREATE TABLE session (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    account_uid INTEGER NOT NULL,\n"
      + "    networkAccessType TEXT NOT NULL,\n"
      + "    hostname TEXT NOT NULL,\n"
      + "    portWS TEXT NOT NULL,\n"
      + "    portSocket TEXT NOT NULL,\n"
      + "    sessionKey TEXT NOT NULL\n"
      + ")";

  long _id();

  long account_uid();

  @NonNull
  String networkAccessType();

  @NonNull
  String hostname();

  @NonNull
  String portWS();

  @NonNull
  String portSocket();

  @NonNull
  String sessionKey();

  /**
   * Mapper passes all seven columns in table order, so the concrete type receives the generated
   * _id along with the data.
   */
  interface Creator<T extends SessionModel> {
    T create(long _id, long account_uid, @NonNull String networkAccessType, @NonNull String hostname,
        @NonNull String portWS, @NonNull String portSocket, @NonNull String sessionKey);
  }

  /**
   * The creator stored here is shared by every Mapper this factory returns.
   */
  final class Factory<T extends SessionModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    @Deprecated
    public Marshal marshal(SessionModel copy) {
      return new Marshal(copy);
    }

    /**
     * Takes no bound arguments, and the table set names only session.
     */
    public SqlDelightStatement selectAll() {
      String sql = ""
          + "SELECT *\n"
          + "FROM session";

      return new SqlDelightStatement(sql
          , new String[0]
          , Collections.<String>singleton(SessionModel.TABLE_NAME));
    }

    /**
     * The strings are added to args before the SQL is built, in the same order as placeholders ?1
     * to ?5, while account_uid is inlined. For example, account 3 gives "VALUES (3, ?1, ?2, ?3,
     * ?4, ?5)" with args [type, host, ws, socket, key].
     */
    @Deprecated
    public SqlDelightStatement insertRow(long account_uid, @NonNull String networkAccessType,
        @NonNull String hostname, @NonNull String portWS, @NonNull String portSocket,
        @NonNull String sessionKey) {
      List<String> args = new ArrayList<String>();
      args.add(networkAccessType);
      args.add(hostname);
      args.add(portWS);
      args.add(portSocket);
      args.add(sessionKey);
      StringBuilder sql = new StringBuilder("INSERT INTO session(\n"
          + "    account_uid,\n"
          + "    networkAccessType,\n"
          + "    hostname,\n"
          + "    portWS,\n"
          + "    portSocket,\n"
          + "    sessionKey)\n"
          + "VALUES (").append(account_uid);
      sql.append(", ");
      sql.append("?1");
      sql.append(", ");
      sql.append("?2");
      sql.append(", ");
      sql.append("?3");
      sql.append(", ");
      sql.append("?4");
      sql.append(", ");
      sql.append("?5");
      sql.append(")");

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(SessionModel.TABLE_NAME));
    }

    /**
     * The id is appended as a literal and args stays empty. Because _id is the primary key, the
     * query yields at most one row.
     */
    public SqlDelightStatement selectAllById(long id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("SELECT * FROM session WHERE _id = ").append(id);

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(SessionModel.TABLE_NAME));
    }

    /**
     * The id is inlined here as well, so the returned statement carries no arguments.
     */
    @Deprecated
    public SqlDelightStatement deleteRow(long id) {
      List<String> args = new ArrayList<String>();
      StringBuilder sql = new StringBuilder("DELETE FROM session WHERE _id = ").append(id);

      return new SqlDelightStatement(sql.toString()
          , args.toArray(new String[args.size()])
          , Collections.<String>singleton(SessionModel.TABLE_NAME));
    }

    /**
     * Both mapper methods return the same Mapper type because both queries use SELECT * on session
     * with the same column layout.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }
  }

  final class Mapper<T extends SessionModel> implements RowMapper<T> {
    private final Factory<T> sessionModelFactory;

    public Mapper(Factory<T> sessionModelFactory) {
      this.sessionModelFactory = sessionModelFactory;
    }

    /**
     * Indices 0 to 6 follow the CREATE_TABLE order. No isNull checks are made because every column
     * is declared NOT NULL.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return sessionModelFactory.creator.create(
          cursor.getLong(0),
          cursor.getLong(1),
          cursor.getString(2),
          cursor.getString(3),
          cursor.getString(4),
          cursor.getString(5),
          cursor.getString(6)
      );
    }
  }

  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * A null copy leaves the values empty. Otherwise all seven columns, including _id, are copied
     * through the setters below.
     */
    Marshal(@Nullable SessionModel copy) {
      if (copy != null) {
        _id(copy._id());
        account_uid(copy.account_uid());
        networkAccessType(copy.networkAccessType());
        hostname(copy.hostname());
        portWS(copy.portWS());
        portSocket(copy.portSocket());
        sessionKey(copy.sessionKey());
      }
    }

    /**
     * Returns the live field, so setters called afterwards still change the values the caller
     * holds.
     */
    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put(SessionModel._ID, _id);
      return this;
    }

    public Marshal account_uid(long account_uid) {
      contentValues.put(SessionModel.ACCOUNT_UID, account_uid);
      return this;
    }

    public Marshal networkAccessType(String networkAccessType) {
      contentValues.put(SessionModel.NETWORKACCESSTYPE, networkAccessType);
      return this;
    }

    public Marshal hostname(String hostname) {
      contentValues.put(SessionModel.HOSTNAME, hostname);
      return this;
    }

    public Marshal portWS(String portWS) {
      contentValues.put(SessionModel.PORTWS, portWS);
      return this;
    }

    public Marshal portSocket(String portSocket) {
      contentValues.put(SessionModel.PORTSOCKET, portSocket);
      return this;
    }

    public Marshal sessionKey(String sessionKey) {
      contentValues.put(SessionModel.SESSIONKEY, sessionKey);
      return this;
    }
  }

  /**
   * Compiled once per instance. bind sets parameter 1 before each run.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super(SessionModel.TABLE_NAME, database
          .compileStatement("DELETE FROM session WHERE _id = ?"));
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Unlike insertRow, all six values, account_uid included, go through placeholders rather than
   * being inlined into the SQL.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super(SessionModel.TABLE_NAME, database
          .compileStatement("INSERT INTO session(\n    account_uid,\n    networkAccessType,\n    hostname,\n    portWS,\n    portSocket,\n    sessionKey)\nVALUES (?, ?, ?, ?, ?, ?)"));
    }

    /**
     * Positions 1 to 6 must follow the column list in the compiled INSERT; swapping two calls
     * would store values in the wrong columns.
     */
    public void bind(long account_uid, @NonNull String networkAccessType, @NonNull String hostname,
        @NonNull String portWS, @NonNull String portSocket, @NonNull String sessionKey) {
      program.bindLong(1, account_uid);
      program.bindString(2, networkAccessType);
      program.bindString(3, hostname);
      program.bindString(4, portWS);
      program.bindString(5, portSocket);
      program.bindString(6, sessionKey);
    }
  }
}
