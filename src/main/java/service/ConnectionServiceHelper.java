/*
 * Drives one user access's connection through the bound ConnectionService and mirrors its state
 * into the content provider. connect() builds a ConnectionContext from the stored server record
 * and, on first use, binds the service and marks a pending request. Once onServiceConnected casts
 * the binder to IConnectionService and registers this object under the MAC address, it calls
 * connect() again, which now hands the context to the service. Callbacks then step the session:
 * CONNECTED triggers login, LOGGED triggers keepalive, DISCONNECTED unbinds, and each state is
 * written to the row keyed by _id.
 */
package service;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import core.provider.AppContract;

import data.server.ConnectionState;
import data.server.ConnectionType;
import data.server.ServerDAO;
import data.server.ServerManager;
import data.server.UserAccessDAO;

import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionServiceHelper implements IConnectionWrapperCallback {
    /**
     * Passed to IConnectionService.connect as its reconnectAttempts argument.
     */
    private static final int RECONNECT_ATTEMPTS = 2;
    private IConnectionService _iConnectionService;
    private ConnServiceConnection _connServiceConnection;
    private UserAccessDAO access;
    private Context _context;
    private ContentResolver _contentResolver;
    private ConnectionContext connectionContext;
    /**
     * Creation time in milliseconds; serves both as the id the controller hands out and as the key
     * of the connection row in the provider.
     */
    long _id = Calendar.getInstance().getTimeInMillis();
    private boolean _connectionRequest;
    private ConnectionState _state;
    private String _error;
    private final Logger log = LoggerFactory.getLogger(ConnectionServiceHelper.class);

    public ConnectionServiceHelper(UserAccessDAO access, Context context) {
        this.access = access;
        this._context = context;
        _contentResolver = context.getContentResolver();
        setConnectionState(ConnectionState.NEW, null);
    }

    public long connect() {
        if (access == null) {
            return -1;
        }
        ServerManager serverManager = new ServerManager(_contentResolver);
        ServerDAO serverDAO = serverManager.getServer(access.server_uid());
        // Both ports are narrowed from their stored long values to int.
        connectionContext = ConnectionContext.create(
                serverDAO.uuid(), serverDAO.localHostAddress(), serverDAO.distantHostAddress(),
                Long.valueOf(serverDAO.distantPortSocket().longValue()).intValue(),
                Long.valueOf(serverDAO.distantPortWebService().longValue()).intValue(),
                access.easylifeEnabled(), false, access.site_key(), access.user_key(), _context);
        // check if service is already up
        if (_iConnectionService == null) {
            Intent intent = new Intent(_context, ConnectionService.class);
            _connServiceConnection = new ConnServiceConnection();
            // The reply arrives later in ConnServiceConnection.onServiceConnected, where
            // _connectionRequest tells it a connect is waiting.
            _context.bindService(intent, _connServiceConnection, Context.BIND_AUTO_CREATE);
            _connectionRequest = true;
        } else {
            _iConnectionService.connect(connectionContext, RECONNECT_ATTEMPTS);
        }
        return _id;
    }

    public UserAccessDAO getUserAccess() {
        return access;
    }

    public long getConnectionId() {
        return _id;
    }

    public ConnectionState getState() {
        return _state;
    }

    public String getError() {
        return _error;
    }

    public boolean disconnect() {
        if (_iConnectionService == null) {
            // When unbound, any pending binding is released and the call counts as success.
            cleanConnectionService();
            return true;
        } else if (connectionContext != null) {
            return _iConnectionService.disconnect(connectionContext.macAddress());
        }
        // Bound but never given a context, so there is no MAC address to disconnect by.
        return false;
    }

    public ConnectionType getConnectionType() {
        if (_iConnectionService != null && connectionContext != null) {
            return _iConnectionService.getConnectionType(connectionContext.macAddress());
        }
        return ConnectionType.UNDEFINED;
    }

    private void setConnectionState(ConnectionState state, String error) {
        _state = state;
        _error = error;
        ContentValues values = new ContentValues();
        values.put("state", state.toString());
        // With a null error the error column is left out of the update.
        if (error != null) {
            values.put("error", error);
        }
        _contentResolver.update(AppContract.ConnectionContract.buildConnectionUri(_id), values, null, null);
    }

    @Override
    public void onConnectionState(String macAddress, ConnectionState state, String... args) {
        String error = null;
        // args[0], when present, is the error text stored alongside the state.
        if (args.length > 0) {
            error = args[0];
        }
        if (state == ConnectionState.CONNECTED) {
            _iConnectionService.login(macAddress);
        } else if (state == ConnectionState.LOGGED) {
            _iConnectionService.keepalive(macAddress);
        }
        if (state == ConnectionState.DISCONNECTED) { // we clean the connection service if a possible error appear
            cleanConnectionService();
        }
        setConnectionState(state, error);
    }

    private void cleanConnectionService() {
        if (_connServiceConnection != null) {
            _context.unbindService(_connServiceConnection);
            _connServiceConnection = null;
        }
        _iConnectionService = null;
    }

    private class ConnServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (iBinder == null) {
                return;
            }
            // Only a pending request with a built context keeps the binding; otherwise it is
            // released at once through cleanConnectionService.
            if (_connectionRequest && connectionContext != null) {
                log.info("Connection service is connected");
                _iConnectionService = (IConnectionService) iBinder;
                _iConnectionService.addConnectionCallback(connectionContext.macAddress(), ConnectionServiceHelper.this);
                _connectionRequest = false;
                // With _iConnectionService now set, the re-entered connect() takes the branch that
                // calls the service instead of binding again.
                connect();
                return;
            }
            cleanConnectionService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            log.info("Connection service is disconnected");
            _iConnectionService = null;
            _connServiceConnection = null;
            // Losing the service is recorded like any other disconnect, so the provider row
            // reflects it.
            setConnectionState(ConnectionState.DISCONNECTED, "Connection service reset by system");
        }
    }
}
