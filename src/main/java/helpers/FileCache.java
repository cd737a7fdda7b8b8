/*
 * Keeps downloaded files in a cache directory, with an in-memory index from file name to File, so
 * repeat requests for the same URL are answered from disk. A constructor picks the directory and
 * seeds the index from its listing. getPicture derives a cache key from the URL, returns the
 * indexed file on a hit, and on a miss can download through ConnectionFactory into a file named by
 * that key; sound responses are parsed by SingleStringParser and Base64-decoded before writing.
 * deleteFile and clear remove files and keep the index in step.
 */
package helpers;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import data.Session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import ws.ConnectionFactory;
import ws.SingleStringParser;

public class FileCache {
    /**
     * Directory where every cached file is created; chosen once by whichever constructor runs, and
     * listed and emptied by clear.
     */
    private File cacheDir;

    /**
     * Set only by the two-argument constructor; the session-scoped constructor leaves it false.
     */
    private boolean persistant = false;

    /**
     * Maps file name, which is also the cache key, to file; synchronized because LargeSoundLoader
     * runs getPicture on pool threads while other threads read the index.
     */
    private final Map<String, File> cachedFiles = Collections.synchronizedMap(new LinkedHashMap<String, File>());

    /**
     * A persistent cache uses a fixed directory under the app's data directory; otherwise the
     * external cache directory is used when storage is mounted or removable, with dataDir/cache as
     * the fallback.
     */
    public FileCache(Context context, boolean persistent) {
        this.persistant = persistent;
        String cachePath = context.getApplicationInfo().dataDir;

        if (persistent)
            this.cacheDir = new File(cachePath + "/app_DEMO/DEMO");

        else {
            //Cache on external device's storage if available
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Environment.isExternalStorageRemovable())
                this.cacheDir = context.getExternalCacheDir();
            else
                this.cacheDir = new File(cachePath + File.separator + "cache");
            // getExternalCacheDir can return null when external storage is unavailable, so fall
            // back to the internal cache path.
            if (this.cacheDir == null)
                this.cacheDir = new File(cachePath + File.separator + "cache");
        }

        // A newly created directory is empty, so only an existing one is listed; every entry,
        // subdirectories included, is indexed by name.
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        else {
            //Cached file list initialisation
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files)
                    cachedFiles.put(f.getName(), f);
            }
        }
    }

    /**
     * Builds a non-persistent cache scoped to the session: files go in a subdirectory named by the
     * session UUID, or by the hostname when there is no UUID, or in the base directory when no
     * session exists.
     */
    public FileCache(Context context) {
        String cachePath = context.getApplicationInfo().dataDir;

        //Cache on external device's storage if available
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Environment.isExternalStorageRemovable())
            this.cacheDir = context.getExternalCacheDir();
        else
            this.cacheDir = new File(cachePath + File.separator + "cache");
        if (this.cacheDir == null)
            this.cacheDir = new File(cachePath + File.separator + "cache");

        if (Session.exist()) {
            if (Session.getInstance().getUuid() != null) {
                File uuidCacheDir = new File(cacheDir, Session.getInstance().getUuid());

                // When the UUID directory is missing but one named after the hostname exists, it
                // is renamed so files cached under the hostname are kept.
                if (!uuidCacheDir.exists() && Session.getInstance().getHostname() != null) {
                    File hostnameCacheDir = new File(cacheDir, Session.getInstance().getHostname());

                    if (hostnameCacheDir.exists())
                        hostnameCacheDir.renameTo(uuidCacheDir);
                }

                cacheDir = uuidCacheDir;

            } else if (Session.getInstance().getHostname() != null) {
                cacheDir = new File(cacheDir, Session.getInstance().getHostname());
            }
        }

        if (!cacheDir.exists())
            cacheDir.mkdirs();
        else {
            //Cached file list initialisation
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File f : files)
                    cachedFiles.put(f.getName(), f);
            }
        }
    }

    /**
     * Returns true if this cache is persistant
     *
     * @return True if cache is persistant
     */
    public boolean isPersistant() {
        return persistant;
    }

    /**
     * Get picture on local cache directory. If it's not available then try to download it and put it in cache
     *
     * @param url Download URL
     * @return The file or null if the file doesn't exist or can't be downloaded
     */
    public File getPicture(String url) {
        return getPicture(url, true);
    }

    /**
     * Get file on local cache directory. If it's not available then try to download it and put it in cache
     *
     * @param url      Picture's URL
     * @param download Whether the file is downloaded when it isn't cached yet
     * @return The file or null if the file doesn't exist or can't be downloaded
     */
    public File getPicture(String url, boolean download) {
        // Besides the picture and sound cases below, a URL containing "music" is keyed by the text
        // after its "m" with slashes removed, e.g. .../music/a/b.mp3 gives usicab.mp3; any other
        // URL by its decimal hash, which can be negative.
        String cacheKey = "";
        boolean isSound = false;

        // The key is the text after "picture_key=" (12 characters) up to the first '&', e.g.
        // ...?picture_key=abc&dtyp=HD gives abc, then abcHD below.
        if (url.contains("picture_key")) {
            if (url.contains("&"))
                cacheKey = url.substring(url.indexOf("picture_key=")+12, url.indexOf("&"));
            else
                cacheKey = url.substring(url.indexOf("picture_key=")+12);

            // The dtyp value adds HD, MOBILE or BASE, so each quality of the same picture gets its
            // own file; the substring lengths 2 and 6 match those words.
            if (url.substring(url.indexOf("dtyp=") + 5, url.indexOf("dtyp=") + 7).equalsIgnoreCase("HD"))
                cacheKey += "HD";
            else if (url.substring(url.indexOf("dtyp=") + 5, url.indexOf("dtyp=") + 11).equalsIgnoreCase("MOBILE"))
                cacheKey += "MOBILE";
            else
                cacheKey += "BASE";

        } else if (url.contains("sound_key")) {
            // Same as above with "sound_key=" (10 characters), but no quality suffix is added.
            if (url.contains("&"))
                cacheKey = url.substring(url.indexOf("sound_key=")+10, url.indexOf("&"));
            else
                cacheKey = url.substring(url.indexOf("sound_key=")+10);

            isSound = true;
        } else if (url.indexOf("music") != -1)
            cacheKey = url.substring(url.indexOf("music") + 1).replace("/", "");
        else
            cacheKey = Integer.toString(url.hashCode());

        //look for file in cached file list
        if (cachedFiles.containsKey(cacheKey))
            return cachedFiles.get(cacheKey);

        // On a miss with download false nothing is fetched and null is returned.
        if (download) {
            File f = new File(cacheDir, cacheKey);

            HttpURLConnection connection = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try {
                // Creates an empty file named by the key, returning false if it already exists;
                // the download runs only if the file is writable.
                f.createNewFile();

                if (f.canWrite()) {
                    URL urlObject = new URL(url);
                    // https URLs go through getConnection with GET, and every other protocol
                    // through getHTTPConnection.
                    if (urlObject.getProtocol().equalsIgnoreCase("https"))
                        connection = ConnectionFactory.getConnection(urlObject, "GET", "");
                    else
                        connection = ConnectionFactory.getHTTPConnection(urlObject);

                    is = ConnectionFactory.getInputStream(connection);

                    // Both branches below replace this channel; for sounds the raw stream is read
                    // as text instead.
                    ReadableByteChannel inChan = Channels.newChannel(is);
                    if (isSound) {
                        //Transform inputStream stream in String
                        InputStreamReader streamReader = new InputStreamReader(is);
                        // The whole response is read as text with line breaks dropped,
                        // SingleStringParser pulls one string from it, and that string's Base64
                        // decoding (NO_WRAP) is what gets written to the file.
                        BufferedReader reader = new BufferedReader(streamReader);
                        StringBuilder textBuilder = new StringBuilder();
                        String line;

                        while ((line = reader.readLine()) != null) {
                            textBuilder.append(line);
                        }

                        //Parse String and get the Base64 decoded byte array
                        SingleStringParser parser = new SingleStringParser();
                        try {
                            String out = parser.parse(new StringReader(textBuilder.toString()));

                            // A null result becomes an IOException, so the outer catch deletes the
                            // empty file.
                            if (out != null) {
                                byte[] soundData = Base64.decode(out.getBytes(), Base64.NO_WRAP);

                                inChan = Channels.newChannel(new ByteArrayInputStream(soundData));
                            } else
                                throw new IOException("Empty sound response");

                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            // Parser errors are rethrown as IOException so they take the same
                            // cleanup path that deletes the partial file.
                            throw new IOException(e);
                        } catch (IOException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    } else
                        inChan = Channels.newChannel(is);

                    fos = new FileOutputStream(f);
                    WritableByteChannel outChan = Channels.newChannel(fos);

                    // Copies through an 8 KiB direct buffer: flip exposes the bytes read for
                    // writing, and compact keeps any bytes a partial write left while freeing
                    // space for the next read.
                    final ByteBuffer buffer = ByteBuffer.allocateDirect(8 * 1024);
                    while (inChan.read(buffer) != -1) {
                        buffer.flip();
                        outChan.write(buffer);
                        buffer.compact();
                    }
                    // After end of stream the buffer can still hold unwritten bytes; flip and
                    // drain them, since one write may not take them all.
                    buffer.flip();
                    while (buffer.hasRemaining()) {
                        outChan.write(buffer);
                    }
                    connection.disconnect();
                }
            } catch (IOException ie) {
                // Any I/O failure, including a malformed URL, deletes the file so an incomplete
                // download is never indexed; f.exists() is then false and null is returned.
                ie.printStackTrace();
                f.delete();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        // Sync before close so the data reaches storage before the file is indexed
                        // below.
                        fos.getFD().sync();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null)
                    connection.disconnect();
            }
            // The file name equals the cache key, so later calls for this URL hit the index.
            if (f.exists())
                cachedFiles.put(f.getName(), f);

            return f.exists() ? f : null;
        }

        return null;
    }

    /**
     * Delete a file
     *
     * @param f The file to delete
     * @return True if file has been deleted
     */
    public boolean deleteFile(File f) {
        // The index entry is removed even if the deletion then fails; the result is File.delete's.
        if (cachedFiles != null && f != null) {
            cachedFiles.remove(f.getName());
            return f.delete();
        }
        return false;
    }

    /**
     * Deletes each entry of the cache directory, then empties the whole index, including names
     * whose file could not be deleted.
     */
    public void clear() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        cachedFiles.clear();
    }
}
