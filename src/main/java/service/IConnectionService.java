/*
 * Operations ConnectionServiceHelper calls on the bound service, each session addressed by the MAC
 * address of its ConnectionContext.
 */
package service;

import data.server.ConnectionState;
import data.server.ConnectionType;

public interface IConnectionService {
    void connect(ConnectionContext connectionContext, int reconnectAttempts);

    /**
     * Its result is what ConnectionServiceHelper.disconnect returns to its caller.
     */
    boolean disconnect(String macAddress);

    void addConnectionCallback(String macAddress, IConnectionWrapperCallback connCallback);

    void removeConnectionCallback(String macAddress, IConnectionWrapperCallback connCallback);

    void login(String macAddress);

    void logout(String macAddress);

    void keepalive(String macAddress);

    ConnectionType getConnectionType(String macAddress);

    ConnectionState getConnectionState(String macAddress);
}
