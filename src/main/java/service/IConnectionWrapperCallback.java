/*
 * Receives session state changes; args may carry an error message first.
 */
package service;

import data.server.ConnectionState;

public interface IConnectionWrapperCallback {
    void onConnectionState(String macAddress, ConnectionState state, String... args);
}
