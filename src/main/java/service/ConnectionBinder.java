/*
 * Routes per-device connection commands, keyed by MAC address, onto one background HandlerThread,
 * where a ConnectionHelper for each address does the work. The helpers' state changes are relayed
 * to registered callbacks on the thread that constructed the binder. Helpers are created lazily by
 * connect and then kept in a synchronized map that both caller and worker threads read. The
 * callback lists live in a plain map that is read inside the UI-handler task. Commands other than
 * connect do nothing for an address that has no helper yet.
 */
package service;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.ArrayMap;

import data.server.ConnectionState;
import data.server.ConnectionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionBinder extends Binder implements IConnectionService, IConnectionWrapperCallback {

    /**
     * Delay in milliseconds, used both before the first keep-alive and between later ones.
     */
    private static final int KEEP_ALIVE_TIMEOUT = 15000;

    private Context _context;
    private Map<String, ConnectionHelper> _connectionHelperMap = Collections.synchronizedMap(new ArrayMap<String, ConnectionHelper>());
    private Map<String, ArrayList<IConnectionWrapperCallback>> _connectionCallbackMap = new ArrayMap<>();

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * the binder; that thread must have one, or the Handler constructor throws.
     */
    private Handler _uiHandler = new Handler();

    private Logger log = LoggerFactory.getLogger(ConnectionBinder.class);

    ConnectionThread _connectionThread;

    public ConnectionBinder(Context context) {
        _context = context;

        // prepareHandler must come after start(), because HandlerThread.getLooper waits for a
        // started thread's looper. Before prepareHandler runs, no task can be posted, since the
        // worker handler is still null.
        _connectionThread = new ConnectionThread();
        _connectionThread.start();
        _connectionThread.prepareHandler();
    }

    @Override
    public void connect(final ConnectionContext connectionContext, final int nbOfReconnectionAttempts) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                String macAddress = connectionContext.macAddress();
                ConnectionHelper helper = _connectionHelperMap.get(macAddress);
                // The helper is created and stored here on the worker thread, so helpers for an
                // address are only ever created by connect.
                if (helper == null) {
                    helper = new ConnectionHelper(ConnectionBinder.this);
                    _connectionHelperMap.put(macAddress, helper);
                }
                // A fresh helper starts DISCONNECTED, so the first connect always proceeds. A
                // later connect while connecting, connected or logged in is ignored, and the
                // reconnection count is not updated.
                if (helper.getConnectionState() == ConnectionState.DISCONNECTED) {
                    helper.connect(connectionContext, nbOfReconnectionAttempts);
                }
            }
        };
        _connectionThread.postTask(task);
    }

    @Override
    public boolean disconnect(String macAddress) {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        if (helper == null) {
            // Returns true as soon as a helper exists, before the disconnect has happened on the
            // worker thread. The helper stays in the map, so a later connect reuses it.
            return false;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                helper.disconnect();
            }
        };
        _connectionThread.postTask(task);
        return true;
    }

    @Override
    public ConnectionState getConnectionState(String macAddress) {
        ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        if (helper == null) {
            // An address never passed to connect reports DISCONNECTED, indistinguishable from one
            // that was connected and then dropped.
            return ConnectionState.DISCONNECTED;
        } else {
            return helper.getConnectionState();
        }
    }

    @Override
    public ConnectionType getConnectionType(String macAddress) {
        ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        // The helper's connection is null until it reports connected and again after each
        // disconnect, so both periods give UNDEFINED.
        if (helper == null || helper.getConnection() == null) {
            return ConnectionType.UNDEFINED;
        }
        // Connections with a priority above 1 go through the remote server
        if (helper.getConnection().getPriority() > 1) {
            return ConnectionType.REMOTE;
        }
        return ConnectionType.LOCAL;
    }

    @Override
    public void addConnectionCallback(String macAddress, IConnectionWrapperCallback callback) {
        ArrayList<IConnectionWrapperCallback> list = _connectionCallbackMap.get(macAddress);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Duplicates are detected with equals, so registering the same callback twice still
        // notifies it only once.
        if (!list.contains(callback)) {
            list.add(callback);
        }
        // Putting the list back is only needed when it was newly created, but it is harmless for
        // an existing list.
        _connectionCallbackMap.put(macAddress, list);
    }

    @Override
    public void removeConnectionCallback(String macAddress, IConnectionWrapperCallback callback) {
        ArrayList<IConnectionWrapperCallback> list = _connectionCallbackMap.get(macAddress);
        if (list == null) {
            return;
        }
        if (!list.contains(callback)) {
            return;
        }
        list.remove(callback);
        // Empty lists are removed so the map keeps no entries for addresses without listeners.
        if (list.isEmpty()) {
            _connectionCallbackMap.remove(macAddress);
        }
    }

    @Override
    public void onConnectionState(final String macAddress, final ConnectionState state, final String... error) {
        log.debug("receive onConnectionState macAddress={}, state={}", macAddress, state);
        // Posting moves delivery to the UI handler's thread, so callbacks never run on the worker
        // thread and receive events in the order they were posted.
        _uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A helper that passes a single error String produces an array of length one even
                // when that String is null, so every disconnect report takes the error branch.
                if (error.length == 0) {
                    log.debug("Connection with {} changed to {}", macAddress, state.toString());
                } else {
                    log.debug("Connection with {} changed to {} with error: {}", macAddress, state.toString(), error);
                }

                List<IConnectionWrapperCallback> list = _connectionCallbackMap.get(macAddress);
                if (list == null) {
                    return;
                }
                for (IConnectionWrapperCallback callback : list) {
                    callback.onConnectionState(macAddress, state, error);
                }
            }
        });
    }

    @Override
    public void login(final String macAddress) {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        if (helper == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                helper.login();
            }
        };
        _connectionThread.postTask(task);
    }

    @Override
    public void keepalive(final String macAddress) {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        if (helper == null) {
            return;
        }
        // Reschedules itself as long as the session stays logged in
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (helper.getConnectionState() == ConnectionState.LOGGED) {
                    helper.keepalive();
                    // Re-posts this same Runnable, so keep-alives repeat every 15000 ms. Once the
                    // state is anything but LOGGED the chain ends, and a new keepalive call is
                    // needed to restart it.
                    _connectionThread.postTask(this, KEEP_ALIVE_TIMEOUT);
                }
            }
        };
        // The first keep-alive waits the full timeout rather than being sent immediately.
        _connectionThread.postTask(task, KEEP_ALIVE_TIMEOUT);
    }

    @Override
    public void logout(final String macAddress) {
        final ConnectionHelper helper = _connectionHelperMap.get(macAddress);
        if (helper == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                helper.logout();
            }
        };
        _connectionThread.postTask(task);
    }


    public class ConnectionThread extends HandlerThread {

        /**
         * Used as the thread's name.
         */
        private static final String TAG = "ConnectionThread";

        private Handler mWorkerHandler;

        public ConnectionThread() {
            super(TAG);
        }

        public void postTask(Runnable runnable) {
            // Throws a NullPointerException if prepareHandler has not run yet.
            mWorkerHandler.post(runnable);
        }

        public void postTask(Runnable runnable, long delayMillis) { mWorkerHandler.postDelayed(runnable, delayMillis); }

        public void prepareHandler() {
            mWorkerHandler = new Handler(getLooper());
        }
    }

}
