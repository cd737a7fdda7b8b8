/*
 * A transport that a manager prepares, connects and disconnects, ranked by priority and reporting
 * its progress as a State.
 */
package service;

public interface IConnection {
    void prepare();

    void connect();

    void disconnect();

    void registerDataCallback(IDataCallback callback);

    void sendData(byte[] data);

    ConnectionContext getContext();

    int getPriority();

    State getState();

    enum State {
        IDLE,
        PREPARING,
        PREPARED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }
}
