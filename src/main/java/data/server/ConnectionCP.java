package data.server;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.squareup.sqldelight.SqlDelightStatement;

import core.provider.AppContract;
import core.provider.AppContractUtils;
import core.provider.BaseCP;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.ConnectionServiceController;

/**
 * Content-provider helpers for connections. Connections are held by the
 * ConnectionServiceController; only the user access to connect is read from the database.
 */
public class ConnectionCP extends BaseCP {

    private static final Logger log = LoggerFactory.getLogger(ConnectionCP.class);


    /**
     * Reads the user access referenced by the given values from the DB and asks the controller
     * to connect it.
     *
     * @param database the DB instance
     * @param initData the information to initialise the connection
     * @return the URI of the created connection, or null if the connection could not be created
     */
    public static Uri insert(SQLiteDatabase database,
            ConnectionServiceController controller, ContentValues initData) {

        // The access_uid value names the user access row that is loaded and handed to the
        // controller.
        final Long accessId = initData.getAsLong("access_uid");

        final SqlDelightStatement query = UserAccessDAO.FACTORY.selectAllById(accessId);
        final Cursor cursor = database.rawQuery(query.statement, query.args);

        UserAccessDAO access = AppContractUtils.getFirstUserAccessFromCursor(cursor);
        // The cursor is closed before connecting because the access has already been read out of
        // it.
        cursor.close();


        long id = controller.connect(access);
        // -1 from the controller means no connection was made; the caller then receives a null
        // URI.
        if (id == -1L) {
            return null;
        }

        return AppContract.ConnectionContract.buildConnectionUri(id);

    }

    /**
     * Disconnect a connection give its id contained in the given URI
     *
     * @param uri the URI containing the connection id information
     * @return the number of deleted rows (0 or 1)
     */
    public static int delete(ConnectionServiceController controller, Uri uri) {

        // -1 means the URI carries no connection id. In that case nothing is disconnected and 0
        // rows are reported.
        long id = AppContract.ConnectionContract.getConnectionUid(uri);
        if (id == -1L) {
            return 0;
        }

        return controller.disconnect(id) ? 1 : 0;
    }

    public static Cursor query(ConnectionServiceController controller, @NonNull Uri uri, String[] projection,
            String selection, String[] selectionArgs) {
        // projection of the query cannot be managed
        if (projection != null || selection != null || selectionArgs != null) {
            log.warn("queries with uri {} don't manage 'projection', 'selection' and " +
                    "'selectionArgs' parameters: they will be ignored.", AppContract.ConnectionContract.URI);
        }

        List<Long> ids = controller.getAllConnections();

        ConnectionCursor cursor = new ConnectionCursor();

        UserAccessDAO access;
        ConnectionState state;
        ConnectionType type;
        String error;

        // create the ConnectionCursor from the connections known by the controller
        for (long id : ids) {
            access = controller.getUserAccess(id);
            state = controller.getConnectionState(id);
            type = controller.getConnectionType(id);
            error = controller.getConnectionError(id);

            // Connections whose access or state is null are left out of the cursor; type and error
            // may still be null in a row.
            if (access != null && state != null) {
                cursor.add(id, access._id(), state, type, error);
            }
        }
        return cursor;
    }

    public static Cursor queryById(ConnectionServiceController controller, @NonNull Uri uri, String[] projection,
            String selection, String[] selectionArgs) {
        // selection of the query cannot be managed
        if (selection != null || selectionArgs != null) {
            log.warn("queries with uri {} don't manage 'selection' and 'selectionArgs' parameters: they will be ignored. ", AppContract.ConnectionContract.URI_ID);
        }

        long id = AppContract.ConnectionContract.getConnectionUid(uri);

        ConnectionCursor cursor = new ConnectionCursor();
        UserAccessDAO access;
        ConnectionState state;
        ConnectionType type;
        String error;

        // With no projection, the result has at most one full row. It is empty when the controller
        // has no access or state for the id.
        if (projection == null) {
            // 'select all'
            access = controller.getUserAccess(id);
            state = controller.getConnectionState(id);
            type = controller.getConnectionType(id);
            error = controller.getConnectionError(id);

            if (access != null && state != null) {
                cursor.add(id, access._id(), state, type, error);
            }
        } else if (projection != null && projection.length == 1) {
            // 'state' column only
            ConnectionStateCursor cursorState = new ConnectionStateCursor();

            // A single column is served only when it is 'state', through a ConnectionStateCursor;
            // any other single column gives an empty one.
            if (projection[0].equals("state")) {
                state = controller.getConnectionState(id);
                if (state != null) {
                    cursorState.add(state);
                }
            } else {
                // 'projection' not corresponding to a projection managed
                log.warn("only the column 'state' can be used as projection for querying the uri {}", AppContract.ConnectionContract.URI_ID);
            }
            return cursorState;
        }

        // A projection of two or more columns also ends here and returns the empty full cursor.
        return cursor;
    }
}
