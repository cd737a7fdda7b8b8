/*
 * Runs one socket session on a background daemon thread: it opens a blocking channel to the
 * context's host and socket port and reports SOCKET_ESTABLISHED. It then reads length-prefixed
 * frames and posts each complete frame through NotificationManager. requestClose only sets a
 * lock-guarded flag, which run checks after connecting and after each batch of reads. Every way
 * the session ends (a requested close, a peer end of stream or an exception) ends in finish, which
 * posts SOCKET_FAILURE. All reports carry the nanoseconds since construction, converted to int, in
 * arg2.
 */
package service.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import service.ConnectionContext;

public class SocketThread extends HandlerThread {

    private final Logger log = LoggerFactory.getLogger(SocketThread.class);

    /**
     * These codes travel in arg1 and are matched by SocketConnection.SocketHandler.
     */
    public static final int SOCKET_ESTABLISHED = 0;
    public static final int SOCKET_FAILURE     = 1;
    public static final int SOCKET_MESSAGE     = 2;

    /**
     * Times are nanoTime differences converted with intValue, which keeps only the low 32 bits of
     * the long.
     */
    private long creationTimestamp;
    private final ConnectionContext mContext;
    private final Handler mHandler;
    private SocketChannel socketChannel;
    /**
     * Written by requestClose from another thread and read by run, always under lock.
     */
    private boolean requestClose = false;
    private final Object lock = new Object();

    public SocketThread(ConnectionContext context, Handler handler) {
        super("SocketThread", Process.THREAD_PRIORITY_BACKGROUND);
        setDaemon(true);
        this.mContext = context;
        this.mHandler = handler;
        this.creationTimestamp = System.nanoTime();
    }

    /**
     * A read that is already blocked is not interrupted; the flag takes effect only after that
     * read returns data or an end of stream.
     */
    public void requestClose() {
        synchronized (lock)
        {
            log.debug("socket thread requestClose");
            requestClose = true;
        }
    }

    /**
     * Reports through finish(null), so even a requested close reaches the owner as SOCKET_FAILURE.
     * It does nothing when the channel was never opened.
     */
    private void close()
    {
        log.debug("socket thread close");
        if (socketChannel != null) {
            try {
                socketChannel.close();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                synchronized (lock)
                {
                    requestClose = true;
                }
                finish(null);
            }
        }
    }

    /**
     * Overrides HandlerThread.run without calling super, so this thread never prepares a Looper of
     * its own.
     */
    @Override
    public void run() {
        try {
            log.debug("socket thread is connecting to {}:{} prior:{} thread:{}", mContext.hostAddress(), mContext.portSocket(), getPriority(), Thread.currentThread().getId());
            socketChannel = SocketChannel.open();
            // In blocking mode connect waits until the connection is made or throws.
            socketChannel.configureBlocking(true);
            try {
                socketChannel.connect(new InetSocketAddress(mContext.hostAddress(), mContext.portSocket()));
            } catch (NoRouteToHostException e) {
                finish(e);
                return;
            }
            synchronized(lock)
            {
                // A close requested while connecting stops the thread before SOCKET_ESTABLISHED is
                // ever sent.
                if (requestClose)
                {
                    finish(null);
                    return;
                }
            }
            while (!socketChannel.finishConnect());
            sendMessage(SOCKET_ESTABLISHED, Long.valueOf(System.nanoTime() - creationTimestamp).intValue());
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(socketChannel.socket().getLocalAddress());
            // The read buffer is sized to the MTU of the local interface that owns the socket's
            // address.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(networkInterface.getMTU());
            StringBuilder stringBuilder = new StringBuilder();
            // Bytes of the current frame still expected; 0 means the next 4 bytes are a header.
            int remainingsize = 0;
            int result;
            while (socketChannel.isConnected() && socketChannel.isOpen()) {
                // read returns -1 at end of stream and may return 0.
                result = socketChannel.read(byteBuffer);
                while (result != -1) {
                    byteBuffer.flip();
                    while (byteBuffer.hasRemaining()) {
                        // each frame starts with a 4-byte length header
                        if (remainingsize == 0) {
                            // A partial header stays in the buffer, and compact keeps it for the
                            // next read so it is read whole.
                            if (byteBuffer.remaining() < 4) {
                                break;
                            }
                            // getInt reads big-endian by default; for example 00 00 00 05 followed
                            // by "hello" gives 5, the five bytes are taken whole, the text is
                            // posted and remainingsize goes back to 0.
                            remainingsize = byteBuffer.getInt();
                        }
                        String message = null;
                        // A whole frame is decoded with the platform default charset, while a
                        // partial one is decoded as UTF-8.
                        if (remainingsize <= byteBuffer.remaining()) {
                            byte[] data = new byte[remainingsize];
                            byteBuffer.get(data, 0, remainingsize);
                            message = new String(data);
                        } else if (byteBuffer.remaining() > 0) {
                            // A frame longer than the buffered bytes is consumed in pieces; for
                            // example header 10 with 6 bytes left appends 6 bytes, sets
                            // remainingsize to 4, and the next read supplies the rest.
                            byte[] data = new byte[byteBuffer.remaining()];
                            byteBuffer.get(data, 0, byteBuffer.remaining());
                            message = new String(data, "UTF-8");
                        }
                        if (message != null) {
                            // The piece's length is measured by re-encoding it with the default
                            // charset; when that equals or exceeds what is still owed, the frame
                            // counts as complete.
                            if (message.getBytes().length >= remainingsize) {
                                stringBuilder.append(message);
                                NotificationManager.addNotification(mHandler, stringBuilder.toString(), Long.valueOf(System.nanoTime() - creationTimestamp).intValue());
                                // The builder and counter are reset so the next bytes start a new
                                // frame header.
                                stringBuilder.setLength(0);
                                remainingsize = 0;
                            } else {
                                stringBuilder.append(message);
                                remainingsize -= message.getBytes().length;
                            }
                        }
                    }
                    // compact moves unread bytes to the front and readies the buffer for the next
                    // read.
                    byteBuffer.compact();
                    synchronized(lock)
                    {
                        if (requestClose)
                        {
                            // close both closes the channel and reports SOCKET_FAILURE, so the
                            // thread returns directly.
                            close();
                            return;
                        }
                    }
                    result = socketChannel.read(byteBuffer);
                }
                // end of stream: the peer closed the connection
                break;
            }
            close();
        }
        catch (AsynchronousCloseException e) {
            // Every exception path reports SOCKET_FAILURE with the exception as the message obj.
            finish(e);
        }
        catch (SocketTimeoutException e) {
            finish(e);
        }
        catch (SocketException e) {
            finish(e);
        }
        catch (Exception e) {
            finish(e);
        }
        finally {
            if (socketChannel != null) {
                try {
                    // Closing an already closed channel has no effect, so this is harmless after
                    // close().
                    socketChannel.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    private void finish(Exception e)
    {
        if (e != null)
            ThrowableExtension.printStackTrace(e);
        // Always posts SOCKET_FAILURE; obj is the exception, or null for a requested close or end
        // of stream.
        sendMessage(SOCKET_FAILURE, Long.valueOf(System.nanoTime() - creationTimestamp).intValue(), e);
    }

    public void sendMessage(int messageType, int time)
    {
        sendMessage(messageType, time, null);
    }

    /**
     * The message has what 0, arg1 messageType, arg2 time and obj data; nothing is sent when the
     * handler is null.
     */
    public void sendMessage(int messageType, int time, Object data)
    {
        if (mHandler != null)
        {
            mHandler.sendMessage(
                    mHandler.obtainMessage(0, messageType, time, data)
            );
        }
    }
}
