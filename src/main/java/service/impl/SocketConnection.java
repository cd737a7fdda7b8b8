/*
 * Provides the socket behaviour shared by both connection types: prepare succeeds at once, and
 * disconnect asks the worker thread to close and reports DISCONNECTED without waiting. Subclasses
 * create and start socketThread in connect. SocketHandler receives the thread's arg1 codes and
 * turns them into state changes posted to the owner handler. sendData ignores its input.
 */
package service.impl;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.ConnectionContext;
import service.IConnection;
import service.socket.SocketThread;

public abstract class SocketConnection extends BaseConnection {

    private final Logger log = LoggerFactory.getLogger(SocketConnection.class);
    protected SocketThread socketThread;
    /**
     * Created during construction with Handler's no-argument constructor, so it is bound to the
     * Looper of the constructing thread and the SocketThread's reports are handled there.
     */
    protected SocketHandler mHandler = new SocketHandler(this);

    public SocketConnection(int priority, ConnectionContext connectionContext, Handler handler)
    {
        super(priority, connectionContext, handler);
    }

    @Override
    public void prepare()
    {
        super.prepare();
        log.debug("socket connection prepared {}", toString());
        // There is nothing to set up for a socket, so PREPARED is reported at once.
        sendMessage(State.PREPARED);
    }

    @Override
    public void disconnect()
    {
        super.disconnect();
        log.debug("socket is disconnecting {}", toString());
        // Null when connect has never run.
        if (socketThread != null) {
            socketThread.requestClose();
        }
        // Posted at once; when the thread later stops, its SOCKET_FAILURE report leads to a second
        // DISCONNECTED.
        sendMessage(State.DISCONNECTED);
    }

    @Override
    public void sendData(byte[] data)
    {
        // do nothing
    }

    static class SocketHandler extends Handler {

        /**
         * Held weakly so that a pending thread message does not keep a discarded connection in
         * memory; messages arriving after it is collected are dropped.
         */
        private final WeakReference<SocketConnection> _weakSocketConnection;

        SocketHandler(SocketConnection connection) {
            _weakSocketConnection = new WeakReference<>(connection);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final SocketConnection connection = _weakSocketConnection.get();
            if (connection == null)
                return;

            if (msg.arg1 == SocketThread.SOCKET_ESTABLISHED) {
                connection.log.debug("***************************************");
                connection.log.info("Socket connection is established");
                connection.log.debug("***************************************");
                connection.sendMessage(State.CONNECTED);
            } else if (msg.arg1 == SocketThread.SOCKET_FAILURE) {
                connection.log.debug("connection SOCKET_FAILURE");
                connection.sendMessage(State.DISCONNECTED);
            } else if (msg.arg1 == SocketThread.SOCKET_MESSAGE && msg.obj != null) {
                connection.log.info("Socket message {}", msg.obj.toString());
            }
        }

    }
}
