package websocket;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * HTTP helpers of the WebSocket handshake.
 */
public class HttpUtils {

	/**
	 * A new Sec-WebSocket-Key: 16 random bytes in Base64 (RFC 6455, 4.1).
	 */
	public static String getSecureWebSocketKey() throws NoSuchAlgorithmException {
		byte[] nonce = new byte[16];
		// Throws NoSuchAlgorithmException to the caller when no SHA1PRNG provider exists.
		SecureRandom.getInstance("SHA1PRNG").nextBytes(nonce);
		// 16 bytes give a 24-character key. NO_WRAP keeps a line break out of the header value.
		return Base64.encodeToString(nonce, Base64.NO_WRAP);
	}
}
