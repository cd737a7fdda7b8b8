/*
 * Defines the serverssid table, whose rows pair a server id and an ssid id with a ConnectionType,
 * and the statements and conversions around it. ConnectionType is stored as TEXT. A ColumnAdapter
 * given to Factory encodes it on every write path and decodes it in Mapper. Marshal and InsertRow
 * therefore hold or reach that same adapter. Factory supplies query and delete statements by row
 * id, server id or ssid id. The Delete classes and InsertRow are precompiled statements bound
 * before each run.
 */
package com.belritix.business.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.sqldelight.ColumnAdapter;
import com.squareup.sqldelight.RowMapper;
import com.squareup.sqldelight.SqlDelightCompiledStatement;
import com.squareup.sqldelight.SqlDelightStatement;

import data.server.ConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused") public interface ServerSsidModel {
  String TABLE_NAME = "serverssid";

  String _ID = "_id";

  String SERVER_UID = "server_uid";

  String SSID_UID = "ssid_uid";

  String CONNECTION_TYPE = "connection_type";

  /**
   * _id is AUTOINCREMENT, yet both insert paths still supply it explicitly. The -1 defaults apply
   * only when an INSERT omits a link column; both insert paths list both, writing null when
   * absent. Mapper reads these four columns at positions 0 to 3 in this order.
   */
  String CREATE_TABLE = "CREATE TABLE serverssid (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
      + "    server_uid INTEGER DEFAULT -1,\n"
      + "    ssid_uid INTEGER DEFAULT -1,\n"
      + "    connection_type TEXT\n"
      + ")";

  long _id();

  @Nullable Long server_uid();

  @Nullable Long ssid_uid();

  @Nullable ConnectionType connection_type();

  interface Creator<T extends ServerSsidModel> {
    T create(long _id, @Nullable Long server_uid, @Nullable Long ssid_uid,
        @Nullable ConnectionType connection_type);
  }

  /**
   * Holds the Creator and the ConnectionType adapter; Mapper, Marshal and InsertRow instances
   * built from this factory all encode or decode through this one adapter.
   */
  final class Factory<T extends ServerSsidModel> {
    public final Creator<T> creator;

    public final ColumnAdapter<ConnectionType, String> connection_typeAdapter;

    public Factory(Creator<T> creator, ColumnAdapter<ConnectionType, String> connection_typeAdapter) {
      this.creator = creator;
      this.connection_typeAdapter = connection_typeAdapter;
    }

    @Deprecated
    public Marshal marshal() {
      // The adapter is passed in so Marshal can encode connection_type without a factory
      // reference.
      return new Marshal(null, connection_typeAdapter);
    }

    @Deprecated
    public Marshal marshal(ServerSsidModel copy) {
      return new Marshal(copy, connection_typeAdapter);
    }

    public SqlDelightStatement selectAll() {
      return new SqlDelightStatement("SELECT *\n"
          + "FROM serverssid", new String[0], Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * Ids are written as literals; only connection_type is bound, always as ?1, after encoding
     * through the adapter. Example: server 3, ssid 7 and a type give "VALUES (_id, 3, 7, ?1)" with
     * one argument.
     */
    @Deprecated
    public SqlDelightStatement insertRow(long _id, @Nullable Long server_uid, @Nullable Long ssid_uid,
        @Nullable ConnectionType connection_type) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("INSERT INTO serverssid(_id,\n"
          + "    server_uid,\n"
          + "    ssid_uid,\n"
          + "    connection_type)\n"
          + "VALUES (").append(_id).append(", ");
      if (server_uid == null) {
        query.append("null");
      } else {
        query.append((server_uid));
      }
      query.append(", ");
      if (ssid_uid == null) {
        query.append("null");
      } else {
        query.append((ssid_uid));
      }
      query.append(", ");
      if (connection_type == null) {
        query.append("null");
      } else {
        query.append('?').append(1);
        args.add((connection_typeAdapter.encode(connection_type)));
      }
      query.append(")");
      return new SqlDelightStatement(query.toString(),
          args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
    }

    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("SELECT * FROM serverssid WHERE _id = "
          + _id, args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * server_uid is appended as a number, so args stays empty.
     */
    public SqlDelightStatement selectAllByServerId(@Nullable Long server_uid) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("SELECT * FROM serverssid WHERE server_uid = ");
      if (server_uid == null) {
        query.append("null");
      } else {
        query.append((server_uid));
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * Same literal form as selectAllByServerId, filtering on ssid_uid.
     */
    public SqlDelightStatement selectAllBySsidId(@Nullable Long ssid_uid) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("SELECT * FROM serverssid WHERE ssid_uid = ");
      if (ssid_uid == null) {
        query.append("null");
      } else {
        query.append((ssid_uid));
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("DELETE FROM serverssid WHERE _id = "
          + _id, args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteAllByServerId(@Nullable Long server_uid) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("DELETE FROM serverssid WHERE server_uid = ");
      if (server_uid == null) {
        query.append("null");
      } else {
        query.append((server_uid));
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteAllBySsidId(@Nullable Long ssid_uid) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("DELETE FROM serverssid WHERE ssid_uid = ");
      if (ssid_uid == null) {
        query.append("null");
      } else {
        query.append((ssid_uid));
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * Each mapper method returns the same positional Mapper, since every query selects all
     * columns.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByServerIdMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllBySsidIdMapper() {
      return new Mapper<T>(this);
    }
  }

  final class Mapper<T extends ServerSsidModel> implements RowMapper<T> {
    private final Factory<T> serverSsidModelFactory;

    public Mapper(Factory<T> serverSsidModelFactory) {
      this.serverSsidModelFactory = serverSsidModelFactory;
    }

    /**
     * Column 3 goes through the adapter only when not null, so decode never receives a SQL null.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return serverSsidModelFactory.creator.create(
      cursor.getLong(0),
      cursor.isNull(1) ? null : cursor.getLong(1),
      cursor.isNull(2) ? null : cursor.getLong(2),
      cursor.isNull(3) ? null : serverSsidModelFactory.connection_typeAdapter.decode(cursor.getString(3))
      );
    }
  }

  final class Marshal {
    private final ColumnAdapter<ConnectionType, String> connection_typeAdapter;

    protected final ContentValues contentValues = new ContentValues();

    /**
     * The adapter is stored before copying because connection_type below needs it to encode the
     * copied value.
     */
    Marshal(@Nullable ServerSsidModel copy, ColumnAdapter<ConnectionType, String> connection_typeAdapter) {
      this.connection_typeAdapter = connection_typeAdapter;
      if (copy != null) {
        this._id(copy._id());
        this.server_uid(copy.server_uid());
        this.ssid_uid(copy.ssid_uid());
        this.connection_type(copy.connection_type());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal server_uid(Long server_uid) {
      contentValues.put("server_uid", server_uid);
      return this;
    }

    public Marshal ssid_uid(Long ssid_uid) {
      contentValues.put("ssid_uid", ssid_uid);
      return this;
    }

    /**
     * A non-null type is encoded through the adapter; null is stored with putNull and never passed
     * to encode.
     */
    public Marshal connection_type(@Nullable ConnectionType connection_type) {
      if (connection_type != null) {
        contentValues.put("connection_type", connection_typeAdapter.encode(connection_type));
      } else {
        contentValues.putNull("connection_type");
      }
      return this;
    }
  }

  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("serverssid",
        database.compileStatement("DELETE FROM serverssid WHERE _id = ?")
      );
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Removes every link for one server; bind sets position 1, using bindNull when server_uid is
   * null.
   */
  final class DeleteAllByServerId extends SqlDelightCompiledStatement.Delete {
    public DeleteAllByServerId(SQLiteDatabase database) {
      super("serverssid",
        database.compileStatement("DELETE FROM serverssid WHERE server_uid = ?")
      );
    }

    public void bind(@Nullable Long server_uid) {
      if (server_uid == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, server_uid);
      }
    }
  }

  /**
   * Same as DeleteAllByServerId, matched on ssid_uid.
   */
  final class DeleteAllBySsidId extends SqlDelightCompiledStatement.Delete {
    public DeleteAllBySsidId(SQLiteDatabase database) {
      super("serverssid",
        database.compileStatement("DELETE FROM serverssid WHERE ssid_uid = ?")
      );
    }

    public void bind(@Nullable Long ssid_uid) {
      if (ssid_uid == null) {
        program.bindNull(1);
      } else {
        program.bindLong(1, ssid_uid);
      }
    }
  }

  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    /**
     * Kept only so bind can reach connection_typeAdapter.
     */
    private final Factory<? extends ServerSsidModel> serverSsidModelFactory;

    public InsertRow(SQLiteDatabase database, Factory<? extends ServerSsidModel> serverSsidModelFactory) {
      super("serverssid",
        database.compileStatement("INSERT INTO serverssid(_id,\n"
          + "    server_uid,\n"
          + "    ssid_uid,\n"
          + "    connection_type)\n"
          + "VALUES (?, ?, ?, ?)")
      );
      this.serverSsidModelFactory = serverSsidModelFactory;
    }

    /**
     * All four positions are bound on every call, so nothing from an earlier use of this compiled
     * statement remains.
     */
    public void bind(long _id, @Nullable Long server_uid, @Nullable Long ssid_uid,
        @Nullable ConnectionType connection_type) {
      program.bindLong(1, _id);
      if (server_uid == null) {
        program.bindNull(2);
      } else {
        program.bindLong(2, server_uid);
      }
      if (ssid_uid == null) {
        program.bindNull(3);
      } else {
        program.bindLong(3, ssid_uid);
      }
      if (connection_type == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, serverSsidModelFactory.connection_typeAdapter.encode(connection_type));
      }
    }
  }
}
