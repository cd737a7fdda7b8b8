/*
 * Receives the outcome of ConnectionManager's connection attempt.
 */
package service;

public interface IConnectionCallback {
    void onConnected();

    void onDisconnected(String errorMessage);
}
