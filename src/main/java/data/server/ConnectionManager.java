package data.server;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes connection rows through the content resolver. Every query closes its cursor
 * before returning.
 */
public class ConnectionManager {

    private static ContentResolver _contentResolver;

    public ConnectionManager(ContentResolver resolver) {
        _contentResolver = resolver;
    }

    /**
     * Create a connection to a server
     *
     * @param accessId the id of the access to connect to
     * @param connectionPassword the password stored with the connection
     * @return the connection id create or -1 in case of error
     */
    public long createConnection(long accessId, String connectionPassword) {

        ContentValues values = new ContentValues();
        values.put("access_uid", accessId);
        values.put("password", connectionPassword);

        // A null Uri means the provider did not insert the row, and the caller then gets -1.
        Uri result = _contentResolver.insert(AppContract.ConnectionContract.URI, values);

        if(result != null) {
            return AppContract.ConnectionContract.getConnectionUid(result);
        }

        return -1;
    }

    /**
     * Get the current state associated with this connection
     *
     * @return the state or null in case of error (the connection is closed for example)
     */
    public ConnectionState getConnectionState(long _connectionId) {
        Cursor connectionCursor = _contentResolver.query(AppContract.ConnectionContract.buildConnectionUri(_connectionId), null, null, null, null);
        // The connection is read from the cursor before closing it, because a closed cursor can no
        // longer be read.
        Connection connection = AppContractUtils.getFirstConnectionFromCursor(connectionCursor);

        if(connectionCursor != null) {
            connectionCursor.close();
        }

        if(connection != null) {
            return connection.state();
        }
        return null;
    }

    /**
     * Get the type of connection being attempted the first time (LOCAL or REMOTE)
     *
     * @return type of the connection or null in case of error
     */
    public ConnectionType getConnectionType(long _connectionId) {
        Cursor connectionCursor = _contentResolver.query(AppContract.ConnectionContract.buildConnectionUri(_connectionId), null, null, null, null);
        Connection connection = AppContractUtils.getFirstConnectionFromCursor(connectionCursor);

        if(connectionCursor != null) {
            connectionCursor.close();
        }

        if(connection != null) {
            return connection.type();
        }
        return null;
    }

    /**
     * Close the connection
     *
     * @return true or false if the connection can't be closed
     */
    public boolean closeConnection(long _connectionId) {
        Uri uri = AppContract.ConnectionContract.buildConnectionUri(_connectionId);
        // Only a delete count of exactly 1 is success. 0 (no such id) or any other count returns
        // false.
        return _contentResolver.delete(uri, null, null) == 1;
    }

    /**
     * Get connection with state defined in parameter
     *
     * @param _state the targeted state
     * @return the connection list with the state, an empty list in other case
     */
    public List<Connection> getConnectionWithState(ConnectionState _state) {
        // This filters in memory over every connection row, so the cost grows with the whole
        // table. States are compared by enum identity, so passing null selects rows whose state is
        // null.
        List<Connection> allConnections = getConnections();
        List<Connection> selectedConnections = new ArrayList<>();

        for(Connection current : allConnections) {
            if(current.state() == _state) {
                selectedConnections.add(current);
            }
        }

        return selectedConnections;
    }

    /**
     * Get connection with the access id passed in argument
     * @param _accessId the access to use
     * @return the list of connection with this access id or an empty list in other case
     */
    public List<Connection> getConnectionWithAccessId(long _accessId) {
        List<Connection> selectedConnections = new ArrayList<>();
        // The same full load as getConnectionWithState(). Only rows whose access id equals
        // _accessId are kept.
        List<Connection> allConnections = getConnections();

        for(Connection current : allConnections) {
            if(_accessId == current.accessId()) {
                selectedConnections.add(current);
            }
        }
        return selectedConnections;
    }

    /**
     * Loads every connection row. Both filter methods use it.
     */
    private List<Connection> getConnections() {
        Cursor connectionCursor = _contentResolver.query(AppContract.ConnectionContract.URI, null, null, null, null);
        List<Connection> connectionList = AppContractUtils.getConnectionsFromCursor(connectionCursor);

        if(connectionCursor != null) {
            connectionCursor.close();
        }

        return connectionList;
    }

}
