/*
 * Describes the SQLite table "state" and provides the ways to read and write it. Each row holds a
 * required class id string, optional type, value and unit text, and an owning device id. Reads go
 * through Factory, whose methods build SqlDelightStatement queries and hand out a Mapper that
 * turns each cursor row into a T through the Creator the Factory was built with. Writes either
 * collect column values in a Marshal's ContentValues or use the compiled statement classes, which
 * are built once against a database and then bound with values before each run.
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

public interface StateModel {
    public static final String TABLE_NAME = "state";

    public static final String _ID = "_id";

    public static final String STATE_CLSID = "state_clsid";

    public static final String TYPE = "type";

    public static final String VALUE = "value";

    public static final String UNIT = "unit";

    public static final String DEVICE_ID = "device_id";

    /**
     * Column order here is _id, state_clsid, type, value, unit, device_id, and Mapper.map reads
     * columns 0 to 5 by that position, so reordering columns means changing map too.
     */
    public static final String CREATE_TABLE = ""
	    + "CREATE TABLE " + TABLE_NAME + " (\n"
	    + "    " + _ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n"
	    + "    " + STATE_CLSID + " TEXT NOT NULL,\n"
	    + "    " + TYPE + " TEXT,\n"
	    + "    " + VALUE + " TEXT,\n"
	    + "    " + UNIT + " TEXT,\n"
	    + "    " + DEVICE_ID + " INTEGER NOT NULL)";

    long _id();

    long device_id();

    @NonNull
    String state_clsid();

    @Nullable
    String type();

    @Nullable
    String unit();

    @Nullable
    String value();

    /**
     * Callers plug in their concrete row class here, and the parameters follow the table's column
     * order.
     */
    public interface Creator<T extends StateModel> {
	T create(long _id, @NonNull String state_clsid, @Nullable String type,
		@Nullable String value, @Nullable String unit, long device_id);
    }

    public static final class Mapper<T extends StateModel> implements RowMapper<T> {
	private final Factory<T> stateModelFactory;

	public Mapper(Factory<T> stateModelFactory) {
	    this.stateModelFactory = stateModelFactory;
	}

	/**
	 * Columns are read by index, not name, so the cursor must come from a SELECT * on this table
	 * or a query with the same column order.
	 */
	@Override
	public T map(@NonNull Cursor cursor) {
	    // _id, state_clsid and device_id are NOT NULL and read directly, while the three optional
	    // text columns are checked with isNull so a SQL NULL arrives as a Java null.
	    return stateModelFactory.creator.create(
		    cursor.getLong(0),
		    cursor.getString(1),
		    cursor.isNull(2) ? null : cursor.getString(2),
		    cursor.isNull(3) ? null : cursor.getString(3),
		    cursor.isNull(4) ? null : cursor.getString(4),
		    cursor.getLong(5));
	}
    }

    /**
     * Each setter overwrites its key and returns this for chaining; the copy constructor fills all
     * six columns including _id, while a null copy leaves the values empty.
     */
    public static final class Marshal {
	/**
	 * asContentValues returns this same instance, so setter calls made after retrieving it still
	 * change what the caller holds.
	 */
	protected final ContentValues contentValues = new ContentValues();

	Marshal(@Nullable StateModel copy){
	    if (copy != null) {
		_id(copy._id());
		state_clsid(copy.state_clsid());
		type(copy.type());
		value(copy.value());
		unit(copy.unit());
		device_id(copy.device_id());
	    }
	}

	public ContentValues asContentValues() {
	    return contentValues;
	}

	public Marshal _id(long _id) {
	    contentValues.put(StateModel._ID, _id);
	    return this;
	}

	public Marshal state_clsid(String state_clsid) {
	    contentValues.put(StateModel.STATE_CLSID, state_clsid);
	    return this;
	}

	public Marshal type(String type) {
	    contentValues.put(StateModel.TYPE, type);
	    return this;
	}

	public Marshal value(String value) {
	    contentValues.put(StateModel.VALUE, value);
	    return this;
	}

	public Marshal unit(String unit) {
	    contentValues.put(StateModel.UNIT, unit);
	    return this;
	}

	public Marshal device_id(long device_id) {
	    contentValues.put(StateModel.DEVICE_ID, device_id);
	    return this;
	}
    }

    /**
     * Every Mapper this Factory returns shares its creator, so the per-query mapper methods all
     * produce equivalent mappers.
     */
    public static final class Factory<T extends StateModel> {
	public final Creator<T> creator;

	public Factory(Creator<T> creator) {
	    this.creator = creator;
	}

	@Deprecated
	public Marshal marshal() {
	    return new Marshal(null);
	}

	@Deprecated
	public Marshal marshal(StateModel copy) {
	    return new Marshal(copy);
	}

	public SqlDelightStatement selectAll() {
	    // The set names the tables this statement reads, here only "state".
	    return new SqlDelightStatement("SELECT *\nFROM state",
		    new String[0],
		    Collections.singleton("state"));
	}

	public Mapper<T> selectAllMapper() {
	    return new Mapper<T>(this);
	}

	/**
	 * The class id is passed as the argument for ?1 rather than placed in the SQL text, so "abc"
	 * gives "...where state_clsid=?1" with arguments ["abc"].
	 */
	public SqlDelightStatement selectAllByState(@NonNull String stateclsid) {
	    List<String> vars = new ArrayList<String>();
	    StringBuilder query = new StringBuilder("SELECT *\nFROM state\nwhere state_clsid=");
	    query.append('?').append(1);
	    vars.add(stateclsid);
	    return new SqlDelightStatement(query.toString(),
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}

	public Mapper<T> selectAllByStateMapper() {
	    return new Mapper<T>(this);
	}

	public SqlDelightStatement selectAllByDevice(long deviceid) {
	    List<String> vars = new ArrayList<String>();
	    StringBuilder query = new StringBuilder("SELECT *\nFROM state\nwhere device_id=");
	    // The device id is appended to the SQL text and the argument array stays empty, so 7 gives
	    // "...where device_id=7".
	    return new SqlDelightStatement(query.toString() + deviceid,
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}

	public Mapper<T> selectAllByDeviceMapper() {
	    return new Mapper<T>(this);
	}

	@Deprecated
	public SqlDelightStatement insertRow(@NonNull String state_clsid, @Nullable String type,
		@Nullable String value, @Nullable String unit, long device_id) {
	    List<String> vars = new ArrayList<String>();
	    StringBuilder query = new StringBuilder();
	    query.append("INSERT INTO state(\n"
		    + "    state_clsid,\n"
		    + "    type,\n"
		    + "    value,\n"
		    + "    unit,\n"
		    + "    device_id)\n"
		    + "VALUES (");
	    query.append('?').append(1);
	    vars.add(state_clsid);
	    // Placeholder index follows only the arguments actually bound
	    int index = 2;
	    query.append(", ");
	    // A null optional column is written as a literal null and takes no placeholder, so for
	    // type null, value "on", unit "C" and device 3 the query ends "VALUES (?1, null, ?2, ?3,
	    // 3)" with arguments [state_clsid, "on", "C"].
	    if (type == null) {
		query.append("null");
	    } else {
		query.append('?').append(index++);
		vars.add(type);
	    }
	    query.append(", ");
	    if (value == null) {
		query.append("null");
	    } else {
		query.append('?').append(index++);
		vars.add(value);
	    }
	    query.append(", ");
	    if (unit == null) {
		query.append("null");
	    } else {
		// The index is not advanced because unit is the last column that can take a placeholder.
		query.append('?').append(index);
		vars.add(unit);
	    }
	    // device_id is a long and is written into the SQL as a literal.
	    query.append(", ")
		    .append(device_id)
		    .append(")");
	    return new SqlDelightStatement(query.toString(),
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}

	public SqlDelightStatement selectAllById(long _id) {
	    List<String> vars = new ArrayList<String>();
	    // _id is the primary key, so this matches at most one row.
	    return new SqlDelightStatement("SELECT * FROM state WHERE _id = " + _id,
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}

	public Mapper<T> selectAllByIdMapper() {
	    return new Mapper<T>(this);
	}

	@Deprecated
	public SqlDelightStatement deleteRow(long _id) {
	    List<String> vars = new ArrayList<String>();
	    // The id is part of the SQL text, leaving the argument array empty.
	    return new SqlDelightStatement("DELETE FROM state WHERE _id = " + _id,
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}

	@Deprecated
	public SqlDelightStatement deleteAllFromDevice(long id) {
	    List<String> vars = new ArrayList<String>();
	    // Removes every state row belonging to the given device in a single statement.
	    return new SqlDelightStatement("DELETE FROM state WHERE device_id = " + id,
		    vars.toArray(new String[vars.size()]),
		    Collections.singleton("state"));
	}
    }

    /**
     * The statement is compiled once in the constructor and reused; _id is left out of the column
     * list so AUTOINCREMENT assigns it.
     */
    public static final class InsertRow extends SqlDelightCompiledStatement.Insert {
	public InsertRow(SQLiteDatabase database) {
	    super(TABLE_NAME, database.compileStatement(""
		    + "INSERT INTO state(\n"
		    + "    state_clsid,\n"
		    + "    type,\n"
		    + "    value,\n"
		    + "    unit,\n"
		    + "    device_id)\n"
		    + "VALUES (?, ?, ?, ?, ?)"));
	}

	/**
	 * Android's SQLiteProgram.bindString rejects a null value, so each nullable column goes
	 * through bindNull instead; bind must be called before each execution because positions 1 to 5
	 * are overwritten every time.
	 */
	public void bind(@NonNull String state_clsid, @Nullable String type, @Nullable String value,
		@Nullable String unit, long device_id) {
	    program.bindString(1, state_clsid);
	    if (type == null) {
		program.bindNull(2);
	    } else {
		program.bindString(2, type);
	    }
	    if (value == null) {
		program.bindNull(3);
	    } else {
		program.bindString(3, value);
	    }
	    if (unit == null) {
		program.bindNull(4);
	    } else {
		program.bindString(4, unit);
	    }
	    program.bindLong(5, device_id);
	}
    }

    /**
     * DELETEALL is the same SQL text that DeleteAll compiles.
     */
    public static final String DELETEALL = ""
	    + "DELETE FROM " + "state";

    public static final class DeleteAll extends SqlDelightCompiledStatement.Delete {
	public DeleteAll(SQLiteDatabase database) {
	    super("state",
		    database.compileStatement("DELETE FROM "
			    + "state"));
	}
    }

    public static final class DeleteRow extends SqlDelightCompiledStatement.Delete {
	public DeleteRow(SQLiteDatabase database) {
	    super("state",
		    database.compileStatement("DELETE FROM state WHERE _id = ?"));
	}

	/**
	 * Sets the only placeholder, so the row id must be bound before each execution.
	 */
	public void bind(long _id) {
	    program.bindLong(1, _id);
	}
    }

    public static final class DeleteAllFromDevice extends SqlDelightCompiledStatement.Delete {
	public DeleteAllFromDevice(SQLiteDatabase database) {
	    super("state",
		    database.compileStatement("DELETE FROM state WHERE device_id = ?"));
	}

	/**
	 * Binds the device id to the only placeholder before the delete runs.
	 */
	public void bind(long device_id) {
	    program.bindLong(1, device_id);
	}
    }
}
