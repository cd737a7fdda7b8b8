/*
 * Defines the server table's columns and row contract, and builds the statements and conversions
 * that read and write it. Factory keeps a caller-supplied Creator and hands out SQL statements
 * plus Mapper instances. Each Mapper turns cursor rows back into models through that same Creator.
 * Marshal gathers column values into ContentValues, either starting empty or prefilled from an
 * existing row. DeleteRow and InsertRow wrap precompiled statements that are bound before each
 * execution. Column names, their order in CREATE_TABLE and the positional reads in Mapper have to
 * stay aligned.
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

@SuppressWarnings("unused") public interface ServerModel {
  /**
   * Passed as the single affected table with every SqlDelightStatement built below.
   */
  String TABLE_NAME = "server";

  String _ID = "_id";

  String UUID = "uuid";

  String CUSTOMLABEL = "customLabel";

  String HOSTNAME = "hostName";

  String LOCALHOSTADDRESS = "localHostAddress";

  String DISTANTHOSTADDRESS = "distantHostAddress";

  String DISTANTPORTSOCKET = "distantPortSocket";

  String DISTANTPORTWEBSERVICE = "distantPortWebService";

  String HARDWARETYPE = "hardwareType";

  String OSTYPE = "osType";

  String SOFTWARETYPE = "softwareType";

  String PINNED = "pinned";

  String LASTACCESS = "lastAccess";

  /**
   * Column order here fixes the cursor positions Mapper reads, 0 for _id through 12 for
   * lastAccess. A DEFAULT applies only when a column is left out of the INSERT, as lastAccess is
   * in both insert paths below. An explicit null, which insertRow writes for a missing port or
   * pinned, stores null instead of 8090, 8443 or 0.
   */
  String CREATE_TABLE = "CREATE TABLE server (\n"
      + "    _id INTEGER NOT NULL PRIMARY KEY,\n"
      + "    uuid TEXT,\n"
      + "    customLabel TEXT,\n"
      + "    hostName TEXT,\n"
      + "    localHostAddress TEXT,\n"
      + "    distantHostAddress TEXT,\n"
      + "    distantPortSocket INTEGER DEFAULT 8090,\n"
      + "    distantPortWebService INTEGER DEFAULT 8443,\n"
      + "    hardwareType INTEGER,\n"
      + "    osType INTEGER,\n"
      + "    softwareType INTEGER,\n"
      + "    pinned INTEGER DEFAULT 0,\n"
      + "    lastAccess INTEGER DEFAULT 0\n"
      + ")";

  long _id();

  @Nullable String uuid();

  @Nullable String customLabel();

  @Nullable String hostName();

  @Nullable String localHostAddress();

  @Nullable String distantHostAddress();

  @Nullable Long distantPortSocket();

  @Nullable Long distantPortWebService();

  @Nullable Long hardwareType();

  @Nullable Long osType();

  @Nullable Long softwareType();

  @Nullable Boolean pinned();

  @Nullable Long lastAccess();

  /**
   * Builds a model from one row's values in column order; Factory keeps it and every Mapper calls
   * it once per row.
   */
  interface Creator<T extends ServerModel> {
    T create(long _id, @Nullable String uuid, @Nullable String customLabel,
        @Nullable String hostName, @Nullable String localHostAddress,
        @Nullable String distantHostAddress, @Nullable Long distantPortSocket,
        @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType,
        @Nullable Long softwareType, @Nullable Boolean pinned, @Nullable Long lastAccess);
  }

  /**
   * Holds the Creator used by the Mappers it creates; the statement builders here do not touch it.
   */
  final class Factory<T extends ServerModel> {
    public final Creator<T> creator;

    public Factory(Creator<T> creator) {
      this.creator = creator;
    }

    @Deprecated
    public Marshal marshal() {
      return new Marshal(null);
    }

    /**
     * Prefills all thirteen columns from copy, so a caller can change a few and write the rest
     * back as they were.
     */
    @Deprecated
    public Marshal marshal(ServerModel copy) {
      return new Marshal(copy);
    }

    /**
     * Nothing is bound, so the argument array is empty; read the rows with selectAllMapper.
     */
    public SqlDelightStatement selectAll() {
      return new SqlDelightStatement("SELECT *\n"
          + "FROM server", new String[0], Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * Writes numeric values and pinned into the SQL text as literals and binds only strings, as
     * numbered ?N placeholders; a null becomes the literal null either way. lastAccess is not
     * listed, so it takes the table default 0. Example: uuid null, customLabel "a", hostName "b"
     * yield "null, ?1, ?2" with args ["a", "b"].
     */
    @Deprecated
    public SqlDelightStatement insertRow(long _id, @Nullable String uuid,
        @Nullable String customLabel, @Nullable String hostName, @Nullable String localHostAddress,
        @Nullable String distantHostAddress, @Nullable Long distantPortSocket,
        @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType,
        @Nullable Long softwareType, @Nullable Boolean pinned) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("INSERT INTO server(_id,\n"
          + "    uuid,\n"
          + "    customLabel,\n"
          + "    hostName,\n"
          + "    localHostAddress,\n"
          + "    distantHostAddress,\n"
          + "    distantPortSocket,\n"
          + "    distantPortWebService,\n"
          + "    hardwareType,\n"
          + "    osType,\n"
          + "    softwareType,\n"
          + "    pinned)\n"
          + "VALUES (").append(_id).append(", ");
      if (uuid == null) {
        query.append("null");
      } else {
        // uuid is the first string that can be bound, so its placeholder number is always 1.
        query.append('?').append(1);
        args.add((uuid));
      }
      query.append(", ");
      if (customLabel == null) {
        query.append("null");
      } else {
        // The number comes from how many strings were bound before, so ?N stays in step with the
        // args index even when earlier strings were null.
        query.append('?').append(args.size() + 1);
        args.add((customLabel));
      }
      query.append(", ");
      if (hostName == null) {
        query.append("null");
      } else {
        query.append('?').append(args.size() + 1);
        args.add((hostName));
      }
      query.append(", ");
      if (localHostAddress == null) {
        query.append("null");
      } else {
        query.append('?').append(args.size() + 1);
        args.add((localHostAddress));
      }
      query.append(", ");
      if (distantHostAddress == null) {
        query.append("null");
      } else {
        query.append('?').append(args.size() + 1);
        args.add((distantHostAddress));
      }
      query.append(", ");
      if (distantPortSocket == null) {
        query.append("null");
      } else {
        // Numbers are appended as text and not bound, so args only ever holds string columns.
        query.append((distantPortSocket));
      }
      query.append(", ");
      if (distantPortWebService == null) {
        query.append("null");
      } else {
        query.append((distantPortWebService));
      }
      query.append(", ");
      if (hardwareType == null) {
        query.append("null");
      } else {
        query.append((hardwareType));
      }
      query.append(", ");
      if (osType == null) {
        query.append("null");
      } else {
        query.append((osType));
      }
      query.append(", ");
      if (softwareType == null) {
        query.append("null");
      } else {
        query.append((softwareType));
      }
      query.append(", ");
      if (pinned == null) {
        query.append("null");
      } else {
        // Booleans become 1 or 0 to suit the INTEGER column and the == 1 test in Mapper.
        query.append(pinned ? 1 : 0);
      }
      query.append(")");
      // args becomes the String[] in ?N order that the statement binds.
      return new SqlDelightStatement(query.toString(),
          args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * _id is a primitive long, so it is concatenated into the SQL and nothing is bound.
     */
    public SqlDelightStatement selectAllById(long _id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("SELECT * FROM server WHERE _id = "
          + _id, args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * A non-null uuid is bound as ?1 instead of being placed in the text.
     */
    public SqlDelightStatement selectAllByUuid(@Nullable String uuid) {
      List<String> args = new ArrayList<>();
      StringBuilder query = new StringBuilder();
      query.append("SELECT * FROM server WHERE uuid = ");
      if (uuid == null) {
        query.append("null");
      } else {
        query.append('?').append(1);
        args.add((uuid));
      }
      return new SqlDelightStatement(query.toString(), args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    @Deprecated
    public SqlDelightStatement deleteRow(long _id) {
      List<String> args = new ArrayList<>();
      return new SqlDelightStatement("DELETE FROM server WHERE _id = "
          + _id, args.toArray(new String[args.size()]),
          Collections.<String>singleton(TABLE_NAME));
    }

    /**
     * All three mapper methods return an equal Mapper because each query selects every column in
     * table order.
     */
    public Mapper<T> selectAllMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByIdMapper() {
      return new Mapper<T>(this);
    }

    public Mapper<T> selectAllByUuidMapper() {
      return new Mapper<T>(this);
    }
  }

  final class Mapper<T extends ServerModel> implements RowMapper<T> {
    private final Factory<T> serverModelFactory;

    public Mapper(Factory<T> serverModelFactory) {
      this.serverModelFactory = serverModelFactory;
    }

    /**
     * Reads by position, so the cursor must list columns in CREATE_TABLE order, as SELECT * does.
     * Each nullable column is tested with isNull first so that SQL null reaches the Creator as
     * Java null. For pinned, only a stored 1 maps to true; any other non-null value, such as 2,
     * maps to false.
     */
    @Override
    public T map(@NonNull Cursor cursor) {
      return serverModelFactory.creator.create(
      cursor.getLong(0),
      cursor.isNull(1) ? null : cursor.getString(1),
      cursor.isNull(2) ? null : cursor.getString(2),
      cursor.isNull(3) ? null : cursor.getString(3),
      cursor.isNull(4) ? null : cursor.getString(4),
      cursor.isNull(5) ? null : cursor.getString(5),
      cursor.isNull(6) ? null : cursor.getLong(6),
      cursor.isNull(7) ? null : cursor.getLong(7),
      cursor.isNull(8) ? null : cursor.getLong(8),
      cursor.isNull(9) ? null : cursor.getLong(9),
      cursor.isNull(10) ? null : cursor.getLong(10),
      cursor.isNull(11) ? null : cursor.getInt(11) == 1,
      cursor.isNull(12) ? null : cursor.getLong(12)
      );
    }
  }

  /**
   * Every setter writes into one ContentValues, and asContentValues returns that same object, so
   * setters called after it was handed out still change it.
   */
  final class Marshal {
    protected final ContentValues contentValues = new ContentValues();

    /**
     * Package-private, so instances come from Factory.marshal. With copy null the map starts
     * empty, so only the columns set later are written.
     */
    Marshal(@Nullable ServerModel copy) {
      if (copy != null) {
        this._id(copy._id());
        this.uuid(copy.uuid());
        this.customLabel(copy.customLabel());
        this.hostName(copy.hostName());
        this.localHostAddress(copy.localHostAddress());
        this.distantHostAddress(copy.distantHostAddress());
        this.distantPortSocket(copy.distantPortSocket());
        this.distantPortWebService(copy.distantPortWebService());
        this.hardwareType(copy.hardwareType());
        this.osType(copy.osType());
        this.softwareType(copy.softwareType());
        this.pinned(copy.pinned());
        this.lastAccess(copy.lastAccess());
      }
    }

    public ContentValues asContentValues() {
      return contentValues;
    }

    public Marshal _id(long _id) {
      contentValues.put("_id", _id);
      return this;
    }

    public Marshal uuid(String uuid) {
      contentValues.put("uuid", uuid);
      return this;
    }

    public Marshal customLabel(String customLabel) {
      contentValues.put("customLabel", customLabel);
      return this;
    }

    public Marshal hostName(String hostName) {
      contentValues.put("hostName", hostName);
      return this;
    }

    public Marshal localHostAddress(String localHostAddress) {
      contentValues.put("localHostAddress", localHostAddress);
      return this;
    }

    public Marshal distantHostAddress(String distantHostAddress) {
      contentValues.put("distantHostAddress", distantHostAddress);
      return this;
    }

    public Marshal distantPortSocket(Long distantPortSocket) {
      contentValues.put("distantPortSocket", distantPortSocket);
      return this;
    }

    public Marshal distantPortWebService(Long distantPortWebService) {
      contentValues.put("distantPortWebService", distantPortWebService);
      return this;
    }

    public Marshal hardwareType(Long hardwareType) {
      contentValues.put("hardwareType", hardwareType);
      return this;
    }

    public Marshal osType(Long osType) {
      contentValues.put("osType", osType);
      return this;
    }

    public Marshal softwareType(Long softwareType) {
      contentValues.put("softwareType", softwareType);
      return this;
    }

    /**
     * Null is stored with putNull because unboxing it for the 1 or 0 choice would throw.
     */
    public Marshal pinned(Boolean pinned) {
      if (pinned == null) {
        contentValues.putNull("pinned");
      } else {
        contentValues.put("pinned", pinned ? 1 : 0);
      }
      return this;
    }

    public Marshal lastAccess(Long lastAccess) {
      contentValues.put("lastAccess", lastAccess);
      return this;
    }
  }

  /**
   * Compiled once against a database and reusable; bind sets _id at position 1 before each
   * execution.
   */
  final class DeleteRow extends SqlDelightCompiledStatement.Delete {
    public DeleteRow(SQLiteDatabase database) {
      super("server",
        database.compileStatement("DELETE FROM server WHERE _id = ?")
      );
    }

    public void bind(long _id) {
      program.bindLong(1, _id);
    }
  }

  /**
   * Binds the same twelve columns as insertRow by 1-based position; lastAccess is left out, so the
   * table default fills it.
   */
  final class InsertRow extends SqlDelightCompiledStatement.Insert {
    public InsertRow(SQLiteDatabase database) {
      super("server",
        database.compileStatement("INSERT INTO server(_id,\n"
          + "    uuid,\n"
          + "    customLabel,\n"
          + "    hostName,\n"
          + "    localHostAddress,\n"
          + "    distantHostAddress,\n"
          + "    distantPortSocket,\n"
          + "    distantPortWebService,\n"
          + "    hardwareType,\n"
          + "    osType,\n"
          + "    softwareType,\n"
          + "    pinned)\n"
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")
      );
    }

    /**
     * Every position is bound on each call, nulls included through bindNull, so no value from an
     * earlier binding of this reused statement is carried over.
     */
    public void bind(long _id, @Nullable String uuid, @Nullable String customLabel,
        @Nullable String hostName, @Nullable String localHostAddress,
        @Nullable String distantHostAddress, @Nullable Long distantPortSocket,
        @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType,
        @Nullable Long softwareType, @Nullable Boolean pinned) {
      program.bindLong(1, _id);
      if (uuid == null) {
        program.bindNull(2);
      } else {
        program.bindString(2, uuid);
      }
      if (customLabel == null) {
        program.bindNull(3);
      } else {
        program.bindString(3, customLabel);
      }
      if (hostName == null) {
        program.bindNull(4);
      } else {
        program.bindString(4, hostName);
      }
      if (localHostAddress == null) {
        program.bindNull(5);
      } else {
        program.bindString(5, localHostAddress);
      }
      if (distantHostAddress == null) {
        program.bindNull(6);
      } else {
        program.bindString(6, distantHostAddress);
      }
      if (distantPortSocket == null) {
        program.bindNull(7);
      } else {
        program.bindLong(7, distantPortSocket);
      }
      if (distantPortWebService == null) {
        program.bindNull(8);
      } else {
        program.bindLong(8, distantPortWebService);
      }
      if (hardwareType == null) {
        program.bindNull(9);
      } else {
        program.bindLong(9, hardwareType);
      }
      if (osType == null) {
        program.bindNull(10);
      } else {
        program.bindLong(10, osType);
      }
      if (softwareType == null) {
        program.bindNull(11);
      } else {
        program.bindLong(11, softwareType);
      }
      if (pinned == null) {
        program.bindNull(12);
      } else {
        // pinned is bound as 1L or 0L, which matches the == 1 read in Mapper.
        program.bindLong(12, pinned ? 1L : 0L);
      }
    }
  }
}
