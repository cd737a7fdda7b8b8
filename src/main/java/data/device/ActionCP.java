package data.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.device.DeviceActionModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Device action ContentProvider
 */
public class ActionCP extends BaseCP {

    /*---------------- Properties ----------------*/

    private static Logger log = LoggerFactory.getLogger(ActionCP.class);

    /*---------------- Methods ----------------*/

    /**
     * Query device actions from DB
     * @param db DB to query
     * @param projection Columns to return
     * @param selection Columns to filter
     * @param selectionArgs Value of filter
     * @param sortOrder Sorting of result
     * @return Cursor on the result
     */
    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Reads the device_action table only, with no grouping or having clause.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("device_action");
        return builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * Query device actions from DB, based on Action Identifier from Uri
     * @param db DB to query
     * @param uri Uri containting Identifier
     * @param projection Columns to return
     * @param selection Columns to filter
     * @param selectionArgs Value of filter
     * @return Cursor on the result
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        // Narrows the caller's selection with the action identifier taken from the uri.
        // selectionArgs are passed through unchanged.
        selection = BaseCP.completeSelection(selection, "device_action._ID", AppContract.ActionContract.getActionUid(uri));
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("device_action");
        return builder.query(db, projection, selection, selectionArgs, null, null, null);
    }

    /**
     * Insert a device action in DB, based on Uri
     * @param db DB to insert
     * @param uri Uri containting account id
     * @param values Values to be saved
     * @return Uri of the inserted row, or null on failure
     */
    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        // The account uid from the uri is used only to build the returned uri. It is not written
        // into the row.
        long account_uid = AppContract.AccountContract.getAccountUid(uri);
        long device_id = db.insert("device_action", null, values);
        log.debug("insert device device_id={}", device_id);
        // SQLiteDatabase.insert returns -1 on failure, which maps to a null result here.
        if (device_id != -1)
            return AppContract.ActionContract.getActionUri(account_uid, device_id);
        return null;
    }


    /**
     * Delete device actions from DB
     * @param db DB to query
     * @param uri Uri containting account identifier
     * @return always 1
     */
    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        return delete(db, AppContract.AccountContract.getAccountUid(uri));
    }

    /**
     * Delete all device actions; the account identifier is only logged
     * @param db DB to delete
     * @param account_uid Account identifier
     * @return always 1
     */
    public static int delete(SQLiteDatabase db, long account_uid) {
        log.debug("delete device account_uid={}", account_uid);
        new DeviceActionModel.DeleteAll(db).program.execute();
        return 1;
    }

    /**
     * Delete all device actions from DB
     * @param db DB to query
     * @return always 1
     */
    public static int deleteAll(SQLiteDatabase db) {
        log.debug("delete all");
        // A null where clause removes every row of device_action. The row count returned by delete
        // is discarded and 1 is returned instead.
        db.delete("device_action", null, null);
        return 1;
    }
}
