/*
 * States a stored connection reports; callers match them by identity.
 */
package data.server;

public enum ConnectionState {
    CONNECTING,
    RECONNECTING,
    CONNECTED,
    LOGGING_IN,
    LOGGED,
    LOGGING_ERROR,
    LOGGING_OUT,
    LOGGED_OUT,
    DISCONNECTING,
    DISCONNECTED,
    NEW
}
