/*
 * Configures Glide so that images decode in ARGB_8888 and URL loads go through a WebSocketLoader
 * factory backed by a custom OkHttp client. CustomModelParams lets callers give a GlideUrl its own
 * cache key and an optional file. getUnsafeOkHttpClient builds that client from a TLS context
 * initialised with the trust manager from TrustManagerBuilder.
 */
package com.belritix.core;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;
import com.belritix.helpers.glide.integration.WebSocketLoader;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import net.beldelix.TrustManagerBuilder;

import okhttp3.OkHttpClient;

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Apply options to the builder here.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
        glide.register(GlideUrl.class, InputStream.class, new WebSocketLoader.Factory(getUnsafeOkHttpClient()));
    }

    public static class CustomModelParams extends GlideUrl {

        private final String key;
        private File file;

        public CustomModelParams(String key, String url) {
            super(url);
            this.key = key;
        }

        public CustomModelParams(String key, String url, File file) {
            super(url);
            this.key = key;
            this.file = file;
        }

        /**
         * Glide caches by the supplied key rather than the URL, so two instances with the same key
         * share one cache entry even when their URLs differ.
         */
        @Override
        public String getCacheKey() {
            return key;
        }

        /**
         * Null when built with the two-argument constructor.
         */
        public File getFile() {
            return file;
        }

        @Override
        public String toString() {
            // Shows the URL-based key from GlideUrl, not the custom key.
            return super.getCacheKey();
        }
    }

    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Create the trust manager
            final X509TrustManager trustAllCerts = TrustManagerBuilder.buildTrustManager();

            // Create a ssl socket factory with this trust manager
            final TrustManager[] trustAllManagers = new TrustManager[]{trustAllCerts};

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source select the platform defaults.
            sslContext.init(null, trustAllManagers, null);
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, trustAllCerts);
            builder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });

            // Each image request gets 120 s connect, read and write timeouts.
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);
            builder.writeTimeout(120, TimeUnit.SECONDS);

            return builder.build();

        } catch (Exception e) {
            // Any setup failure, such as TLS being unavailable, surfaces as an unchecked exception
            // when the components are registered.
            throw new RuntimeException(e);
        }
    }
}
