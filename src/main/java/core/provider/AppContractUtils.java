/*
 * Each public method pairs one row mapper with one of two private walkers: getList maps every row
 * from the first one on, and getFirst maps only the first. The table DAOs use their
 * SELECT_ALL_MAPPER, while Connection rows use the local CONNECTION_MAPPER, which finds each
 * column by its name. The cursor is left on the last row visited, so a caller that reads it again
 * has to move it first.
 */
package core.provider;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.squareup.sqldelight.RowMapper;

import data.account.AccountDAO;
import data.account.FavoriteDAO;
import data.account.SessionDAO;
import data.device.ActionDAO;
import data.device.DeviceDAO;
import data.device.StateDAO;
import data.scenario.ScenarioDAO;
import data.server.Connection;
import data.server.ConnectionCursor;
import data.server.ConnectionState;
import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerSsidDAO;
import data.server.SsidDAO;
import data.server.UserAccessDAO;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the cursors that AppContentProvider returns into the DAO objects. Table rows are read by
 * each DAO's SELECT_ALL_MAPPER, so the cursor's columns must come in CREATE TABLE order (a null
 * projection or the matching *_WITHALL_OBJECT). A null or empty cursor gives an empty list, or
 * null for the getFirst* methods. The cursors are not closed here.
 */
public class AppContractUtils {

    /**
     * Reads a ConnectionCursor row by column name. A missing type reads as UNDEFINED.
     */
    private static final RowMapper<Connection> CONNECTION_MAPPER = new RowMapper<Connection>() {
        // Columns are looked up by name on every row, so a connection cursor's columns may come in
        // any order. Each of the five names must be present, or getColumnIndexOrThrow throws
        // IllegalArgumentException.
        @Override
        public Connection map(@NonNull Cursor cursor) {
            // The type and error indexes are kept because each is used twice, once for the isNull
            // test and once for the read.
            int typeIndex = cursor.getColumnIndexOrThrow(ConnectionCursor.COLUMN_NAMES[3]);
            int errorIndex = cursor.getColumnIndexOrThrow(ConnectionCursor.COLUMN_NAMES[4]);
            // Only type and error are null-checked. A null state reaches ConnectionState.valueOf,
            // which throws NullPointerException, and a state or type text that names no constant
            // throws IllegalArgumentException; either one ends the whole read.
            return Connection.create(
                    cursor.getLong(cursor.getColumnIndexOrThrow(ConnectionCursor.COLUMN_NAMES[0])),
                    cursor.getLong(cursor.getColumnIndexOrThrow(ConnectionCursor.COLUMN_NAMES[1])),
                    ConnectionState.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(ConnectionCursor.COLUMN_NAMES[2]))),
                    cursor.isNull(typeIndex) ? ConnectionType.UNDEFINED : ConnectionType.valueOf(cursor.getString(typeIndex)),
                    cursor.isNull(errorIndex) ? null : cursor.getString(errorIndex));
        }
    };

    /**
     * moveToFirst returns false on an empty cursor, so the do-while body runs only when a first
     * row exists. With a three-row cursor it maps rows 0, 1 and 2, then stops when moveToNext
     * returns false.
     */
    private static <T> List<T> getList(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(mapper.map(cursor));
            } while (cursor.moveToNext());
        }
        // The list is new on each call and never null, so a caller may change it freely.
        return list;
    }

    /**
     * Only row 0 is read and later rows are ignored, so a by-id query that returns duplicate rows
     * still gives one object.
     */
    private static <T> T getFirst(Cursor cursor, RowMapper<T> mapper) {
        if (cursor != null && cursor.moveToFirst()) {
            return mapper.map(cursor);
        }
        return null;
    }

    /**
     * The pairs below differ only in their mapper. A new table needs one list method and one first
     * method, each using that table's own DAO mapper.
     */
    public static List<ServerDAO> getServersFromCursor(Cursor cursor) {
        return getList(cursor, ServerDAO.SELECT_ALL_MAPPER);
    }

    public static ServerDAO getFirstServerFromCursor(Cursor cursor) {
        return getFirst(cursor, ServerDAO.SELECT_ALL_MAPPER);
    }

    public static List<ServerSsidDAO> getServerSsidFromCursor(Cursor cursor) {
        return getList(cursor, ServerSsidDAO.SELECT_ALL_MAPPER);
    }

    public static ServerSsidDAO getFirstServerSsidFromCursor(Cursor cursor) {
        return getFirst(cursor, ServerSsidDAO.SELECT_ALL_MAPPER);
    }

    public static List<SsidDAO> getSsidFromCursor(Cursor cursor) {
        return getList(cursor, SsidDAO.SELECT_ALL_MAPPER);
    }

    public static SsidDAO getFirstSsidFromCursor(Cursor cursor) {
        return getFirst(cursor, SsidDAO.SELECT_ALL_MAPPER);
    }

    public static List<UserAccessDAO> getUserAccessFromCursor(Cursor cursor) {
        return getList(cursor, UserAccessDAO.SELECT_ALL_MAPPER);
    }

    public static UserAccessDAO getFirstUserAccessFromCursor(Cursor cursor) {
        return getFirst(cursor, UserAccessDAO.SELECT_ALL_MAPPER);
    }

    public static List<Connection> getConnectionsFromCursor(Cursor cursor) {
        return getList(cursor, CONNECTION_MAPPER);
    }

    public static Connection getFirstConnectionFromCursor(Cursor cursor) {
        return getFirst(cursor, CONNECTION_MAPPER);
    }

    public static List<AccountDAO> getAccountsFromCursor(Cursor cursor) {
        return getList(cursor, AccountDAO.SELECT_ALL_MAPPER);
    }

    public static AccountDAO getFirstAccountFromCursor(Cursor cursor) {
        return getFirst(cursor, AccountDAO.SELECT_ALL_MAPPER);
    }

    public static List<SessionDAO> getSessionsFromCursor(Cursor cursor) {
        return getList(cursor, SessionDAO.SELECT_ALL_MAPPER);
    }

    public static SessionDAO getFirstSessionFromCursor(Cursor cursor) {
        return getFirst(cursor, SessionDAO.SELECT_ALL_MAPPER);
    }

    public static List<FavoriteDAO> getFavoriteFromCursor(Cursor cursor) {
        return getList(cursor, FavoriteDAO.SELECT_ALL_MAPPER);
    }

    public static FavoriteDAO getFirstFavoriteFromCursor(Cursor cursor) {
        return getFirst(cursor, FavoriteDAO.SELECT_ALL_MAPPER);
    }

    public static List<DeviceDAO> getDeviceFromCursor(Cursor cursor) {
        return getList(cursor, DeviceDAO.SELECT_ALL_MAPPER);
    }

    public static DeviceDAO getFirstDeviceFromCursor(Cursor cursor) {
        return getFirst(cursor, DeviceDAO.SELECT_ALL_MAPPER);
    }

    public static List<ActionDAO> getActionFromCursor(Cursor cursor) {
        return getList(cursor, ActionDAO.SELECT_ALL_MAPPER);
    }

    public static ActionDAO getFirstActionFromCursor(Cursor cursor) {
        return getFirst(cursor, ActionDAO.SELECT_ALL_MAPPER);
    }

    public static List<StateDAO> getStateFromCursor(Cursor cursor) {
        return getList(cursor, StateDAO.SELECT_ALL_MAPPER);
    }

    public static StateDAO getFirstStateFromCursor(Cursor cursor) {
        return getFirst(cursor, StateDAO.SELECT_ALL_MAPPER);
    }

    public static List<ScenarioDAO> getScenariosFromCursor(Cursor cursor) {
        return getList(cursor, ScenarioDAO.SELECT_ALL_MAPPER);
    }

    public static ScenarioDAO getFirstScenarioFromCursor(Cursor cursor) {
        return getFirst(cursor, ScenarioDAO.SELECT_ALL_MAPPER);
    }
}
