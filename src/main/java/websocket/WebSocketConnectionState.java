/*
 * States a WebSocket connection passes through, read and written under WebSocketBase's lock.
 */
package websocket;

public enum WebSocketConnectionState {
	NOT_INITIALIZED,
	CREATED,
	CONNECTING,
	CONNECTED,
	CLOSING,
	DISCONNECTED
}
