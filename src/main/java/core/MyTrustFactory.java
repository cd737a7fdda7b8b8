/*
 * Builds an X509 trust manager whose certificate checks use a keystore bundled as a raw resource,
 * wrapping the first manager from the platform TrustManagerFactory. Callers must run initKeyStore
 * before getTm, which returns null until a build succeeds.
 */
package core;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.belritix.lowlevel.R;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyTrustFactory {

	private char[] password = "KEYSTORE_PASSWORD".toCharArray(); // clé génerale

	private KeyStore keystore;
	private MyTrustManager tm;

	private Context ctx;

	public MyTrustFactory(Context ctx) {
		this.ctx = ctx;
		keystore = null;
		tm = null;
	}

	public MyTrustManager getTm() {
		return tm;
	}

	/**
	 * Opens the keystore resource through the Context given to the constructor. Errors are only
	 * printed, and a factory failure leaves tm as it was.
	 */
	public void initKeyStore(Context context) {
		keystore = null;
		try {
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(ctx.getResources().openRawResource(R.raw.keystore), password);
		} catch (KeyStoreException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (CertificateException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keystore);
			// Only the first manager the factory returns is used, and it is cast to
			// X509TrustManager.
			X509TrustManager origTrustMgr = (X509TrustManager) tmf.getTrustManagers()[0];
			tm = new MyTrustManager(origTrustMgr);
		} catch (NoSuchAlgorithmException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (KeyStoreException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Forwards client and server chain checks to the wrapped manager, so a CertificateException it
	 * throws rejects the chain.
	 */
	public static class MyTrustManager implements X509TrustManager {
		private final X509TrustManager tm;

		MyTrustManager(final X509TrustManager tm) {
			this.tm = tm;
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}

		@Override
		public void checkClientTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
			tm.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(final X509Certificate[] chain, final String authType) throws CertificateException {
			tm.checkServerTrusted(chain, authType);
		}
	}
}
