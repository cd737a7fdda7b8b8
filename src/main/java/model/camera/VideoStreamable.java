/*
 * Fetches a still image over HTTP with OkHttp for video sources, using the login and password each
 * subclass supplies. getImageFromStream adds an http scheme when none is present and hands off to
 * tryConnection. tryConnection builds a fresh client from getOkClient and a request from
 * getOkRequest, then enqueues the call. A non-successful response is closed and the same URL is
 * requested again, up to a fixed number of attempts, before the last response reaches the caller's
 * callback; transport failures go to the callback at once. Credentials are sent up front in the
 * request and offered again by the client authenticator when the server challenges.
 */
package model.camera;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import model.TargetDescriptor;

import okhttp3.Authenticator;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Classe abstraite contenant des methodes utiles pour acceder au flux videos
 */
public abstract class VideoStreamable extends TargetDescriptor {

    /**
     * Renvoie le login de l'appareil
     */
    public abstract String getLogin();

    /**
     * Renvoie le mot de passe de l'appareil
     */
    public abstract String getPassword();

    @Override
    public String getSubLabel() {
        return null;
    }

    @Override
    public boolean haveContent() {
        return true;
    }

    /**
     * Renvoie l'url source du flux video
     */
    public abstract String getUrlString();

    /**
     * Renvoie une Request.
     *
     * @return une Request ou null si l'url est null ou s'il y a une erreur.
     */
    public Request getOkRequest(String urlString) throws IOException {
        // A null URL yields null, and tryConnection then stops without calling the callback.
        if (urlString == null) return null;

        urlString = (urlString.contains(":/")) ? urlString : "http://" + urlString;
        Request request;

        try {
            // OkHttp's url() throws for schemes other than http and https, and the catch below
            // turns that into a null request.
            Request.Builder builder = new Request.Builder().url(urlString);

            // Basic credentials go into the first request only when both login and password are
            // non-empty, so the server is not first asked without them.
            if (!TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
                String credential = Credentials.basic(getLogin(), getPassword());
                builder.header("Authorization", credential);
                request = builder.build();
            } else {
                request = builder.build();
            }
        } catch (Exception e) {
            request = null;
        }

        return request;
    }

    /**
     * Renvoie une OkHttpClient.
     *
     * @return une OkHttpClient.
     */
    public OkHttpClient getOkClient() throws IOException {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Same condition as the header in getOkRequest, so the authenticator exists only when that
        // header was sent.
        if (!TextUtils.isEmpty(getLogin()) && !TextUtils.isEmpty(getPassword())) {
            builder.authenticator(new Authenticator() {
                @Override
                public Request authenticate(Route route, Response response) throws IOException {
                    String credential = Credentials.basic(getLogin(), getPassword());
                    // If the rejected request already carried these exact credentials, returning
                    // null stops OkHttp from re-sending them and delivers the 401 as is, which
                    // tryConnection then treats as a non-successful response.
                    if (credential.equals(response.request().header("Authorization"))) {
                        return null;
                    }

                    return response.request().newBuilder()
                            .header("Authorization", credential)
                            .build();
                }
            });
        }

        // Repeter automatiquement la requete en cas d'echec
        builder.retryOnConnectionFailure(true);

        //Augmentation du timeout
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);

        // A new client is built on every call, so each retry in tryConnection gets its own
        // connection pool and dispatcher.
        return builder.build();
    }

    /**
     * Counts this response plus each earlier one in its chain; a response reached after one
     * authentication retry gives 2.
     */
    private int responseCount(Response response) {
        int result = 1;
        while ((response = response.priorResponse()) != null) {
            result++;
        }

        return result;
    }

    public InputStream getInputStream(HttpURLConnection conn) throws IOException {
        if (conn == null) {
            return null;
        }

        // Opening the stream performs the request and may throw IOException for network or HTTP
        // errors.
        return conn.getInputStream();
    }

    /**
     * Results arrive asynchronously on OkHttp's threads; a null URL returns at once and the
     * callback is never called.
     */
    public void getImageFromStream(String urlString, final Callback responseCallback) throws IOException {
        if (urlString == null) {
            return;
        }
        try {
            int attempt = 1;
            urlString = (urlString != null && urlString.contains(":/")) ? urlString : "http://" + urlString;

            tryConnection(urlString, attempt, responseCallback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void tryConnection(final String urlString, final int attempt, final Callback responseCallback) throws IOException {
        if(!Thread.currentThread().isAlive()){
            return;
        }

        OkHttpClient client = getOkClient();

        Request request = getOkRequest(urlString);
        if (request == null) {
            return;
        }

        // enqueue returns immediately, so this method ends before any response exists.
        client.newCall(request).enqueue(new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                // Transport failures are not counted as attempts here; they reach the caller
                // directly, after whatever retrying retryOnConnectionFailure already did.
                responseCallback.onFailure(call, e);
            }

            @Override public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    responseCallback.onResponse(call, response);
                } else {
                    // Attempts 1 through 20 are retried, so a URL that keeps failing is requested
                    // 21 times and the caller receives the 21st response, which the caller must
                    // then close.
                    if (attempt > 20) { // au-dela de 20 essais, on transmet la reponse en echec
                        responseCallback.onResponse(call, response);
                    } else {
                        // Closing the discarded response releases its connection before the next
                        // attempt; the recursive call only enqueues and returns, so the stack does
                        // not grow across attempts.
                        response.close();
                        tryConnection(urlString, attempt + 1, responseCallback);
                    }
                }
            }
        });
    }
}
