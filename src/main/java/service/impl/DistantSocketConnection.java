/*
 * Before opening the socket, optionally asks a remote service for the current host and ports tied
 * to the context's uuid, and replaces the connection context when a usable answer comes back.
 * Then, like the local variant, it starts a SocketThread that reports to the inherited
 * SocketHandler.
 */
package service.impl;

import android.os.Handler;

import model.update.Easylife;

import net.ServiceFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Response;

import service.ConnectionContext;
import service.socket.SocketThread;

public class DistantSocketConnection extends SocketConnection {

    private final Logger log = LoggerFactory.getLogger(DistantSocketConnection.class);

    public DistantSocketConnection(int priority, ConnectionContext connectionContext, Handler handler)
    {
        super(priority, connectionContext, handler);
    }

    @Override
    public void connect()
    {
        super.connect();
        // The lookup runs only when the context enables it and has a non-empty uuid; otherwise the
        // existing context is used unchanged.
        if(getContext().easylifeEnabled() && getContext().uuid() != null && !getContext().uuid().isEmpty()) {
            // execute is synchronous, so connect blocks the calling thread until this request
            // completes or fails.
            final Call<Easylife> call = ServiceFactory.getEasylifeClient().getParams(getContext().uuid());
            try {
                Response<Easylife> response = call.execute();
                // The context is replaced only if the body has an ip and non-null, non-zero socket
                // and https ports; any other reply keeps the old address.
                if (response.isSuccessful() && response.body() != null && response.body().ip != null && response.body().port_https != null && response.body().port_https != 0 && response.body().port_socket != null && response.body().port_socket != 0) {
                    log.debug("Easylife updated : https://{}:{}", response.body().ip, response.body().port_https);
                    setConnectionContext(
                            getContext().easyLifeClone(
                                    response.body().ip,
                                    response.body().port_socket,
                                    response.body().port_https
                            )
                    );
                }
            } catch (Exception exception) {
                // Any failure in the lookup is logged and the connect continues with the unchanged
                // context.
                log.error("Easylife Exception", exception);
            }
        }
        log.debug("socket is connecting to {}:{} ({})", getContext().hostAddress(), getContext().portSocket(), getPriority());
        // getContext is read again here, so the thread receives the updated address when the
        // lookup succeeded.
        socketThread = new SocketThread(getContext(), mHandler);
        socketThread.start();

    }
}
