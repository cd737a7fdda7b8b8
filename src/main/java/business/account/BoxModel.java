/*
 * Describes the box table and the ways the code reads or writes it: column name constants and the
 * CREATE_TABLE schema, a Mapper that turns a cursor row into a model through a Creator, a Factory
 * that builds SQL statements, Marshal for ContentValues, and three precompiled insert, delete and
 * update statements. A read runs a Factory statement, then a Mapper from the same Factory, then
 * Creator.create. The Mapper reads columns by position, so the column order in CREATE_TABLE, in
 * SELECT * and in the create parameters must stay aligned. Writes either bind values into the
 * compiled statements or fill ContentValues through Marshal.
 */
package business.account;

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

public interface BoxModel {

    //region DEFINITION

    String TABLE_NAME = "box";

    /**
     * Marshal uses these names as ContentValues keys, so they must match the identifiers in
     * CREATE_TABLE.
     */
    String _ID = "_id";
    String UUID = "uuid";
    String NAME = "name";
    String LOCALHOSTADDRESS = "localHostAddress";
    String DISTANTHOSTADDRESS = "distantHostAddress";
    String DISTANTPORTSOCKET = "distantPortSocket";
    String DISTANTPORTWEBSERVICE = "distantPortWebService";
    String HARDWARETYPE = "hardwareType";
    String OSTYPE = "osType";
    String SOFTWARETYPE = "softwareType";
    String PINNED = "pinned";

    /**
     * The column order here fixes positions 0 to 10, which Mapper.map reads. The defaults of 8090,
     * 8443 and pinned 0 apply only when an insert omits the column. The insert statements below
     * always list every column, so a null argument stores NULL rather than the default.
     */
    String CREATE_TABLE = "CREATE TABLE box (\n" +
            "    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\n" +
            "    uuid TEXT NOT NULL,\n" +
            "    name TEXT NOT NULL,\n" +
            "    localHostAddress TEXT,\n" +
            "    distantHostAddress TEXT,\n" +
            "    distantPortSocket INTEGER DEFAULT 8090,\n" +
            "    distantPortWebService INTEGER DEFAULT 8443,\n" +
            "    hardwareType INTEGER,\n" +
            "    osType INTEGER,\n" +
            "    softwareType INTEGER,\n" +
            "    pinned INTEGER DEFAULT 0\n" +
            ")";


    //endregion

    //region COLUMNS

    long _id();

    @NonNull
    String uuid();

    @NonNull
    String name();

    @Nullable
    String localHostAddress();

    @Nullable
    String distantHostAddress();

    @Nullable
    Long distantPortSocket();

    @Nullable
    Long distantPortWebService();

    @Nullable
    Long hardwareType();

    @Nullable
    Long osType();

    @Nullable
    Long softwareType();

    /**
     * Stored as INTEGER. Writers store 1 or 0, and Mapper reads 1 as true and any other non-null
     * number as false.
     */
    @Nullable
    Boolean pinned();

    //endregion

    //region MAPPER

    public static final class Mapper<T extends BoxModel> implements RowMapper<T> {

        /**
         * Its creator builds each object this Mapper produces.
         */
        private final Factory<T> boxModelFactory;

        public Mapper(Factory<T> boxModelFactory) {
            this.boxModelFactory = boxModelFactory;
        }

        @Override
        public T map(@NonNull Cursor cursor) {
            // Reads positions 0 to 10 in CREATE_TABLE order. uuid and name are read without a null
            // check because the schema makes them NOT NULL. Nullable columns are tested with
            // isNull first, so a NULL comes back as null rather than as a number. A stored pinned
            // value of 2 maps to false, not true.
            return boxModelFactory.creator.create(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.isNull(3) ? null : cursor.getString(3),
                    cursor.isNull(4) ? null : cursor.getString(4),
                    cursor.isNull(5) ? null : cursor.getLong(5),
                    cursor.isNull(6) ? null : cursor.getLong(6),
                    cursor.isNull(7) ? null : cursor.getLong(7),
                    cursor.isNull(8) ? null : cursor.getLong(8),
                    cursor.isNull(9) ? null : cursor.getLong(9),
                    cursor.isNull(10) ? null : cursor.getInt(10) == 1
            );
        }

    }

    /**
     * Receives the eleven column values from the Mapper. BoxDescriptor.FACTORY supplies an
     * implementation that builds AutoValue_BoxDescriptor.
     */
    interface Creator<T extends BoxModel> {

        T create(long _id, @NonNull String uuid, @NonNull String name, @Nullable String localHostAddress, @Nullable String distantHostAddress, @Nullable Long distantPortSocket, @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType, @Nullable Long softwareType, @Nullable Boolean pinned);

    }

    //endregion

    //region FACTORY

    public final static class Factory<T extends BoxModel> {

        /**
         * Shared by every Mapper this Factory creates.
         */
        public final Creator<T> creator;

        public Factory(Creator<T> creator) {
            this.creator = creator;
        }

        @Deprecated
        public Marshal marshal() {
            // With no copy the ContentValues start empty, so only the columns set afterwards are
            // written.
            return new Marshal(null);
        }

        @Deprecated
        public Marshal marshal(BoxModel copy) {
            return new Marshal(copy);
        }

        /**
         * selectAllMapper, selectAllByIdMapper and selectAllByUuidMapper each return a new Mapper
         * over this Factory. The three behave identically and differ only in name, which pairs
         * each with its query.
         */
        public Mapper<T> selectAllMapper() {
            return new Mapper<T>(this);
        }

        public SqlDelightStatement selectAll() {
            String sql = ""
                    + "SELECT *\n"
                    + "FROM box";
            // Takes no bind arguments. The table set names box as the only table the statement
            // touches.
            return new SqlDelightStatement(sql, new String[0], Collections.<String>singleton(TABLE_NAME));
        }

        @Deprecated
        public SqlDelightStatement insertRow(@NonNull String uuid, @NonNull String name, @Nullable String localHostAddress, @Nullable String distantHostAddress, @Nullable Long distantPortSocket, @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType, @Nullable Long softwareType, @Nullable Boolean pinned) {
            // Strings go in as bind arguments, numbers and booleans are written straight into the
            // SQL text, and nulls become the literal null. Placeholders are numbered by how many
            // strings come before them. With localHostAddress null and distantHostAddress set, the
            // SQL gets null and ?3, and args holds uuid, name and the distant address, so ?3
            // matches the third argument.
            List<String> args = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO box(uuid,\n    name,\n    localHostAddress,\n    distantHostAddress,\n    distantPortSocket,\n    distantPortWebService,\n    hardwareType,\n    osType,\n    softwareType,\n    pinned)\nVALUES (");
            sql.append('?').append(1);
            args.add(uuid);
            sql.append(", ").append('?').append(2);
            args.add(name);
            sql.append(", ");
            if (localHostAddress == null) {
                sql.append("null");
            } else {
                sql.append('?').append(3);
                args.add(localHostAddress);
            }
            sql.append(", ");
            if (distantHostAddress == null) {
                sql.append("null");
            } else {
                sql.append('?').append(!(localHostAddress == null) ? 4 : 3);
                args.add(distantHostAddress);
            }
            sql.append(", ");
            if (distantPortSocket == null) {
                sql.append("null");
            } else {
                sql.append(distantPortSocket);
            }
            sql.append(", ");
            if (distantPortWebService == null) {
                sql.append("null");
            } else {
                sql.append(distantPortWebService);
            }
            sql.append(", ");
            if (hardwareType == null) {
                sql.append("null");
            } else {
                sql.append(hardwareType);
            }
            sql.append(", ");
            if (osType == null) {
                sql.append("null");
            } else {
                sql.append(osType);
            }
            sql.append(", ");
            if (softwareType == null) {
                sql.append("null");
            } else {
                sql.append(softwareType);
            }
            sql.append(", ");
            if (pinned == null) {
                sql.append("null");
            } else {
                // pinned becomes the literal 1 or 0, the same encoding that Mapper and Marshal
                // use.
                sql.append(pinned ? 1 : 0);
            }
            sql.append(")");
            return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
        }
        
        public Mapper<T> selectAllByIdMapper() {
            return new Mapper<T>(this);
        }
        
        public SqlDelightStatement selectAllById(final long _id) {
            List<String> args = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            // The id is appended as a number in the SQL text, so args stays empty.
            sql.append("SELECT * FROM box WHERE _id = ").append(_id);
            return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
        }
        
        public Mapper<T> selectAllByUuidMapper() {
            return new Mapper<T>(this);
        }

        public SqlDelightStatement selectAllByUuid(final @NonNull String uuid) {
            List<String> args = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            // uuid is bound as ?1 rather than written into the SQL text.
            sql.append("SELECT * FROM box WHERE uuid = ").append('?').append(1);
            args.add(uuid);
            return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
        }

        @Deprecated
        public SqlDelightStatement deleteRow(final long _id) {
            List<String> args = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            // Same pattern as selectAllById: the id goes into the SQL text and args is empty.
            sql.append("DELETE FROM box WHERE _id = ").append(_id);
            return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
        }
       @Deprecated
        public SqlDelightStatement updateById(final @Nullable String distantHostAddress, final long _id) {
            List<String> args = new ArrayList<String>();
            StringBuilder sql = new StringBuilder();
            sql.append("UPDATE box\nSET distantHostAddress = ");
            // A null address writes the literal null and leaves args empty; otherwise ?1 binds it.
            // Only distantHostAddress changes, and _id selects the row.
            if (distantHostAddress == null) {
                sql.append("null");
            } else {
                sql.append('?').append(1);
                args.add(distantHostAddress);
            }
            sql.append("\nWHERE _id = ").append(_id);
            return new SqlDelightStatement(sql.toString(), args.toArray(new String[args.size()]), Collections.<String>singleton(TABLE_NAME));
        }
    }

    //endregion

    //region MODEL

    public final static class Marshal {

        /**
         * The setters fill this, and asContentValues returns this same instance. Setter calls made
         * later therefore also change ContentValues that were already handed out.
         */
        protected final ContentValues contentValues = new ContentValues();

        Marshal(@Nullable BoxModel copy) {
            // With a copy, all eleven columns, including _id, are preloaded from it.
            if( copy != null ) {
                _id(copy._id());
                uuid(copy.uuid());
                name(copy.name());
                localHostAddress(copy.localHostAddress());
                distantHostAddress(copy.distantHostAddress());
                distantPortSocket(copy.distantPortSocket());
                distantPortWebService(copy.distantPortWebService());
                hardwareType(copy.hardwareType());
                osType(copy.osType());
                softwareType(copy.softwareType());
                pinned(copy.pinned());
            }
        }

        public ContentValues asContentValues() {
            return contentValues;
        }

        public Marshal _id(long _id) {
            // Each setter overwrites any earlier value for its key and returns this for chaining.
            contentValues.put(_ID, _id);
            return this;
        }

        public Marshal uuid(String uuid) {
            contentValues.put(UUID, uuid);
            return this;
        }

        public Marshal name(String name) {
            contentValues.put(NAME, name);
            return this;
        }

        public Marshal localHostAddress(String localHostAddress) {
            contentValues.put(LOCALHOSTADDRESS, localHostAddress);
            return this;
        }

        public Marshal distantHostAddress(String distantHostAddress) {
            contentValues.put(DISTANTHOSTADDRESS, distantHostAddress);
            return this;
        }

        public Marshal distantPortSocket(Long distantPortSocket) {
            contentValues.put(DISTANTPORTSOCKET, distantPortSocket);
            return this;
        }

        public Marshal distantPortWebService(Long distantPortWebService) {
            contentValues.put(DISTANTPORTWEBSERVICE, distantPortWebService);
            return this;
        }

        public Marshal hardwareType(Long hardwareType) {
            contentValues.put(HARDWARETYPE, hardwareType);
            return this;
        }

        public Marshal osType(Long osType) {
            contentValues.put(OSTYPE, osType);
            return this;
        }

        public Marshal softwareType(Long softwareType) {
            contentValues.put(SOFTWARETYPE, softwareType);
            return this;
        }

        public Marshal pinned(Boolean pinned) {
            // A null is stored with putNull; otherwise the Boolean becomes 1 or 0, the same
            // encoding Mapper reads back.
            if (pinned == null) {
                contentValues.putNull(PINNED);
            } else {
                contentValues.put(PINNED, pinned ? 1 : 0);
            }
            return this;
        }

    }

    //endregion

    //region INSERT/DELETE/UPDATE

    final class InsertRow extends SqlDelightCompiledStatement.Insert {

        public InsertRow (SQLiteDatabase database) {
            // The statement is compiled against the given database when this object is
            // constructed.
            super(TABLE_NAME, database.compileStatement("" +
                    "INSERT INTO box(uuid,\n" +
                    "    name,\n" +
                    "    localHostAddress,\n" +
                    "    distantHostAddress,\n" +
                    "    distantPortSocket,\n" +
                    "    distantPortWebService,\n" +
                    "    hardwareType,\n" +
                    "    osType,\n" +
                    "    softwareType,\n" +
                    "    pinned)\n" +
                    "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"));
        }

        /**
         * Binds by 1-based position in the column order above. Every position gets a value or NULL
         * on each call, so nothing from an earlier bind carries over. A null port is bound as
         * NULL, not as the 8090 or 8443 default. bindString rejects null, so uuid and name must be
         * non-null.
         */
        public void bind(@NonNull String uuid, @NonNull String name, @Nullable String localHostAddress, @Nullable String distantHostAddress, @Nullable Long distantPortSocket, @Nullable Long distantPortWebService, @Nullable Long hardwareType, @Nullable Long osType, @Nullable Long softwareType, @Nullable Boolean pinned) {
            program.bindString(1, uuid);
            program.bindString(2, name);
            if (localHostAddress == null) {
                program.bindNull(3);
            } else {
                program.bindString(3, localHostAddress);
            }
            if (distantHostAddress == null) {
                program.bindNull(4);
            } else {
                program.bindString(4, distantHostAddress);
            }
            if (distantPortSocket == null) {
                program.bindNull(5);
            } else {
                program.bindLong(5, distantPortSocket);
            }
            if (distantPortWebService == null) {
                program.bindNull(6);
            } else {
                program.bindLong(6, distantPortWebService);
            }
            if (hardwareType == null) {
                program.bindNull(7);
            } else {
                program.bindLong(7, hardwareType);
            }
            if (osType == null) {
                program.bindNull(8);
            } else {
                program.bindLong(8, osType);
            }
            if (softwareType == null) {
                program.bindNull(9);
            } else {
                program.bindLong(9, softwareType);
            }
            if (pinned == null) {
                program.bindNull(10);
            } else {
                program.bindLong(10, pinned ? 1 : 0);
            }
        }
    }
    
    final class DeleteRow extends SqlDelightCompiledStatement.Delete {

        public DeleteRow (SQLiteDatabase database) {
            // Deletes at most one row, since _id is the primary key.
            super(TABLE_NAME, database.compileStatement("" +
                    "DELETE FROM box WHERE _id = ?"));
        }
        public void bind(long _id) {
            program.bindLong(1, _id);
        }
    }

    final class UpdateById extends SqlDelightCompiledStatement.Update {

        public UpdateById (SQLiteDatabase database) {
            // Changes only distantHostAddress of the row with the given _id.
            super(TABLE_NAME, database.compileStatement("" +
                    "UPDATE box\n" +
                    "SET distantHostAddress = ?\n" +
                    "WHERE _id = ?"));
        }

        public void bind(@Nullable String distantHostAddress, long _id) {
            // Parameter 1 is the address, bound as NULL when the argument is null. Parameter 2 is
            // the id.
            if (distantHostAddress == null) {
                program.bindNull(1);
            } else {
                program.bindString(1, distantHostAddress);
            }
            program.bindLong(2, _id);
        }
    }

    //endregion

}
