package net;

import data.Session;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CustomInterceptor implements Interceptor {

    /**
     * Static and shared by every instance and thread. It only goes from 0 to 1, so exactly one
     * mismatching request passes through unchanged.
     */
    public static int count = 0;

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl url = request.url();
        // peut arriver en même temps que un newSessionNotification car synchronisation imposé entre les deux call
        // session n'est pas encore récupéré mais déjà dans la pile request
        if(Session.getInstance().getSessionKey() == null ||
            url.queryParameter("session_key") == null){
            // Requests with no session_key parameter, or sent before any key is known, go out as
            // they are.
            return chain.proceed(chain.request());
        }
        System.out.println("LD_TAG CustomInterceptor original " + "session_key" + "=" + url.queryParameter("session_key") + ", count" + "=" + count);
        // Once a key is known, every later request whose key differs is rewritten to the current
        // session key.
        if(!url.queryParameter("session_key").equals(Session.getInstance().getSessionKey())){
            // remplace première request chargé d'alimenter Session.getInstance().getSessionKey()
            // ceci permet de ne pas provoquer plusieurs login sur les call request
            if(count == 0) {
                count++;
                return chain.proceed(chain.request());
            }
            // url
            HttpUrl newUrl = url.newBuilder()
                    .setQueryParameter("session_key", Session.getInstance().getSessionKey())
                    .build();
            // Request customization: replace the session key in the url
            Request.Builder requestBuilder = request.newBuilder()
                    .url(newUrl);

            // newBuilder copies the method, headers and body, so only the session_key query
            // parameter changes.
            Request r = requestBuilder.build();
            if(r != null && r.url() != null){
                System.out.println("LD_TAG CustomInterceptor new " + "session_key" + "=" + r.url().queryParameter("session_key"));
            }
            return chain.proceed(r);
        }
        // The keys already match, so there is nothing to rewrite.
        return chain.proceed(chain.request());
    }
}
