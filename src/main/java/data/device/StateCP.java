/*
 * Static SQLite operations on the state table, in the same shape as the device helpers. They cover
 * table queries, lookup and update of one row by the id held in a uri, inserts that return the new
 * row's uri, and deletes per bound id or of the whole table.
 */
package data.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.device.StateModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StateCP extends BaseCP {

    // Log
    private static Logger log = LoggerFactory.getLogger(StateCP.class);


    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        sqLiteQueryBuilder.setTables(
                "state");

        return sqLiteQueryBuilder.query(db,
                projection,
                selection,
                selectionArgs,
                null, null,
                sortOrder);
    }

    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection,
                                   String[] selectionArgs) {
        // The id is read with StateContract.getStateUid and applied to state._ID.
        long stateId = AppContract.StateContract.getStateUid(uri);
        // completeSelection receives the caller's selection together with state._ID and the id,
        // and its result is the selection that runs. No sort order is given.
        selection = completeSelection(selection, "state._ID", stateId);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        sqLiteQueryBuilder.setTables(
                "state"
                );
        return sqLiteQueryBuilder.query(db,
                projection,
                selection,
                selectionArgs,
                null, null,
                null);
    }

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        long accountId = AppContract.AccountContract.getAccountUid(uri);
        // The returned value is the new state row id; -1 on failure leads to a null result.
        long deviceId = db.insert("state", null, values);
        log.debug("insert device device_uid={}", deviceId);
        if (deviceId != -1) {
            // On success the uri addresses the new state row of the account.
            return AppContract.StateContract.getStateUri(accountId, deviceId);
        }
        return null;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        // The uri's account uid is read and passed on as the id bound to
        // StateModel.DeleteAllFromDevice.
        return delete(db, AppContract.AccountContract.getAccountUid(uri));
    }

    public static int delete(SQLiteDatabase db, long account) {
        log.debug("delete device device={}", account);
        StateModel.DeleteAllFromDevice deleteAll = new StateModel.DeleteAllFromDevice(db);
        deleteAll.bind(account);
        // The constant 1 is returned regardless of how many rows the statement removed.
        deleteAll.program.execute();
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        log.debug("delete all");
        // A null where clause removes every state row.
        db.delete("state", null, null);
        return 1;
    }

    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        long stateId = AppContract.StateContract.getStateUid(uri);
        // The id from the uri is concatenated into the where clause, e.g. _id=12. The count of
        // changed rows from SQLiteDatabase.update is returned, 0 when no row has that id.
        return db.update("state", values, "_id="+stateId, null);
    }
}
