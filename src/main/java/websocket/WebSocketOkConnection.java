/*
 * Opens a WebSocket to a caller-given URL through OkHttp and turns each OkHttp callback into an
 * Android Handler message. TLS trust comes from a key store trust manager that is prepared once in
 * the constructor. connectWebSocket marks the state CONNECTING and starts the handshake. OkHttp
 * then calls onOpen, onMessage, onClosing or onFailure, and these set the shared connection state
 * and post H_WEBSOCKET_SUCCESS, H_WEBSOCKET_DATA_AVAILABLE or H_WEBSOCKET_DISCONNECTED. Every
 * message this class posts has arg2 set to 1.
 */
package websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import core.MyTrustFactory;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import websocket.frame.JsonMessageDescriptor;

/**
 * permet de gerer la connexion au serveur OkWebSocket
 * 
 */
public class WebSocketOkConnection extends WebSocketBase {

    /**
     * Manager to handle certificate
     */
    private MyTrustFactory mTrustFactory;

    /** Log tag */
    private static final String TAG = "WebSocketConnection";

    /**
     * Stays null until the first connect; sendMessage treats null as disconnected.
     */
    private WebSocket webSocket;

    /**
     * System.nanoTime() taken at the last connect, send or disconnect; callbacks subtract it to
     * report elapsed milliseconds in arg1.
     */
    private long requestTimestamp;

	/**
	 * Constructeur de la classe. Connection using WSS
	 * 
	 * @param context
	 *          L'activity du service
	 * @param handler
	 *            la Handler to notification listener
	 */
	public WebSocketOkConnection(Context context, Handler handler) {

		super(handler);

		// The key store is prepared here, so every client built later by getTrustedOkHttpClient
		// reuses the same trust manager from getTm().
		mTrustFactory = new MyTrustFactory(context);
		mTrustFactory.initKeyStore(context);

	}



	/**
	 * Connects to the alarm gateway WebSocket
	 * 
	 * @param webSocketUrl
	 *            the WebSocket URL
	 */
	public void connectWebSocket(String webSocketUrl) {

			// Calls made while CONNECTING, CONNECTED or CLOSING are ignored without any handler
			// message; only the other states start a new handshake.
			if ((getConnectionState() == WebSocketConnectionState.CONNECTING)
					|| (getConnectionState() == WebSocketConnectionState.CONNECTED)
					|| (getConnectionState() == WebSocketConnectionState.CLOSING)) // already in connection or close process
		{
			return;
		}
		requestTimestamp = System.nanoTime();

		// Setting CONNECTING before the handshake makes a second call during the handshake return
		// at the guard above.
		setConnectionState(WebSocketConnectionState.CONNECTING);

		Request webRequest = new Request.Builder().url(webSocketUrl).build();
		// A new client is built on every connect; newWebSocket returns at once, and the outcome
		// arrives later in onOpen or onFailure.
		webSocket = getTrustedOkHttpClient().newWebSocket(webRequest, this);

	}
	
    /**
     * The SSL context and the OkHttp builder get the same trust manager from the key store.
     * Connect timeout is 5 s, and read and write timeouts are 10 s. Any setup exception is
     * rethrown unchecked.
     */
    private OkHttpClient getTrustedOkHttpClient() {
        try {
            // Install the key store trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            final TrustManager[] trustManagers = new TrustManager[] { mTrustFactory.getTm() };
            sslContext.init(null, trustManagers, null);

            // Create an ssl socket factory with this trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();


            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory,mTrustFactory.getTm());
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            builder.connectTimeout(5, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Acts only when CONNECTED: it sets CLOSING and sends close code 1000. The state becomes
     * DISCONNECTED later, in onClosing.
     */
    public void disconnectWebSocket() {
        if (getConnectionState() != WebSocketConnectionState.CONNECTED) {
            return;
        }
        requestTimestamp = System.nanoTime();
        setConnectionState(WebSocketConnectionState.CLOSING);
        if (webSocket != null) {
            webSocket.close(1000, "normal closure");
        }
        return;
    }

    @Override
    public void sendMessage(JsonMessageDescriptor jsonDescriptor) {

        // A null socket or descriptor is reported as a disconnect, and nothing is sent.
        if ((webSocket == null) || (jsonDescriptor == null)) {
            Message msg = _handler.obtainMessage();
            msg.what = H_WEBSOCKET_DISCONNECTED;
            msg.arg2 = 1;

            _handler.sendMessage(msg);
        } else {
            // Resetting the timestamp makes the next onMessage arg1 measure the time until the
            // reply.
            requestTimestamp = System.nanoTime();
            webSocket.send(jsonDescriptor.getFrameByteString());
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {

        Log.d("LD_TAG", TAG + " onOpen message " + response.message());

        // Dividing nanoseconds by 1000000 gives milliseconds; for example 250000000 ns gives 250
        // ms.
        long requestDuration = System.nanoTime() - requestTimestamp; // request duration in nanoseconds
        requestDuration = requestDuration / 1000000; // request duration in millisecond

        setConnectionState(WebSocketConnectionState.CONNECTED);

        Message msg = _handler.obtainMessage();
        msg.what = H_WEBSOCKET_SUCCESS;
        msg.arg2 = 1;
        // On récupere la durée de connection pour l'afficher
        msg.arg1 = (int) requestDuration;

        _handler.sendMessage(msg);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {

        // Text frames are only logged and never reach the handler.
        Log.d("LD_TAG", TAG + " onMessage String " + text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {

        Log.d("LD_TAG", TAG + " onMessage ByteString " + bytes.toString());
        long requestDuration = System.nanoTime() - requestTimestamp; // request duration in nanoseconds
        requestDuration = requestDuration / 1000000; // request duration in millisecond

        Message msg = _handler.obtainMessage();
        msg.what = H_WEBSOCKET_DATA_AVAILABLE;
        msg.arg2 = 1;
        // On récupere la durée de la requête pour l'afficher
        msg.arg1 = (int) requestDuration;

        // The received frame is passed on unchanged as msg.obj.
        if (bytes != null)
            msg.obj = bytes;

        _handler.sendMessage(msg);

    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.d("LD_TAG", TAG + " onClosing code=" + code + ", " + reason);
        // The disconnect is reported as soon as closing starts; onClosed only logs.
        setConnectionState(WebSocketConnectionState.DISCONNECTED);
        Message msg = _handler.obtainMessage();
        msg.what = H_WEBSOCKET_DISCONNECTED;
        msg.arg2 = 1;
        _handler.sendMessage(msg);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.d("LD_TAG", TAG + " onClosed code=" + code + ", " + reason);

    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // response is null for network-level errors. Every failure, whatever its cause, posts the
        // same DISCONNECTED message.
        Log.d("LD_TAG", TAG + " onFailure "+  (response != null ? response.message() : null));
        t.printStackTrace();
        setConnectionState(WebSocketConnectionState.DISCONNECTED);
        Message msg = _handler.obtainMessage();
        msg.what = H_WEBSOCKET_DISCONNECTED;
        msg.arg2 = 1;
        _handler.sendMessage(msg);

    }

}
