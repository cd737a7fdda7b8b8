/*
 * Supplies Glide with picture bytes for GlideUrl models. The Factory hands out loaders that share
 * one OkHttpClient, each loader wraps its model in a Fetcher, and Glide then calls loadData,
 * cleanup and possibly cancel on that fetcher. loadData prefers a non-empty file attached to a
 * MyGlideModule.CustomModelParams model and falls back to an HTTP request only when there is none.
 * The fetcher keeps the open stream and response body so that cleanup can close whichever one was
 * used.
 */
package com.belritix.helpers.glide.integration;

import android.content.Context;

import com.belritix.core.MyGlideModule;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Glide loader for the pictures of the box: a picture already in the file cache
 * (MyGlideModule.CustomModelParams with a file) is read from there, any other one is fetched
 * with the module's OkHttp client.
 */
public class WebSocketLoader implements StreamModelLoader<GlideUrl> {

    private final OkHttpClient client;

    public WebSocketLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        // Width and height are ignored: the model's URL alone decides which bytes are fetched.
        return new Fetcher(client, model);
    }

    /**
     * Registered by MyGlideModule for GlideUrl models.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final OkHttpClient client;

        public Factory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Each build returns a new loader over the same client given to the factory.
            return new WebSocketLoader(client);
        }

        /**
         * Nothing is released here; the shared client stays open.
         */
        @Override
        public void teardown() {
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final OkHttpClient client;
        private final GlideUrl url;
        private InputStream stream;
        private ResponseBody responseBody;
        /**
         * Volatile because cancel may run on a different thread from loadData, which sets it.
         */
        private volatile Call call;

        Fetcher(OkHttpClient client, GlideUrl url) {
            this.client = client;
            this.url = url;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            if (url instanceof MyGlideModule.CustomModelParams) {
                File file = ((MyGlideModule.CustomModelParams) url).getFile();
                // A missing or zero-length file falls through to the network request below.
                if (file != null && file.exists() && file.length() > 0) {
                    stream = new FileInputStream(file);
                    return stream;
                }
            }

            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            // Headers carried by the GlideUrl are copied onto the request.
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            call = client.newCall(builder.build());
            // execute blocks until the response arrives; Glide calls loadData off the UI thread.
            Response response = call.execute();
            responseBody = response.body();
            // A non-2xx status or a missing body becomes an IOException, which Glide reports as a
            // failed load. responseBody is already stored, so cleanup still closes it.
            if (!response.isSuccessful() || responseBody == null) {
                throw new IOException("Request failed with code: " + response.code());
            }
            // Glide reads this stream after loadData returns, so it stays open until cleanup.
            stream = responseBody.byteStream();
            return stream;
        }

        @Override
        public void cleanup() {
            // A close error on the stream is ignored so that the response body below is still
            // closed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // Ignored
            }
            if (responseBody != null) {
                responseBody.close();
            }
        }

        @Override
        public String getId() {
            // Glide's cache id for this fetch is the model's cache key.
            return url.getCacheKey();
        }

        @Override
        public void cancel() {
            // The call is copied to a local so the null check and cancel see the same call.
            // Nothing happens for a file read, or when no request has started yet.
            Call local = call;
            if (local != null) {
                local.cancel();
            }
        }
    }
}
