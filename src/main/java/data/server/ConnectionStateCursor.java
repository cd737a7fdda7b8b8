/*
 * Single-column in-memory cursor; each add appends one row holding a ConnectionState object.
 */
package data.server;

import android.database.MatrixCursor;

public class ConnectionStateCursor extends MatrixCursor {

    public static final String[] COLUMN_NAMES = {
            "state"
    };

    public ConnectionStateCursor() {
        super(COLUMN_NAMES);
    }

    public void add(ConnectionState state) {
        addRow(new Object[] { state});
    }

}
