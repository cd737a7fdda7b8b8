/*
 * In-memory cursor with one row per connection: id, access id, state, type and error, in
 * COLUMN_NAMES order.
 */
package data.server;

import android.database.MatrixCursor;

public class ConnectionCursor extends MatrixCursor {

    public static final String[] COLUMN_NAMES = {
            "_id",
            "access_uid",
            "state",
            "type",
            "error"
    };

    public ConnectionCursor() {
        super(COLUMN_NAMES);
    }

    public void add(long id, long accessId, ConnectionState state, ConnectionType type, String error) {
        // Values go in column order, and state and type are stored as enum objects, not text.
        addRow(new Object[] {id, accessId, state, type, error });
    }

}
