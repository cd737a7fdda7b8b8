/*
 * How a connection is routed; undecodable stored types become UNDEFINED.
 */
package data.server;

public enum ConnectionType {
    UNDEFINED,
    LOCAL,
    REMOTE
}
