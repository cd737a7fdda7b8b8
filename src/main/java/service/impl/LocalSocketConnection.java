/*
 * Connects straight to the host and socket port in the current context, with no address lookup, by
 * starting a SocketThread that reports to the inherited SocketHandler.
 */
package service.impl;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.ConnectionContext;
import service.socket.SocketThread;

public class LocalSocketConnection extends SocketConnection {

    private final Logger log = LoggerFactory.getLogger(LocalSocketConnection.class);

    public LocalSocketConnection(int priority, ConnectionContext connectionContext, Handler handler)
    {
        super(priority, connectionContext, handler);
    }

    @Override
    public void connect()
    {
        super.connect();
        log.debug("socket is connecting to {}:{} ({})", getContext().hostAddress(), getContext().portSocket(), getPriority());
        socketThread = new SocketThread(getContext(), mHandler);
        socketThread.start();

    }
}
