/*
 * Static helpers for the serverssid table that links servers to ssids. Reads and inserts are
 * scoped by server through the server_uid column, and results come back as URIs nested under a
 * server. Deletion here removes link rows only, never servers or ssids.
 */
package data.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.belritix.business.app.ServerSsidModel;

import core.provider.AppContract;
import core.provider.BaseCP;

public class ServerSsidCP extends BaseCP {

    public static Cursor queryByServerId(SQLiteDatabase db, @NonNull Uri uri, String[] projection, String selection, String[] selectionArgs) {
        Cursor cursor;

        // the server id from the uri is added to the caller's selection
        selection = completeSelection(selection, "server_uid", AppContract.ServerContract.getServerUid(uri));

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Set the table
        queryBuilder.setTables("serverssid");

        cursor = queryBuilder.query(db, projection, selection, selectionArgs, null,
                null, null);

        return cursor;
    }

    public static Uri insert(SQLiteDatabase db, ContentValues values) {
        Uri result = null;
        // Without server_uid no row is written and null is returned.
        if(!values.containsKey("server_uid")) {
            return result;
        }
        long rowId = db.insert("serverssid", null, values);
        long serverId = values.getAsLong("server_uid");
        // A row is kept even when null is returned: with server_uid 0, for example, the insert
        // succeeds but no URI is built.
        if (serverId > 0 && rowId != -1)
            result = AppContract.ServerContract.buildServerSsidUri(serverId, rowId);

        return result;
    }

    public static int delete(SQLiteDatabase db, @NonNull Uri uri) {
        // The link id is read from the URI, not the server id.
        long serverSsidId = AppContract.ServerContract.getServerSsidUid(uri);
        return delete(db, serverSsidId);
    }

    public static int delete(SQLiteDatabase db, long serverSsidId) {
        ServerSsidModel.DeleteRow deleteRow = new ServerSsidModel.DeleteRow(db);
        deleteRow.bind(serverSsidId);
        deleteRow.program.execute();

        // Always 1, whether or not a row matched.
        return 1;
    }

    public static int deleteAll(SQLiteDatabase db) {
        db.delete("serverssid", null, null);
        return 1;
    }

}
