/*
 * Sends an asynchronous GET through OkHttp and retries responses that do not succeed. Subclasses
 * supply the URL through getUrl and may override getOkClient or getOkRequest; a null URL or
 * request ends the call without invoking the callback. Transport failures go straight to the
 * callback. A non-2xx status triggers a new request until the attempt count passes MAX_ATTEMPT,
 * after which the last response is handed on.
 */
package ws;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.beldelix.TrustManagerBuilder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class OkRequest {

    /**
     * Public, mutable and shared by all subclasses. With 10, attempts 1 through 10 retry on a
     * failing status, and the response to attempt 11 reaches the callback whatever its status, so
     * at most 11 requests are sent.
     */
    public static int MAX_ATTEMPT = 10;

    public void execute(final Callback responseCallback) throws IOException {
        if (!Thread.currentThread().isAlive()) {
            return;
        }
        tryConnection(1, responseCallback);
    }

    private void tryConnection(final int attempt, final Callback responseCallback) throws IOException {
        if (!Thread.currentThread().isAlive()) {
            return;
        }
        String url = getUrl();
        if (url == null) {
            return;
        }
        OkHttpClient client = getOkClient();
        Request request = getOkRequest(url);
        if (request == null) {
            return;
        }
        // enqueue runs the call on OkHttp's dispatcher threads, so callbacks and retries happen
        // there. Each retry calls getUrl again and builds a new client.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseCallback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    responseCallback.onResponse(call, response);
                } else {
                    if (attempt > MAX_ATTEMPT) {
                        responseCallback.onResponse(call, response);
                    } else {
                        tryConnection(attempt + 1, responseCallback);
                    }
                }
            }
        });
    }

    public abstract String getUrl();

    /**
     * Builds a new client on every call, using a TLS context from the trust manager that
     * TrustManagerBuilder returns. Timeouts are 10 s for connect and write and 30 s for read. Any
     * setup exception is rethrown as a RuntimeException.
     */
    public OkHttpClient getOkClient() throws IOException {
        try {
            X509TrustManager x509TrustManager = TrustManagerBuilder.buildTrustManager();
            TrustManager[] trustManagers = new TrustManager[]{x509TrustManager};
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, null);
            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, x509TrustManager);
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(30, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The default request is a plain GET with no extra headers; an override that returns null
     * aborts the call.
     */
    public Request getOkRequest(String url) throws IOException {
        if(url == null) {
            return null;
        }
        return new Request.Builder()
                .url(url)
                .build();
    }
}
