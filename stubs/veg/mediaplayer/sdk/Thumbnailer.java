package veg.mediaplayer.sdk;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Stand-in for the thumbnail grabber of the VXG media player SDK (a video decoder, not served by
 * any registry). It decodes nothing: Open reports the stream opened and its frame is an empty
 * (black) picture of the requested size, so the app's preview path runs.
 */
public class Thumbnailer {

    public enum ThumbnailerState {Opening, Opened, Closing, Closed}

    /**
     * A decoded picture: ARGB_8888 pixels, 4 bytes each.
     */
    public static class ThumbnailFrame {
        private final ByteBuffer data;
        private final int width;
        private final int height;

        ThumbnailFrame(ByteBuffer data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public ByteBuffer getData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * How long the end of an opening is signalled to waiters, in ms.
     */
    private static final long OPEN_SIGNAL_TIME = 2000;

    private volatile ThumbnailerState state = ThumbnailerState.Closed;
    private ThumbnailerConfig config;

    public Thumbnailer(Context context) {
    }

    public ThumbnailerState getState() {
        return state;
    }

    /**
     * Starts opening the stream and returns the monitor on which the end of the opening is
     * notified. The notification is repeated for a while, so a caller that starts waiting after
     * the opening has ended is still woken up.
     */
    public Object Open(ThumbnailerConfig config) {
        final Object lock = new Object();
        this.config = config;
        state = ThumbnailerState.Opening;

        new Thread(new Runnable() {
            @Override
            public void run() {
                state = ThumbnailerState.Opened;
                long end = System.currentTimeMillis() + OPEN_SIGNAL_TIME;
                while (System.currentTimeMillis() < end) {
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
        return lock;
    }

    /**
     * @return the current picture, or null when the stream is not open
     */
    public ThumbnailFrame getFrame() {
        if (state != ThumbnailerState.Opened || config == null) {
            return null;
        }
        int width = Math.max(1, config.getOutWidth());
        int height = Math.max(1, config.getOutHeight());
        return new ThumbnailFrame(ByteBuffer.allocate(width * height * 4), width, height);
    }

    public void Close() {
        state = ThumbnailerState.Closed;
    }
}
