/*
 * Static helpers that run a content provider's reads and writes against the ssid table. Id-based
 * calls take the ssid id from a URI through AppContract.SsidContract, while query and deleteAll
 * act on the whole table. Unlike the server table, no random _id is assigned on insert. Removing
 * ssids also removes their serverssid links, so no link refers to a missing ssid.
 */
package data.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.app.ServerSsidModel;
import com.belritix.business.app.SsidModel;

import core.provider.AppContract;
import core.provider.BaseCP;

public class SsidCP extends BaseCP {

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        queryBuilder.setTables("ssid");

        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);

        return cursor;
    }

    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor;

        long ssidId = AppContract.SsidContract.getSsidUid(uri);
        // The ssid id from the URI is added to the caller's selection as a condition on _id.
        String newSelection = BaseCP.completeSelection(selection, "_id", ssidId);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        queryBuilder.setTables("ssid");

        cursor = queryBuilder.query(db, projection, newSelection, selectionArgs, null,
                null, null);

        return cursor;
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        Uri result = null;

        // No _id is set here, unlike ServerCP.insert, so the row id comes from the values or the
        // database.
        long rowId = db.insert("ssid", null, values);

        if (rowId != -1)
            result = AppContract.SsidContract.buildSsidUri(rowId);

        return result;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        long ssidId = AppContract.SsidContract.getSsidUid(uri);
        return delete(db, ssidId);
    }

    public static int delete(SQLiteDatabase db, long ssidId) {
        // delete the ssid row, then all its server links
        SsidModel.DeleteRow deleteRow = new SsidModel.DeleteRow(db);
        deleteRow.bind(ssidId);
        deleteRow.program.execute();

        // The link delete runs after the ssid row delete and matches on ssid id rather than link
        // id.
        ServerSsidModel.DeleteAllBySsidId deleteSsidLink = new ServerSsidModel.DeleteAllBySsidId(db);
        deleteSsidLink.bind(ssidId);
        deleteSsidLink.program.execute();

        // Always 1, even when no ssid had that id.
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        // delete all ssids and all server ssid links
        db.delete("ssid", null, null);
        db.delete("serverssid", null, null);
        return 1;
    }

    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        long ssidId = AppContract.SsidContract.getSsidUid(uri);
        // Returns the rows updated, 0 when the id matches none.
        return db.update("ssid", values, "_id=" + ssidId, null);
    }

}
