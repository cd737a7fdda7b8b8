/*
 * Daemon thread that makes one blocking TCP connect to a host and port, then reports through its
 * listener how long it took or which exception ended it. Delays are measured in nanoseconds from
 * construction, not from start. close can be called from another thread to abort the attempt.
 */
package com.belritix.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class SocketThreadTest extends Thread {
    /**
     * Overwritten by the constructor.
     */
    private int portSocket = 8090;
    private OnSocketExceptionListener listener;
    private SocketChannel socketChannel;
    private String hostname;
    private long creationTimestamp;


    public interface OnSocketExceptionListener {
        void onSocketException(Exception e, long delay);
        void onConnected(long delay);
    }

    public SocketThreadTest(final String hostname, final int pPort) {
        super();
        this.setDaemon(true);
        this.setPriority(Thread.NORM_PRIORITY);
        this.hostname = hostname;
        this.portSocket = pPort;
        // Timing starts here, so any wait before start() is included in the reported delays.
        creationTimestamp = System.nanoTime();
    }

    public void setOnSocketExceptionListener(OnSocketExceptionListener listener) {
        this.listener = listener;
    }

    public void close() {
        if (socketChannel != null) {
            try {
                socketChannel.close();
            } catch (IOException e) {
                // we don't really care here
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        try {
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(true);
            socketChannel.socket().setSoTimeout(500);
            socketChannel.connect(new InetSocketAddress(hostname, portSocket));
            // In blocking mode connect returns only once connected, so this loop normally exits on
            // the first check.
            while (!socketChannel.finishConnect()) {
            }
            if (listener != null) {
                long delay = System.nanoTime() - creationTimestamp;
                listener.onConnected(delay);
            }
        } catch (final AsynchronousCloseException e) {
            e.printStackTrace();

        } catch (final SocketTimeoutException e) {
            e.printStackTrace();
            if (listener != null) {
                long delay = System.nanoTime() - creationTimestamp;
                listener.onSocketException(e, delay);
            }
        } catch (final SocketException e) {
            e.printStackTrace();
            if (listener != null) {
                long delay = System.nanoTime() - creationTimestamp;
                listener.onSocketException(e, delay);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            if (listener != null) {
                long delay = System.nanoTime() - creationTimestamp;
                listener.onSocketException(e, delay);
            }
        }
    }
}
