package websocket;

import android.os.Handler;

import okhttp3.WebSocketListener;

import websocket.frame.JsonMessageDescriptor;

/**
 * Base class of the OkHttp WebSocket connections, holding the connection state
 * 
 */
public abstract class WebSocketBase extends WebSocketListener {

	/** Handler key to log H_error management */
	public final static int H_CONNECTION_UNAUTHORIZED_REQUEST2 = 0x01;
	/** Handler key to log H_error management */
	public final static int H_CONNECTION_NOT_FOUND = 0x02;
	/** Handler key to log H_error management */
	public final static int H_CONNECTION_FAILS_REQUEST1 = 0x03;
	/** Handler key to log H_error management */
	public final static int H_CONNECTION_FAILS_REQUEST2 = 0x04;
	/** Handler key to log H_error management */
	public final static int H_WEBSOCKET_EXCEPTION = 0x05;
	/** Handler key to log H_error management */
	public final static int H_WEBSOCKET_NULL = 0x06;
	/** Handler key to log H_error management */
	public final static int H_WEBSOCKET_SUCCESS = 0x07;
	/** Handler key to log H_error management */
	public final static int H_WEBSERVICE_JSON_SUCCESS = 0x08;
	/** Handler key to log H_error management */
	public final static int H_WEBSERVICE_STRING_SUCCESS = 0x09;
	/** Handler key to log H_error management */
	public final static int H_WEBSOCKET_DATA_AVAILABLE = 0x0a;
	/** Handler key to log H_error management */
	public final static int H_WEBSOCKET_DISCONNECTED = 0x0b;
	
	/** Handler key to log H_error management */
	public final static int H_NO_FILE= 0x0c;

	
	// Dialogue to give Error
	protected Handler _handler = null;

	public final static int COMMAND_NONE = -1;

	/** Commande to execute */
	public final static int COMMAND_TYDOM_VERSION = 1;
	
	/**
	 * Access goes through the synchronized accessors, because OkHttp callbacks and callers run on
	 * different threads.
	 */
	protected WebSocketConnectionState mConnectionState = WebSocketConnectionState.NOT_INITIALIZED;
	
	private Object lockConnectionState = new Object();
	
	/**
	 * Constructeur de la classe.
	 * 
	 * @param handler
	 *            la Handler to notification listener
	 */
	public WebSocketBase(Handler handler) {

		// Every callback calls obtainMessage on this handler, so it must not be null.
		_handler = handler;

	}
	
	/**
	 * Each call locks separately, so a check followed by a set is not one atomic step.
	 */
	public WebSocketConnectionState getConnectionState() {
		WebSocketConnectionState result;
		synchronized(lockConnectionState){
			result = mConnectionState;
		}
		return result;
	}
	
	public void setConnectionState(WebSocketConnectionState state) {
		synchronized(lockConnectionState){
			mConnectionState=state;
		}
	}

	/**
	 * Both implementations report a missing socket or null message as H_WEBSOCKET_DISCONNECTED
	 * rather than throwing.
	 */
	public abstract void sendMessage(JsonMessageDescriptor jsonMessage);
}
