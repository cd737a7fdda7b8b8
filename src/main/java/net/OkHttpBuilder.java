/*
 * Builds one shared OkHttpClient and hands it out. initUnsafeOkHttpClient must run first, with an
 * Android Context for the cache directory. Later calls return the same instance, and until then
 * getUnsafeOkHttpClient throws a RuntimeException. The client uses TLS with the trust manager from
 * TrustManagerBuilder, a 1 MiB disk cache, basic logging and CustomInterceptor.
 */
package net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.beldelix.TrustManagerBuilder;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpBuilder {

    private static final String TRUSTED_AUTH_TYPE = "ECDHE_RSA";
    private static OkHttpClient instance = null;

    public static OkHttpClient initUnsafeOkHttpClient(Context context) throws IOException {

        // Only the first successful call builds the client. Later calls ignore their Context and
        // return the cached instance.
        if(instance == null) {

            try {

                // Create the trust manager
                final X509TrustManager trustManager = TrustManagerBuilder.buildTrustManager();
                TrustManager[] trustAllCerts = new TrustManager[]{
                        trustManager
                };

                // Install the trust manager
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers and a null random source leave those parts at the JSSE
                // defaults, so only the trust manager is supplied.
                sslContext.init(null, trustAllCerts, null);

                // Create an ssl socket factory with our trust manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // The cache sits in an OkHttpCache folder under the app cache directory, with a
                // capacity of 1024 * 1024 = 1,048,576 bytes.
                File httpCacheDirectory = new File(context.getCacheDir(), "OkHttpCache");
                int cacheSize = 1024 * 1024; // 1 MiB
                Cache cache = new Cache(httpCacheDirectory, cacheSize);
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Application interceptors run in the order they are added. The logging
                // interceptor therefore records the request URL before CustomInterceptor may swap
                // its session_key. Connect and write time out after 10 s and read after 30 s.
                final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.sslSocketFactory(sslSocketFactory, trustManager)
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return true;
                            }
                        })
                        .addInterceptor(logging)
                        .addInterceptor(new CustomInterceptor())
                        .retryOnConnectionFailure(true)
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(10, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS);

                instance = builder.build();
            }
            catch (Exception e) {
                // Any setup failure, such as a missing TLS algorithm or a failed context init, is
                // rethrown unchecked. Because instance stays null, the next call tries the whole
                // build again.
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    /*
* getUnsafeOkHttpClient
* */
    public static OkHttpClient getUnsafeOkHttpClient() throws RuntimeException{
        // Callers that never ran initUnsafeOkHttpClient get this exception instead of a client.
        if (instance == null) {
            throw new RuntimeException("OkHttp Client not Initialized");
        }
        return instance;
    }
}
