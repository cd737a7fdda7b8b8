package helpers;

import android.content.Context;
import android.text.TextUtils;

import data.Session;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A static class used to download and get large musics from DomoBox
 */
public class LargeSoundLoader {

    /**
     * Shared by all callers and rebuilt whenever the session hostname changes, so each box uses
     * its own folder.
     */
    private static FileCache fBoxCache;

    private static String hostnameBox;

    /**
     * Thread pool running the downloads, one thread per available processor.
     */
    public static ExecutorService executorService;

    /**
     * Build the fBox Url
     *
     * @param hostnameBox  Box's hostname
     * @param soundKey Sound's key
     * @return The Url that can be used to download the sound
     */
    private static String buildURL(String hostnameBox, String soundKey) {

        // The literal text "null" is treated like a missing key.
        if(soundKey == null || soundKey.equalsIgnoreCase("null")) {
            return null;
        }

        // No URL is built without a session or in demo mode, so nothing is downloaded or looked
        // up.
        if (!Session.exist() || Session.getInstance().isDemo())
            return null;

        StringBuilder builder = new StringBuilder();

        //Build the url to download sound
        builder.append("https://");
        builder.append(hostnameBox);
        builder.append(":").append(Session.getInstance().getPortWS());
        builder.append("/DomoBox/Sound/GetContent");
        builder.append("?sound_key=").append(soundKey);

        //If a session key is available then we use it
        if (!TextUtils.isEmpty(Session.getInstance().getSessionKey()) && !Session.getInstance().getSessionKey().equals("-"))
            builder.append("&session_key=").append(Session.getInstance().getSessionKey());

        return builder.toString();
    }

    /**
     * Initialize the class
     *
     * @param context Used to initialize the cache
     */
    private static void init(Context context) {

        if (!Session.exist()) {
            return;
        }

        // Rebuilds when there is no cache yet and the hostname is empty, or when a non-empty
        // hostname differs from the last one. The executor is created only once.
        if ((fBoxCache == null && TextUtils.isEmpty(Session.getInstance().getHostname()))
                || (!TextUtils.isEmpty(Session.getInstance().getHostname()) && !Session.getInstance().getHostname().equals(hostnameBox))) {
            hostnameBox = Session.getInstance().getHostname();
            fBoxCache = new FileCache(context);

            if (executorService == null) {
                executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
            }
        }
    }

    /**
     * Download and add the file to cache
     *
     * @param context Used to initialize the cache
     * @param soundKey   Sound's key
     */
    public static void downloadSoundNCache(Context context, final String soundKey) {
        init(context);

        final String url = buildURL(Session.getInstance().getHostname(), soundKey);
        if (url == null)
            return;

        // The download runs on the pool. getPicture downloads only on a cache miss.
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                if (url != null && fBoxCache != null) {
                    fBoxCache.getPicture(url);
                }
            }
        });
    }

    /**
     * Get the file from cache
     *
     * @param soundKey Sound's key
     * @return The file if it's available
     */
    public static File getPictureFromCache(String soundKey) {
        // Lookup only, never downloads. Returns null until init has built a cache.
        String url = buildURL(Session.getInstance().getHostname(), soundKey);

        if (fBoxCache != null && url != null)
            return fBoxCache.getPicture(url, false);
        else
            return null;
    }
}
