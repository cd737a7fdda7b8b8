package data.server;

import android.content.ContentResolver;

import java.util.List;

/**
 * Class responsible to manage connection on server.
 * It checks if there is already a connection and create a new connection if not.
 */
public class UniqueConnectionManager {

    private UserAccessManager _accessManager;

    private ConnectionManager _connectionManager;

    /**
     * -1 means no connection is known. The getters and closeConnection pass it to
     * ConnectionManager unchanged.
     */
    private long _connectionId = -1;

    public UniqueConnectionManager(ContentResolver cr) {
        // init access manager to access database content
        _accessManager = new UserAccessManager(cr);
        // init connection manager to access database content
        _connectionManager = new ConnectionManager(cr);

        UserAccessDAO access = _accessManager.getSelectedAccess();
        if (access!=null) {
            // Only the first connection linked to the selected access is kept, whatever its state.
            List<Connection> connections = _connectionManager.getConnectionWithAccessId(access._id());
            if(connections.size()>0) {
                Connection connection =  connections.get(0);
                _connectionId =  connection.id();
            }
        }
    }

    /**
     * Create a new unique connection on server DB
     *
     * @param access selected access user
     * @param remoteIp Access Ip of the server
     * @return Connection id : connectionId
     */
    public long createConnection(UserAccessDAO access, String remoteIp) {

        // A null access returns -1 and leaves both the selected access and the stored connection
        // id unchanged.
        if(access==null) {
            return -1;
        }

        // save selected access
        _accessManager.setSelectedAccess(access);

        // get all connections associated with this useraccess
        List<Connection> connections = _connectionManager.getConnectionWithAccessId(access._id());

        // return already existing connection
        for (Connection connection : connections) {
            // The first CONNECTING or CONNECTED row of this access is reused, and no other
            // connection is closed on this path.
            if((connection.state()==ConnectionState.CONNECTING) || (connection.state()==ConnectionState.CONNECTED)) {
                _connectionId = connection.id();
                return _connectionId;
            }
        }

        // clean all CONNECTING state connection
        connections = _connectionManager.getConnectionWithState(ConnectionState.CONNECTING);
        // Open connections of every access are closed before creating one, so at most one open
        // connection remains after this method.
        for (Connection connection : connections) {
            _connectionManager.closeConnection(connection.id());
        }

        // clean all CONNECTED state connection
        connections = _connectionManager.getConnectionWithState(ConnectionState.CONNECTED);
        for (Connection connection : connections) {
            _connectionManager.closeConnection(connection.id());
        }

        // create unique connection
        _connectionId = _connectionManager.createConnection(access._id(),remoteIp);

        return _connectionId;
    }


    public boolean closeConnection()
    {
        // When no connection was found or created, this acts on id -1.
        return _connectionManager.closeConnection(_connectionId);
    }


    public ConnectionState getConnectionState()
    {
        return _connectionManager.getConnectionState(_connectionId);
    }



    public ConnectionType getConnectionType()
    {
        return _connectionManager.getConnectionType(_connectionId);
    }

    public long getConnectionId()
    {
        return _connectionId;
    }

}
