/*
 * Builds an X509TrustManager whose client and server checks apply the same rules. Both arguments
 * must be non-null, the chain must be non-empty and the auth type non-empty, otherwise an
 * IllegalArgumentException is thrown. The auth type must then equal ECDHE_RSA, otherwise a
 * CertificateException is thrown. The certificates in the chain are not examined further, and no
 * accepted issuers are advertised.
 */
package net.beldelix;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class TrustManagerBuilder {

    /**
     * Compared with equals, so the match is case-sensitive: "ecdhe_rsa" is rejected.
     */
    private final static String TRUSTED_AUTH_TYPE = "ECDHE_RSA";

    /**
     * Each call returns a new anonymous instance; it holds no state, so all instances behave the
     * same.
     */
    public static X509TrustManager buildTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null || authType == null) {
                    throw new IllegalArgumentException("One of the arguments (chain or authType) is null");
                }
                // The null checks come first so that length and equals here cannot throw a
                // NullPointerException.
                if (chain.length == 0 || authType.equals("")) {
                    throw new IllegalArgumentException("One of the arguments (chain or authType) is empty");
                }
                if (!authType.equals(TRUSTED_AUTH_TYPE)) {
                    throw new CertificateException("The current authType is not trusted.");
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (chain == null || authType == null) {
                    throw new IllegalArgumentException("One of the arguments (chain or authType) is null");
                }
                if (chain.length == 0 || authType.equals("")) {
                    throw new IllegalArgumentException("One of the arguments (chain or authType) is empty");
                }
                if (!authType.equals(TRUSTED_AUTH_TYPE)) {
                    throw new CertificateException("The current authType is not trusted.");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // Returns an empty array, never null.
                return new X509Certificate[0];
            }
        };
    }
}
