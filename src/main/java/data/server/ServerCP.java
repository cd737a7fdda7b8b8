/*
 * Static helpers that run a content provider's reads and writes against the server table. Id-based
 * calls take the server id from a URI through AppContract.ServerContract, while query and
 * deleteAll act on the whole table. Deleting servers also removes their rows in the serverssid
 * link table, so no link is left pointing at a removed server.
 */
package data.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.app.ServerModel;
import com.belritix.business.app.ServerSsidModel;

import core.provider.AppContract;
import core.provider.BaseCP;

public class ServerCP extends BaseCP {

    public static Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        queryBuilder.setTables("server");

        // The two nulls are groupBy and having; the caller's projection, selection and arguments
        // pass through unchanged.
        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);

        return cursor;
    }

    public static Cursor queryById(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor;

        // The server id from the URI is added to the caller's selection as a condition on _id.
        String newSelection = BaseCP.completeSelection(selection, "_id", AppContract.ServerContract.getServerUid(uri));

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        queryBuilder.setTables("server");

        cursor = queryBuilder.query(db, projection, newSelection, selectionArgs, null,
                null, null);

        return cursor;
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        Uri result = null;

        // _id comes from BaseCP.getRandomId and overwrites any _id the caller put, which also
        // changes the caller's ContentValues.
        long id = BaseCP.getRandomId();
        values.put("_id", id);
        long rowId = db.insert("server", null, values);

        // db.insert returns -1 on failure, which leaves the result null.
        if (rowId != -1)
           result = AppContract.ServerContract.buildServerUri(rowId);

        return result;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        long serverId = AppContract.ServerContract.getServerUid(uri);
        return delete(db, serverId);
    }

    public static int delete(SQLiteDatabase db, long serverId) {
        // delete the server row, then all its ssid links
        ServerModel.DeleteRow deleteRow = new ServerModel.DeleteRow(db);
        deleteRow.bind(serverId);
        deleteRow.program.execute();

        ServerSsidModel.DeleteAllByServerId deleteSsidLink = new ServerSsidModel.DeleteAllByServerId(db);
        deleteSsidLink.bind(serverId);
        deleteSsidLink.program.execute();

        // Always 1, whatever number of rows the two deletes removed.
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        // delete all servers and all server ssid links
        db.delete("server", null, null);
        db.delete("serverssid", null, null);
        return 1;
    }

    public static int updateById(SQLiteDatabase db, @NonNull Uri uri, ContentValues values) {
        long serverId = AppContract.ServerContract.getServerUid(uri);
        // Returns the number of rows updated, so 0 when no server has that id.
        return db.update("server", values, "_id=" + serverId, null);
    }

}
