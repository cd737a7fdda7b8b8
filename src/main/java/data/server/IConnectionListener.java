/*
 * Receives each observed connection state and error on the main thread.
 */
package data.server;

public interface IConnectionListener {
    void onConnectionChange(ConnectionState state, String error);
}
