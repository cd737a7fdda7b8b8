/*
 * Static SQLite operations on the device table: queries over the whole table or one row picked by
 * the id in a uri, and inserts that return a uri naming the new row. Deletes either run a
 * generated per-account statement or remove every row.
 */
package data.device;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.device.DeviceModel;

import core.provider.AppContract;
import core.provider.BaseCP;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCP extends BaseCP {

    // Log
    private static Logger log = LoggerFactory.getLogger(DeviceCP.class);

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                               String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        sqLiteQueryBuilder.setTables(
                "device"
                        );
        return sqLiteQueryBuilder.query(db,
                projection,
                selection,
                selectionArgs,
                null, null,
                sortOrder);
    }

    /**
     * The row id is read from the uri and passed with the caller's selection and the column
     * device._ID to completeSelection, whose result is the selection that runs. Unlike query, no
     * sort order is applied.
     */
    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection,
                               String[] selectionArgs) {
        long deviceId = AppContract.DeviceContract.getDeviceId(uri);
        selection = completeSelection(selection, "device._ID", deviceId);
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        sqLiteQueryBuilder.setTables(
                "device"
        );
        return sqLiteQueryBuilder.query(db,
                projection,
                selection,
                selectionArgs,
                null, null,
                null
        );
    }

    public static Uri insert(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        long accountId = AppContract.AccountContract.getAccountUid(uri);
        long deviceId = db.insert("device", null, values);
        log.debug("insert device device_id={}", deviceId);
        // SQLiteDatabase.insert returns -1 when the row could not be written, and then null is
        // returned instead of a uri. On success the uri pairs the account uid read from the
        // incoming uri with the new row id.
        if (deviceId != -1) {
            return AppContract.DeviceContract.getUriWithId(accountId, deviceId);
        }
        return null;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        return delete(db, AppContract.AccountContract.getAccountUid(uri));
    }

    public static int delete(SQLiteDatabase db, long account) {
        log.debug("delete device device={}", account);
        // The account uid is bound as the argument of the DeviceModel.DeleteAll statement. 1 is
        // returned whatever number of rows it removed.
        DeviceModel.DeleteAll deleteAll = new DeviceModel.DeleteAll(db);
        deleteAll.bind(account);
        deleteAll.program.execute();
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        log.debug("delete all");
        // A null where clause deletes every row of the table; the return is again a constant 1.
        db.delete("device", null, null);
        return 1;
    }
}
