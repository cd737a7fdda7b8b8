package com.belritix.designstudiolib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belritix.designstudiolib.business.painter.PainterView;
import com.belritix.helpers.PictureHelper;

import data.Session;

import helpers.FileCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.Box;

/**
 * A static class used to download large pictures from the box into the file cache and to hand
 * them to painter widgets as bitmaps, off the UI thread. The URLs are PictureHelper's, so both
 * share the cached files of the box (or of the demo).
 */
public class LargeImageLoader {


    /**
     * Rebuilt when the box (or demo mode) changes, so each box uses its own folder.
     */
    private static FileCache cache;

    private static String cacheOwner;

    private static ExecutorService executorService;

    /**
     * Builds the picture's URL, or null without a key or a session.
     */
    private static String buildURL(String pictureKey, boolean hd) {
        return PictureHelper.buildURL(pictureKey, hd ? "HD" : "BASE");
    }

    private static synchronized FileCache init(Context context) {
        if (!Session.exist())
            return null;

        String owner = Session.getInstance().isDemo() ? Box.SITE_DEMO : Session.getInstance().getHostname();
        if (cache == null || (owner != null && !owner.equals(cacheOwner))) {
            cacheOwner = owner;
            cache = Session.getInstance().isDemo() ? new FileCache(context.getApplicationContext(), true) : new FileCache(context.getApplicationContext());
        }
        return cache;
    }

    private static synchronized void execute(Runnable task) {
        if (executorService == null)
            executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        executorService.execute(task);
    }

    /**
     * Downloads the picture into the cache unless it is already there.
     *
     * @param hd     true for the HD picture, false for the base one
     * @param width  unused by the download; the size is chosen when the picture is decoded
     * @param height unused by the download
     */
    public static void downloadPictureNCache(Context context, String pictureKey, boolean hd, int width, int height) {
        final FileCache fileCache = init(context);
        final String url = buildURL(pictureKey, hd);
        if (fileCache == null || url == null)
            return;

        execute(new Runnable() {
            @Override
            public void run() {
                fileCache.getPicture(url);
            }
        });
    }

    /**
     * Gets the picture (from the cache, else from the box), decodes it and hands it to the view's
     * setBitmap on the UI thread. Nothing is handed over when it cannot be had.
     */
    public static void DisplayImageFromBox(final PainterView view, Context context, final String pictureKey, boolean hd) {
        final FileCache fileCache = init(context);
        final String url = buildURL(pictureKey, hd);
        if (fileCache == null || url == null)
            return;

        execute(new Runnable() {
            @Override
            public void run() {
                File file = fileCache.getPicture(url);
                if (file == null)
                    return;
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap == null)
                    return;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setBitmap(pictureKey, bitmap);
                    }
                });
            }
        });
    }

    /**
     * Stops the downloads in progress; the next call starts a new pool.
     */
    public static synchronized void close() {
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
    }
}
