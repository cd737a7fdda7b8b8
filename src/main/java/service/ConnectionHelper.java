/*
 * Drives one device's connection and session. connect hands the context to a ConnectionManager,
 * whose callbacks report connected or disconnected. Login, keep-alive and logout send asynchronous
 * requests whose results return through onResponse. State moves from CONNECTING to CONNECTED, then
 * through LOGGING_IN to LOGGED or LOGGING_ERROR, and from LOGGED through LOGGING_OUT to
 * LOGGED_OUT; dropping leads to RECONNECTING or DISCONNECTED. State changes are pushed to the
 * wrapper callback with the device's MAC address, and keep-alive and logout send the session key
 * from the last successful login.
 */
package service;

import data.server.ConnectionState;

import net.ServiceFactory;
import net.gartania.coreservices.request.KeepAliveRequest;
import net.gartania.user.request.LoginRequest;
import net.gartania.user.request.LogoutRequest;
import net.rentarex.BaseRequest;
import net.rentarex.RequestArgs;
import net.rentarex.RequestResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionHelper implements IConnectionCallback, BaseRequest.Callback {

    private final Logger log = LoggerFactory.getLogger(ConnectionHelper.class);

    private IConnection _connection;
    private ConnectionState _state = ConnectionState.DISCONNECTED;
    private IConnectionWrapperCallback _connectionCallback;
    private ConnectionManager _connectionManager;

    private ConnectionContext _connectionContext;
    /**
     * Remaining automatic reconnects: onDisconnected spends one per retry, and disconnect resets
     * the count to zero.
     */
    private int _nbOfReconnectionAttempts;

    private String _sessionKey;
    private String _password;

    public ConnectionHelper(IConnectionWrapperCallback callback) {
        _connectionCallback = callback;
        _connectionManager = new ConnectionManager();
        // Registers this helper to receive the manager's onConnected and onDisconnected calls.
        _connectionManager.setCallback(this);
    }

    public void connect(ConnectionContext connectionContext, int nbOfReconnectionAttempts) {
        log.debug("connect macAddress={}", connectionContext.macAddress());

        _nbOfReconnectionAttempts = nbOfReconnectionAttempts;
        _connectionContext = connectionContext;
        _connectionManager.connect(_connectionContext);

        _state = ConnectionState.CONNECTING;
        if (_connectionCallback != null) {
            _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
        }
    }

    public void disconnect() {
        // logout does nothing unless the state is LOGGED. When it does run, it sets LOGGING_OUT,
        // but the DISCONNECTING state set below means the later logout response is dropped before
        // LOGGED_OUT is reported.
        logout();
        // Requires an earlier connect, since _connectionContext is dereferenced here.
        log.debug("disconnect macAddress={}", _connectionContext.macAddress());

        // Zeroing the count stops onDisconnected from reconnecting after this deliberate
        // disconnect.
        _nbOfReconnectionAttempts = 0;
        _state = ConnectionState.DISCONNECTING;
        if (_connectionCallback != null) {
            _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
        }
        _connectionManager.disconnect();
    }

    public void login() {
        // Login needs both keys and the CONNECTED state; in any other state, including LOGGED, the
        // call is silently ignored.
        if (_connectionContext == null || _connectionContext.siteKey() == null || _connectionContext.userKey() == null || _state != ConnectionState.CONNECTED) {
            return;
        }
        log.debug("login macAddress={}", _connectionContext.macAddress());

        _state = ConnectionState.LOGGING_IN;
        if (_connectionCallback != null) {
            _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
        }
        _password = null;

        // The password field was just cleared, so the login arguments carry a null password
        // alongside the site and user keys.
        LoginRequest.executeAsync(ServiceFactory.getUserClient(_connectionContext.url()), new LoginRequest.LoginArgs(_connectionContext.siteKey(), _connectionContext.userKey(), _password), this);
    }

    public void keepalive() {
        if (_connectionContext == null || _connectionContext.siteKey() == null || _connectionContext.userKey() == null || _state != ConnectionState.LOGGED) {
            return;
        }
        log.debug("keepalive macAddress={}", _connectionContext.macAddress());

        // Its response reaches onResponse but matches neither branch there, so it is ignored.
        KeepAliveRequest.executeAsync(ServiceFactory.getCoreServicesClient(_connectionContext.url()), new KeepAliveRequest.KeepAliveArgs(_sessionKey), this);
    }

    public void logout() {
        if (_connectionContext == null || _connectionContext.siteKey() == null || _connectionContext.userKey() == null || _state != ConnectionState.LOGGED) {
            return;
        }
        log.debug("logout macAddress={}", _connectionContext.macAddress());

        _state = ConnectionState.LOGGING_OUT;
        if (_connectionCallback != null) {
            _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
        }
        _password = null;

        LogoutRequest.executeAsync(ServiceFactory.getUserClient(_connectionContext.url()), new LogoutRequest.LogoutArgs(_sessionKey), this);
    }

    @Override
    public void onResponse(RequestArgs args, RequestResponse response) {
        if (args instanceof LoginRequest.LoginArgs) {
            // A login succeeds only when the response is successful and carries a value; otherwise
            // the session key is cleared and LOGGING_ERROR is reported.
            if (response.isSuccessful && response.getValue() != null) {
                _sessionKey = response.getValue();
                _state = ConnectionState.LOGGED;
            } else {
                _sessionKey = null;
                _state = ConnectionState.LOGGING_ERROR;
            }
            if (_connectionCallback != null) {
                _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
            }
        } else if (args instanceof LogoutRequest.LogoutArgs) {
            // The session key is cleared even when the state has already moved on, for example to
            // DISCONNECTING after disconnect; in that case no LOGGED_OUT is reported.
            _sessionKey = null;
            if (_state!=ConnectionState.LOGGING_OUT) {
                return;
            }
            _state = ConnectionState.LOGGED_OUT;

            if (_connectionCallback != null) {
                _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
            }
        }
    }

    public ConnectionState getConnectionState() {
        return _state;
    }

    public IConnection getConnection() {
        return _connection;
    }

    @Override
    public void onConnected() {
        log.debug("receive onConnected");
        _connection = _connectionManager.getCurrentConnection();
        // If the manager has no current connection, or that connection has no context, the state
        // stays unchanged and nothing is reported.
        if (_connection != null && _connection.getContext() != null) {
            // The connection's own context replaces the one given to connect, so later logins and
            // log lines use it.
            _connectionContext = _connection.getContext();
            _state = ConnectionState.CONNECTED;
            if (_connectionCallback != null) {
                log.debug("receive onConnected");
                _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state);
            }
        }
    }

    @Override
    public void onDisconnected(String error) {
        // Cleared first so that getConnectionType reports UNDEFINED while reconnecting or
        // disconnected.
        _connection = null;
        // Retries only when attempts remain and the drop did not happen during the initial
        // CONNECTING phase. For example, with 2 attempts and a session that drops, the count goes
        // from 2 to 1 with RECONNECTING. A failed reconnect takes it from 1 to 0, again with
        // RECONNECTING, and the next drop gives DISCONNECTED.
        if (_nbOfReconnectionAttempts > 0 && _state != ConnectionState.CONNECTING) {
            _nbOfReconnectionAttempts--;
            _state = ConnectionState.RECONNECTING;
            _connectionManager.connect(_connectionContext);
        } else {
            _state = ConnectionState.DISCONNECTED;
        }
        if (_connectionCallback != null) {
            _connectionCallback.onConnectionState(_connectionContext.macAddress(), _state, error);
        }
    }
}
