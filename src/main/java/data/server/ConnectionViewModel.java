package data.server;

import android.content.Context;
import android.database.Cursor;

import com.squareup.sqlbrite2.BriteContentResolver;
import com.squareup.sqlbrite2.SqlBrite;

import core.provider.AppContract;
import core.provider.AppContractUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Links the current connection to a single listener. Changes to the watched row reach the listener
 * on the main thread.
 */
public class ConnectionViewModel {

    private Logger log = LoggerFactory.getLogger(ConnectionViewModel.class);

    private UniqueConnectionManager connectionManager;
    /**
     * Remembers whether a listener wants updates, so connect() knows to watch the new connection.
     */
    private boolean _subscribe;
    private Disposable _subscription;
    private BriteContentResolver _resolver;

    private IConnectionListener _listener;

    public ConnectionViewModel(Context context) {
        connectionManager = new UniqueConnectionManager(context.getContentResolver());

        SqlBrite sqlBrite = new SqlBrite.Builder().build();
        _resolver = sqlBrite.wrapContentProvider(context.getContentResolver(), Schedulers.io());
    }

    /**
     * Get the actual state of this app
     *
     * @return the state or null if the connection is closed
     */
    public ConnectionState getState() {
        return connectionManager.getConnectionState();
    }

    /**
     * Get the type of the connection (LOCAL or REMOTE)
     *
     * @return the type or null if the connection is closed
     */
    public ConnectionType getType() {
        return connectionManager.getConnectionType();
    }

    /**
     * Create a connection to a server (cloud mode or not)
     *
     * @param userAccess the parameter use for this connection
     * @return -1 in case of error
     */
    public long connect(UserAccessDAO userAccess) {
        // Drop the watch on the previous connection first. The query is bound to one fixed
        // connection id, so it would keep watching the old row.
        unsubscribeInternal();

        long result = connectionManager.createConnection(userAccess, null);

        // Re-subscribe only while a listener is registered, so the newly created connection id is
        // the one watched.
        if(_subscribe) {
            subscribeInternal();
        }

        return result;
    }

    /**
     * Disconnect the connection to the server
     *
     * @return true if the connection was closed, false in other case
     */
    public boolean disconnect() {
        return connectionManager.closeConnection();
    }

    /**
     * Subscribe the Listener IConnectionListener to an internal linked view model
     *
     * @param listener the listener to subscribe and inform of new data
     */
    public void subscribe(IConnectionListener listener) {
        _listener = listener;
        _subscribe = true;
        subscribeInternal();
    }

    /**
     * Unsubscribe the current listener
     */
    public void unsubscribe() {
        _listener = null;
        _subscribe = false;
        unsubscribeInternal();
    }

    private void subscribeInternal() {
        // watch the current connection in the content provider
        long connectionId = connectionManager.getConnectionId();

        // -1 means there is no current connection, so nothing is watched and _subscription is left
        // as it was.
        if(connectionId != -1) {
            // The query runs on the io scheduler given to wrapContentProvider. The cursor is
            // closed there, before the result moves to the main thread.
            _subscription = _resolver.createQuery(AppContract.ConnectionContract.buildConnectionUri(connectionId), null, null, null, null, false)
                    .map(new Function<SqlBrite.Query, Connection>() {
                        @Override
                        public Connection apply(SqlBrite.Query query) {
                            Cursor items = query.run();
                            Connection result = AppContractUtils.getFirstConnectionFromCursor(items);

                            if(items != null) {
                                items.close();
                            }

                            return result;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Connection>() {
                        @Override
                        public void accept(Connection x) throws Exception {
                            log.debug("Sync user access to CP ended with value : {}", x);
                            // _listener is checked again here because unsubscribe() can clear it
                            // while an update is still queued for the main thread.
                            if(x != null && _listener != null) {
                                _listener.onConnectionChange(x.state(), x.error());
                            }
                        }
                    });
        }
    }

    private void unsubscribeInternal() {

        if(_subscription != null) {
            _subscription.dispose();
        }

    }

}
