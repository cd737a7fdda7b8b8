package com.belritix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belritix.core.MyGlideModule;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

import data.Session;

import helpers.FileCache;

import java.io.File;

/**
 * Loads the pictures of the box (or of the demo) by their picture key, in one of the sizes that
 * the box serves ("BASE", "HD", "MOBILE"). Preloaded pictures are kept in a FileCache: one
 * folder per box, and a persistent folder for the demo. The others are fetched by Glide.
 */
public class PictureHelper {

    /**
     * Where the demo pictures come from: the same file service as the demo database.
     */
    private static final String DEMO_FILE_URL = "https://update.vendor.example:9443/LDWS/GetDemoFile";

    /**
     * Static state guarded by getCache's class lock; boxCacheHostname records which box boxCache
     * belongs to.
     */
    private static FileCache boxCache;
    private static String boxCacheHostname;
    private static FileCache demoCache;

    /**
     * Builds the URL of a picture, or null when there is no key or no session. The picture key
     * comes first, as FileCache reads the cache key from there.
     */
    public static String buildURL(String pictureKey, String size) {
        // The literal text "null" is treated like a missing key.
        if (TextUtils.isEmpty(pictureKey) || pictureKey.equalsIgnoreCase("null") || !Session.exist())
            return null;

        // Demo URLs carry no session key; box URLs need the session's hostname and web-service
        // port.
        StringBuilder builder = new StringBuilder();
        if (Session.getInstance().isDemo()) {
            builder.append(DEMO_FILE_URL);
            builder.append("?file_key=").append(pictureKey);
            builder.append("&dtyp=").append(size);
        } else {
            // A session without a hostname gives no URL, so loads show the placeholder and
            // preloads are skipped.
            if (TextUtils.isEmpty(Session.getInstance().getHostname()))
                return null;

            builder.append("https://");
            builder.append(Session.getInstance().getHostname());
            builder.append(":").append(Session.getInstance().getPortWS());
            builder.append("/DomoBox/Picture/GetContent");
            builder.append("?picture_key=").append(pictureKey);
            builder.append("&dtyp=").append(size);
            // Never last: FileCache reads a few characters past "dtyp=".
            builder.append("&session_key=").append(Session.getInstance().getSessionKeyNotEmpty());
        }
        return builder.toString();
    }

    /**
     * The cache of the current box (rebuilt when the hostname changes), or the demo cache.
     */
    private static synchronized FileCache getCache(Context context) {
        // No session gives no cache; callers then load without a cache file.
        if (!Session.exist())
            return null;

        if (Session.getInstance().isDemo()) {
            // Built once: the demo folder does not depend on a box.
            if (demoCache == null)
                demoCache = new FileCache(context.getApplicationContext(), true);
            return demoCache;
        }

        String hostname = Session.getInstance().getHostname();
        // A changed hostname drops the old cache object, so one box's pictures are not served for
        // another; a null hostname keeps the current one.
        if (boxCache == null || (hostname != null && !hostname.equals(boxCacheHostname))) {
            boxCacheHostname = hostname;
            // Application context, so the static cache holds no activity.
            boxCache = new FileCache(context.getApplicationContext());
        }
        return boxCache;
    }

    /**
     * Downloads a picture into the cache, on the calling thread (never the UI thread), unless it
     * is already there.
     */
    public static void preloadPictureFromServerByKey(Context context, String pictureKey, String size) {
        // Does nothing when there is no URL or no cache.
        String url = buildURL(pictureKey, size);
        if (url == null)
            return;

        FileCache cache = getCache(context);
        if (cache != null)
            cache.getPicture(url);
    }

    /**
     * The overloads below end in the full form with these defaults: no placeholder, no listener,
     * fade on, no transformation.
     */
    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size) {
        loadPictureFromServerByKey(context, imageView, pictureKey, size, 0);
    }

    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size, int placeholderResId) {
        loadPictureFromServerByKey(context, imageView, pictureKey, size, placeholderResId, null, false);
    }

    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size,
                                                  RequestListener<MyGlideModule.CustomModelParams, GlideDrawable> listener) {
        loadPictureFromServerByKey(context, imageView, pictureKey, size, 0, listener, false);
    }

    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size, int placeholderResId,
                                                  RequestListener<MyGlideModule.CustomModelParams, GlideDrawable> listener, boolean dontAnimate) {
        loadPictureFromServerByKey(context, imageView, pictureKey, size, placeholderResId, listener, dontAnimate, null);
    }

    /**
     * Shows the picture in the view: from the cache when it was preloaded, else from the network.
     * Without a URL the view shows the placeholder, if any.
     *
     * @param placeholderResId shown while loading and on error; 0 for none
     * @param dontAnimate      true for views that are refreshed often (widget icons): no fade
     * @param transformation   applied to the bitmap (a circle crop...), or null
     */
    public static void loadPictureFromServerByKey(Context context, ImageView imageView, String pictureKey, String size, int placeholderResId,
                                                  RequestListener<MyGlideModule.CustomModelParams, GlideDrawable> listener, boolean dontAnimate,
                                                  Transformation<Bitmap> transformation) {
        // Without a context or view nothing is done, not even the placeholder.
        if (context == null || imageView == null)
            return;

        String url = buildURL(pictureKey, size);
        if (url == null) {
            // Clears any pending request first, else an older load could finish later and cover
            // the placeholder on a reused view.
            Glide.clear(imageView);
            if (placeholderResId != 0)
                imageView.setImageResource(placeholderResId);
            return;
        }

        FileCache cache = getCache(context);
        // The file, if any, goes into the model; WebSocketLoader reads it when it exists and is
        // not empty, else fetches the URL.
        File file = (cache != null) ? cache.getPicture(url, false) : null;

        // First argument is built from key and size (key "k1", size "HD" gives "k1HD"), without
        // the session key in the URL.
        MyGlideModule.CustomModelParams model = new MyGlideModule.CustomModelParams(pictureKey + size, url, file);
        DrawableRequestBuilder<MyGlideModule.CustomModelParams> request = Glide.with(context)
                .load(model)
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        if (placeholderResId != 0)
            request = request.placeholder(placeholderResId).error(placeholderResId);
        if (listener != null)
            request = request.listener(listener);
        if (dontAnimate)
            request = request.dontAnimate();
        if (transformation != null)
            request = request.bitmapTransform(transformation);

        // into() replaces any earlier request on this view, so the latest call wins.
        request.into(imageView);
    }
}
