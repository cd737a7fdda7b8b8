package websocket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.beldelix.TrustManagerBuilder;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

import websocket.frame.JsonMessageDescriptor;

/**
 * permet de gerer la connection https et wss au serveur de médiation
 * Il utilise OkHttp pour les connections https et OkWebSocket pour les connections wss
 * 
 */
public class MediationOkConnection extends WebSocketBase {

	/** Log tag */
	private static final String TAG = "MediationConnection";

	// Global Variables
	/** protocol can be http or https */
	public static final String URL_PROTOCOL = "http://";
	/** protocol can be http or https */
	public static final String URL_SSL_PROTOCOL = "https://";

	
	/** login used in the URL and for the digest authentification */
	private String _login;
	/** password used for the digest authentification */
	private String _password;
	/** server host */
	private String _server;
	/** define if it is ssl connection */
	private boolean _isSSL;

	// Definition of Mediation Server RESTfull WebService
	/** Port used with ssl socket (used only with https:// URLs) */
	public static final String URL_PORT_SSL = "443";
	/** Port used with no ssl socket (used only with http:// URLs) */
	public static final String URL_PORT = "80";
	/** Port used with ssl socket (used only with https:// URLs) */
	public static final String URL_PORT_DIRECT = "443";
	/** Suffix URI to calculate WebService request to Mediation (used only with https:// URLs) */
	public static final String URL_GATEWAY_WEBSOCKET_SUFFIX = "/mediation/tydom?mac=%s&version=1";
	/** Suffix URI to calculate WebSocket request to Mediatio (used only with https:// URLs) */
	public static final String URL_WEBSOCKET_MEDIATION_SUFFIX = "/mediation/client?mac=%s&appli=%s";
	/** Suffix URI to calculate WebSocket request with Digest Authentification */
	public static final String URL_WEBSOCKET_DIRECT_SUFFIX = "/mediation/belritix";
	/** Suffix URI to calculate WebService request to get File's Configuration Data */
	private final static String URL_WEBSERVICE_GETCONFIGDATA_SUFFIX = "/services/client/getConfigFileData?num=%d";
	/** Suffix URI to calculate WebService request to get File's Configuration version */
	private final static String URL_WEBSERVICE_GETCONFIGVERSION_SUFFIX = "/services/client/getConfigFileVersion?num=%d";
	/** Suffix URI to calculate WebService request to set File's Configuration Data */
	private final static String URL_WEBSERVICE_SETCONFIGDATA_SUFFIX = "/services/client/setConfigFile?num=%d&version=0";

	/**
	 * Full path and query of the socket URL. It is reused as the digest uri and in A2, so it must
	 * stay unchanged between connect and the digest retry.
	 */
	private String _urlPrefix;
	private String _urlSuffix;

	// Definition of Mediation WebSocket Tramee
	/** Control Frame used by mediation Gateway */
	private static final byte HEADER = 0x02; /* Header of wrap frame */
	private static final byte MUTEX = 0x01; /* Mutex */
	private static final byte[] TX_KEEP_ALIVE = { HEADER, 0x0A, 0x00, (byte) 0x82, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xFF, 0x74 };

	private static final byte[] TX_START_CONFIG = { HEADER, 0x0C, 0x00, (byte) 0x82, 0x0E, 0x00, 0x00, 0x00, 0x00, 0x02, 0x01,
			(byte) 0xFF, 0x61 };
	private static final byte[] TX_STOP_CONFIG = { HEADER, 0x0C, 0x00, (byte) 0x82, 0x0E, 0x01, 0x00, 0x00, 0x00, 0x02, 0x01,
			(byte) 0xFF, 0x60 };
	/** Mediation WebSocket Authentification Trame to auth alarm*/
	private static final byte[] TX_AUTH = { HEADER, 0x1A, 0x00, (byte) 0x82, 0x02, 0x00, 0x00, 0x00, 0x00, 0x0F, 0x09, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x06, 0x54, 0x79, 0x64, 0x6F, 0x6D, (byte) 0xFA, 0x7B };	

	private OkHttpClient client;
	private WebSocket webSocket;

	/**
	 * System.nanoTime() of the last connect, send or disconnect. The callbacks subtract it to
	 * report elapsed milliseconds in arg1.
	 */
	private long requestTimestamp;


	/**
	 * Constructeur de la classe. Connection to mediation using WSS
	 * 
	 * @param handler
	 *            la Handler to notification listener
	 */
	public MediationOkConnection(Handler handler) {
		super(handler);
	}

	/**
	 * Connects to the alarm gateway WebSocket
	 * 
	 * @param server
	 *            the server host
	 * @param login
	 *            the Tydom mac, also used as user
	 * @param password
	 *            the Tydom password
	 * @param isSSL
	 *            define if ssl connection (https or wss)
	 * @param filename
	 *            define the app parameter of the mediation URL
	 * @param withMediation
	 *            define if the connection goes through the mediation server
	 */
	public void connectWebSocket(String server, String login, String password, boolean isSSL, String filename, boolean withMediation) {

		// Connecting is only started from a state outside these three, so repeated calls while a
		// handshake or close is pending do nothing.
		if ((getConnectionState() == WebSocketConnectionState.CONNECTING)
				|| (getConnectionState() == WebSocketConnectionState.CONNECTED)
				|| (getConnectionState() == WebSocketConnectionState.CLOSING)) // already in connection or close process
		{
			return;
		}
		// Taken before the handshake starts so onOpen can report the connection time.
		requestTimestamp = System.nanoTime();

		setConnectionState(WebSocketConnectionState.CONNECTING);

		_server = server;
		_login = login;
		_password = password;
		_isSSL = isSSL;

		_urlPrefix = getUriPrefix();
		
		if (withMediation)	{
			// In mediation mode the login is sent as the mac query parameter next to the app name.
			_urlSuffix = String.format(URL_WEBSOCKET_MEDIATION_SUFFIX, _login, filename);
		}
		else	{
		// This suffix has no format specifiers, so it is used as is.
		_urlSuffix = String.format(URL_WEBSOCKET_DIRECT_SUFFIX);
		}

		// A fresh client is built on every connect, and the digest retry reuses it.
		client = getUnsafeOkHttpClient();
		
		Request webRequest = getDefaultWebsocketHeader().url(_urlPrefix + _urlSuffix).build();

		Log.d("LD_TAG", TAG + " connectWebSocket " + webRequest.url().toString());

		webSocket = client.newWebSocket(webRequest, this);

	}

	private String getUriPrefix() {
		String host;
		if (_isSSL == false) {
			host = _server + ":" + URL_PORT;
			return URL_PROTOCOL + host;
		} else {
			host = _server + ":" + URL_PORT_SSL;
			return URL_SSL_PROTOCOL + host;
		}

	}

	private OkHttpClient getUnsafeOkHttpClient() {
		try {
			final X509TrustManager trustAllCert = TrustManagerBuilder.buildTrustManager();
			final TrustManager[] trustAllCerts = new TrustManager[] { trustAllCert };

			// Install the custom trust manager
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustAllCerts, null);

			// Create an ssl socket factory with this trust manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.sslSocketFactory(sslSocketFactory, trustAllCert);
			builder.hostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			});

			// Connect 5 s, read and write 10 s; these bound how long a dead server can delay
			// onFailure.
			builder.connectTimeout(5, TimeUnit.SECONDS);
			builder.readTimeout(10, TimeUnit.SECONDS);
			builder.writeTimeout(10, TimeUnit.SECONDS);
			return builder.build();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void disconnectWebSocket() {
		// Only an open socket is closed; a call during CONNECTING is ignored. 1000 is the
		// WebSocket normal closure code.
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

		// A missing socket or descriptor is reported to the handler as a disconnection instead of
		// throwing.
		if ((webSocket == null) || (jsonDescriptor == null)) {
			Message msg = _handler.obtainMessage();
			msg.what = H_WEBSOCKET_DISCONNECTED;
			_handler.sendMessage(msg);
		} else {
			requestTimestamp = System.nanoTime();
			webSocket.send(jsonDescriptor.getFrameByteString());
		}
	}

	@Override
	public void onOpen(WebSocket webSocket, Response response) {

		Log.d("LD_TAG", TAG + " onOpen message " + response.message());

		// Example: 250,000,000 ns / 1,000,000 = 250 ms, cast to int for arg1.
		long requestDuration = System.nanoTime() - requestTimestamp; // request duration in nanoseconds
		requestDuration = requestDuration / 1000000; // request duration in millisecond

		setConnectionState(WebSocketConnectionState.CONNECTED);

		Message msg = _handler.obtainMessage();
		msg.what = H_WEBSOCKET_SUCCESS;
		// On récupère la durée de connection pour l'afficher
		msg.arg1 = (int) requestDuration;

		_handler.sendMessage(msg);
	}

	@Override
	public void onMessage(WebSocket webSocket, String text) {

		Log.d("LD_TAG", TAG + " onMessage String " + text);
	}

	@Override
	public void onMessage(WebSocket webSocket, ByteString bytes) {

		Log.d("LD_TAG", TAG + " onMessage ByteString " + bytes.toString());
		// Measured from the last send, so arg1 is the delay since the latest request rather than
		// since connecting.
		long requestDuration = System.nanoTime() - requestTimestamp; // request duration in nanoseconds
		requestDuration = requestDuration / 1000000; // request duration in millisecond

		Message msg = _handler.obtainMessage();
		msg.what = H_WEBSOCKET_DATA_AVAILABLE;
		// On récupère la durée de la requête pour l'afficher
		msg.arg1 = (int) requestDuration;

		if (bytes != null)
			msg.obj = bytes;

		_handler.sendMessage(msg);

	}

	@Override
	public void onClosing(WebSocket webSocket, int code, String reason) {
		Log.d("LD_TAG", TAG + " onClosing code=" + code + ", " + reason);
		// The state becomes DISCONNECTED as soon as the peer starts closing; onClosed only logs.
		setConnectionState(WebSocketConnectionState.DISCONNECTED);
		Message msg = _handler.obtainMessage();
		msg.what = H_WEBSOCKET_DISCONNECTED;
		_handler.sendMessage(msg);
	}

	@Override
	public void onClosed(WebSocket webSocket, int code, String reason) {
		Log.d("LD_TAG", TAG + " onClosed code=" + code + ", " + reason);

	}

	@Override
	public void onFailure(WebSocket webSocket, Throwable t, Response response) {
		long requestDuration = System.nanoTime() - requestTimestamp; // request duration in nanoseconds
		requestDuration = requestDuration / 1000000; // request duration in millisecond
		// Example: 1500 ms / 1000 = 1.5 s, used only in the log.
		float seconds = (float) requestDuration / (float) 1000;
		// The digest retry is attempted once. The retried request carries Authorization, so a
		// second 401 falls into the failure branch instead of looping.
		if ((response != null) && (response.code()==401)
				&& (webSocket.request().header("Authorization") == null)) {// unauthorized, digest not tried yet
			Log.d("LD_TAG", TAG + " onFailure in "+response.code()
			+" "+(((response.header("Authorization") == null) ? "no autorization" : response.header("Authorization")))
			+", received "+seconds+"s "+response.message());
			processWebSocketDigestAuthentification(webSocket, response);
		} else {
			setConnectionState(WebSocketConnectionState.DISCONNECTED);
			Message msg = _handler.obtainMessage();
			msg.what = H_CONNECTION_FAILS_REQUEST1;
			// without response (network failure) the exception message is reported
			msg.obj = ByteString.encodeUtf8(response != null ? response.code()+" "+response.message() : String.valueOf(t.getMessage()));
			_handler.sendMessage(msg);
		}

	}

	private Request.Builder getDefaultWebsocketHeader() {
		String host;
		if (_isSSL == false) {
			host = _server + ":" + URL_PORT;
		} else {
			host = _server +":" + URL_PORT_SSL;
		}
		
		// Origin is host:port without a scheme, e.g. "host:80".
		Request.Builder result = new Request.Builder().addHeader("Origin", host);
		result.addHeader("Upgrade", "websocket");
		result.addHeader("Connection", "Upgrade");
		try {
			result.addHeader("Sec-WebSocket-Key", HttpUtils.getSecureWebSocketKey());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		result.addHeader("Sec-WebSocket-Version", "13");

		result.removeHeader("Accept-Encoding");
		result.removeHeader("User-Agent");

		return result;
	}

	private Request.Builder getDigestAuthentificationRequest(WebSocket webSocket, Response response) {
		Headers responseHeaders = response.headers();
		// The retry request starts with all headers of the 401 response copied in, then the
		// original URL.
		Request.Builder result = new Request.Builder().headers(responseHeaders);

		result.url(webSocket.request().url());

		final String headerWWWAuthenticate = responseHeaders.get("WWW-Authenticate");

		// Without a Digest challenge null is returned and no retry is made.
		if ((headerWWWAuthenticate != null) && (headerWWWAuthenticate.startsWith("Digest"))) {
			// Authentification Digest ; calcul des valeurs
			String WWWAuthenticate = headerWWWAuthenticate.substring(headerWWWAuthenticate.indexOf(" ") + 1);

			// create map of result
			HashMap<String, String> mapAuthenticate = new HashMap<>();

			// Parameters are split on commas. An entry without '=' makes substring throw, and a
			// quoted value containing a comma would be cut.
			String[] strs = WWWAuthenticate.split(",");

			for (String entry : strs) {
				String key;
				key = entry.substring(0, entry.indexOf("="));
				while (key.startsWith(" "))
					key = key.substring(1);
				// Example: ` qop="auth"` is stored as key "qop", value "auth"; quotes and
				// surrounding spaces are dropped.
				mapAuthenticate.put(key, entry.substring(entry.indexOf("=") + 1).trim().replace("\"", ""));
			}

			// Calculate values e.g.
			// Authentication Sting=Digest realm="protected area",
			// nonce="5a30e637TUjB671lYV1FnwAA8BM77qium1DR8jojMC68Itei",
			// algorithm=MD5, qop="auth"
			// A1=HttpPassword(login+:+realm+:+password);

			String A1 = _login + ":" + mapAuthenticate.get("realm") + ":" + _password;
			// HA1 = MD5 hex of "login:realm:password".
			String md5A1 = ByteString.encodeUtf8(A1).md5().hex();
			// A2=methode(GET+:+urit)
			String A2 = webSocket.request().method() + ":" + _urlSuffix;
			String md5A2 = ByteString.encodeUtf8(A2).md5().hex();
			String nonce = mapAuthenticate.get("nonce");
			String timestamp = Long.toString(System.currentTimeMillis());
			// The client nonce is the MD5 hex of the current time in milliseconds.
			String cnonce = ByteString.encodeUtf8(timestamp).md5().hex();
			
			// The response is MD5(HA1:nonce:nc:cnonce:qop:HA2). nc stays 00000001 because each
			// challenge is answered only once.
			String md5 = ByteString.encodeUtf8(
					md5A1 + ":" + nonce + ":" + "00000001" + ":" + cnonce + ":" + mapAuthenticate.get("qop") + ":" + md5A2).md5()
					.hex();

			// The server challenge text (realm, nonce, qop, algorithm) is echoed first, and the
			// client fields are appended after it.
			String authentificationSting = headerWWWAuthenticate;

			authentificationSting += ", username=\"" + _login + "\"";
			authentificationSting += ", cnonce=\"" + cnonce +  "\"";
			authentificationSting += ", nc=\"00000001\"";
			authentificationSting += ", response=\"" + md5 + "\"";
			// This uri must be the same path that was hashed into HA2.
			authentificationSting += ", uri=\"" + String.format(_urlSuffix, _login) + "\"";

			result.addHeader("Authorization", authentificationSting);

			return result;
		}
		return null;
	}

	private void processWebSocketDigestAuthentification(WebSocket webSocket, Response response) {
		Request.Builder requestBuilder = getDigestAuthentificationRequest(webSocket, response);
		if (requestBuilder != null) {

			Request webRequest = requestBuilder.build();

			Log.d("LD_TAG", TAG + " connectWebSocket DIGEST " + webRequest.url().toString());

			// The retry replaces the stored socket and reports to this same listener. The state
			// stays CONNECTING until onOpen or onFailure.
			this.webSocket = client.newWebSocket(webRequest, this);

		}
	}

}
