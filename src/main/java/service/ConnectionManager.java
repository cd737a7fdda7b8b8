/*
 * Races a local and a remote socket connection to one server and keeps whichever connects.
 * connect() builds the candidate list from a ConnectionContext, sorts it by priority and calls
 * prepare() on each. The connections then report state changes as Handler messages, and the
 * handler connects PREPARED candidates, drops the unconnected ones once any reports CONNECTED, and
 * notifies the IConnectionCallback. Every method and the handler lock on the list itself, and
 * setCallback must come before connect() because connect() can report failure at once.
 */
package service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.impl.DistantSocketConnection;
import service.impl.LocalSocketConnection;

public class ConnectionManager {
    private static final int PRIORITY_LOCAL = 1;
    private static final int PRIORITY_REMOTE = 2;

    private ArrayList<IConnection> _connectionsList = new ArrayList<>();
    private IConnectionCallback _callback;
    private final Logger log = LoggerFactory.getLogger(ConnectionManager.class);

    /**
     * Built with the Looper of the thread that creates the manager, so state messages are handled
     * on that thread; each message's obj must be the IConnection whose state changed.
     */
    private Handler _handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            IConnection iConnection = (IConnection) msg.obj;
            IConnection.State state = iConnection.getState();
            synchronized (_connectionsList) {
                log.debug("receive handler for {} state={} size={}", iConnection, state, _connectionsList.size());
                if (state == IConnection.State.CONNECTED) { // drop every connection that is not connected
                    // The i-- undoes the index shift after remove: with [local PREPARED, remote
                    // CONNECTED], index 0 is removed and the loop re-checks index 0, now the
                    // remote, which stays.
                    for (int i = 0; i < _connectionsList.size(); i++) {
                        if (_connectionsList.get(i).getState() != IConnection.State.CONNECTED) {
                            _connectionsList.get(i).disconnect();
                            _connectionsList.remove(i);
                            i--;
                        }
                    }

                    _callback.onConnected();
                    return true;
                } else if (state == IConnection.State.DISCONNECTED) { // remove disconnected (optimistic)
                    _connectionsList.remove(iConnection);
                    if (_connectionsList.size() == 0) {
                        _callback.onDisconnected("TODO");
                        return true;
                    }
                }

                // Reached for every state other than CONNECTED, and for DISCONNECTED while
                // candidates remain; every PREPARED candidate is connected, not just the first.
                for (int i = 0; i < _connectionsList.size(); i++) { // try some new connection
                    if (_connectionsList.get(i).getState() == IConnection.State.PREPARED) {
                        _connectionsList.get(i).connect();
                    }
                }
                return true;
            }
        }
    });

    public void setCallback(IConnectionCallback callback) {
        _callback = callback;
    }

    public void connect(ConnectionContext context) {
        synchronized (_connectionsList) {
            // A non-empty list means an earlier connect() is still in effect; disconnect() alone
            // does not empty it, since entries are removed only when their DISCONNECTED messages
            // reach the handler.
            if (_connectionsList.size() > 0) {
                log.warn("Connection already done");
                return;
            }
            log.debug("receive connect request");
            // For DEMO no candidate is added, so the list stays empty and the else branch below
            // reports "no available connection".
            if (context.macAddress().equals("DEMO")) {
                log.debug("hostname is 'DEMO', stub the connection");
            } else {
                boolean local = context.localHostAddress() != null && context.localHostAddress().length() > 8;
                if (local) { // at least local ?
                    log.debug("add locale to list of possible connections");
                    LocalSocketConnection connection = new LocalSocketConnection(PRIORITY_LOCAL, context, _handler);
                    _connectionsList.add(connection);
                }

                boolean distant = context.distantHostAddress() != null && context.distantHostAddress().length() > 8;
                // Example: with a usable local and distant address, no uuid and easylife off,
                // neither clause holds, so only the local candidate is tried.
                if ((context.uuid() != null && context.easylifeEnabled())
                        || (distant && (context.uuid() != null || !local))) { // easylife need uuid and only easylife. If we don't have local, accept also without easylife
                    log.debug("add remote to list of possible connections");
                    DistantSocketConnection connection = new DistantSocketConnection(PRIORITY_REMOTE, context.distantClone(), _handler);
                    _connectionsList.add(connection);
                }
            }

            if (_connectionsList.size() > 0) {
                // order connections
                Collections.sort(_connectionsList, new Comparator<IConnection>() {
                    @Override
                    public int compare(IConnection lhs, IConnection rhs) {
                        return lhs.getPriority() - rhs.getPriority();
                    }
                });
                for (IConnection connection : _connectionsList) {
                    connection.prepare();
                }
            } else {
                _callback.onDisconnected("no available connection");
            }
        }
    }

    public void disconnect() {
        synchronized (_connectionsList) {
            log.debug("receive disconnect request");
            for (IConnection connection : _connectionsList) {
                connection.disconnect();
            }
        }
    }

    public void login() {
        synchronized (_connectionsList) {
            log.debug("receive login request");
            for (IConnection connection : _connectionsList) {
                connection.disconnect();
            }
        }
    }

    public IConnection getCurrentConnection() {
        synchronized (_connectionsList) {
            // Returns a connection only once the handler has pruned the list down to a single
            // CONNECTED entry; while several candidates remain it returns null.
            if (_connectionsList.size() == 1) {
                IConnection connection = _connectionsList.get(0);
                if (connection.getState() == IConnection.State.CONNECTED) {
                    return connection;
                }
            }
            return null;
        }
    }
}
