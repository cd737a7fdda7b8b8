/*
 * Runs a background daemon thread that opens a blocking TCP connection to the host and port held
 * by Session, then reads a stream of length-prefixed messages and passes each complete one, with
 * the given Handler, to NotificationManager. Each message is a 4-byte int length followed by that
 * many bytes; pieces of a message that spans several reads are collected in a StringBuilder until
 * its length is reached. Connection and failure are reported to the optional listener with the
 * nanoseconds elapsed since construction; without a listener, timeouts and other failures close
 * the activity and reopen BoxDiscover. The listener should be set before start(), and close() may
 * be called from another thread to end the read.
 */
package com.belritix.designstudiolib.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.belritix.designstudiolib.activities.BoxDiscover;

import data.Session;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;

public class SocketThread extends Thread {

    /**
     * Both callbacks are invoked from this socket thread, not from the UI thread.
     */
    public interface OnSocketExceptionListener{
        public void onSocketException(Exception ex, long exectime);
        public void onConnected(long exectime);
    }

    private SocketChannel socketChannel;
    /**
     * Static and overwritten in run with the interface MTU, so the value is shared by every
     * instance; it starts at 1024.
     */
    private static int SOCKET_BUFFER_CAPACITY = 1024;

    private final Handler notificationHandler;

    private final Activity activity;
    private OnSocketExceptionListener listener;

    /**
     * Taken at construction, so the times passed to the listener include any delay before start()
     * was called.
     */
    private long creationTimestamp;

    /**
     * Daemon so an open connection does not keep the process alive.
     */
    public SocketThread(Activity activity, Handler notificationHandler){
        setDaemon(true);
        setPriority(Thread.MIN_PRIORITY);
        this.activity = activity;
        this.notificationHandler = notificationHandler;
        creationTimestamp = System.nanoTime();
    }

    public void setOnSocketExceptionListener(OnSocketExceptionListener listener){
        this.listener = listener;
    }

    /**
     * Also called from run's finally block; closing from another thread interrupts a blocked read,
     * which then surfaces as AsynchronousCloseException.
     */
    public void close(){
        if(socketChannel != null){
            try {
                socketChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void run() {

        try{
            socketChannel = SocketChannel.open();
            socketChannel.configureBlocking(true);
            socketChannel.socket().setSoTimeout(10000);
            String server_address = Session.getInstance().getHostname();
            int server_port = Session.getInstance().getPortSocket();
            InetSocketAddress addr = new InetSocketAddress(server_address, server_port);
            socketChannel.connect(addr);

            //İşlemin başarı ile gerçekleştiğinden emin olunana kadar döngü içerisinde bekle
            while(!socketChannel.finishConnect()){
            }
            // onConnected receives the nanoseconds spent since this object was constructed.
            if(listener != null){
                listener.onConnected(System.nanoTime() - creationTimestamp);
            }

            //reset to optimized value
            SOCKET_BUFFER_CAPACITY = NetworkInterface.getByInetAddress(socketChannel.socket().getLocalAddress()).getMTU();
            // One MTU-sized direct buffer; messages longer than it are assembled from several
            // reads.
            ByteBuffer buffer = ByteBuffer.allocateDirect(SOCKET_BUFFER_CAPACITY);

            // Collects decoded pieces of the current message and is cleared after each complete
            // message is dispatched.
            StringBuilder stringBuilder = new StringBuilder();

            //each message is prefixed by its length as a 4-byte int
            final int offset = 4;
            // Bytes still expected for the current message; 0 means the next bytes must be a
            // length prefix.
            int messageRemainingSize = 0;

            // The inner loop only ends when read returns -1, which throws, so this body
            // effectively runs once.
            while (socketChannel.isConnected() && socketChannel.isOpen()) {

                // The read appends after any bytes compact left at the front of the buffer.
                int len = socketChannel.read(buffer);
                // read returns -1 at end of stream, once the box has closed the socket.
                while (len != -1) {

                    String message = null;

                    // Switches the buffer from filling to draining: position 0, limit at the end
                    // of the bytes read.
                    buffer.flip();
                    while (buffer.hasRemaining()) {

                        if(messageRemainingSize == 0){
                            // Fewer than 4 bytes cannot hold a prefix; they stay in the buffer and
                            // compact moves them forward to join the next read.
                            if(buffer.remaining() < offset){
                                break;
                            }else{
                                // ByteBuffer reads big-endian by default, e.g. bytes 00 00 01 2C
                                // give a length of 300.
                                messageRemainingSize = buffer.getInt();
                                if(messageRemainingSize < 0){
                                    throw new IOException("Invalid message length: " + messageRemainingSize);
                                }
                            }
                        }

                        // The whole rest of the message is present: exactly that many bytes are
                        // taken, leaving any following message in the buffer for the next pass.
                        if(messageRemainingSize <= buffer.remaining()){
                            byte[] tempArray = new byte[messageRemainingSize];
                            buffer.get(tempArray, 0, messageRemainingSize);
                            message = new String(tempArray);
                        }else if(buffer.remaining() > 0){
                            // Bytes of a character split across reads stay in the buffer for the next read.
                            int complete = completeUtf8Length(buffer);
                            // Zero means the buffer holds only the start of one split character,
                            // so more bytes are read before decoding.
                            if(complete == 0){
                                break;
                            }
                            byte[] tempArray = new byte[complete];
                            buffer.get(tempArray, 0, complete);
                            message = new String(tempArray, "UTF-8");
                        }else{
                            message = null;
                        }

                        if(message != null){
                            // Completion is judged by the byte length of the decoded piece: with a
                            // length of 300 and 200 bytes available, 200 < 300 leaves 100
                            // remaining; a later 100-byte piece meets 100 >= 100 and the whole
                            // text is dispatched.
                            if(message.getBytes().length >= messageRemainingSize){
                                stringBuilder.append(message);
                                NotificationManager.addNotification(notificationHandler, stringBuilder.toString());
                                message = null;
                                // Resetting both the builder and the remaining count makes the
                                // next bytes be read as a new length prefix.
                                stringBuilder.setLength(0);
                                messageRemainingSize = 0;
                            }else{
                                stringBuilder.append(message);
                                messageRemainingSize -= message.getBytes().length;
                            }
                        }
                    }

                    // Moves the unread bytes (a partial prefix or partial character) to the start
                    // so the next read continues after them.
                    buffer.compact();
                    len = socketChannel.read(buffer);
                }
                // Reached only when read returns -1, so the box closing the connection is handled
                // like any other socket failure.
                throw new SocketException("Socket closed by the box");
            }
        }catch(AsynchronousCloseException ex){
            // This exception comes from close() while a read is blocked; unlike the other cases it
            // never calls finish, so closing from outside does not reopen BoxDiscover.
            ex.printStackTrace();
            if(listener != null){
                listener.onSocketException(ex, System.nanoTime() - creationTimestamp);
            }
        }catch(SocketTimeoutException ex){
            ex.printStackTrace();
            if(listener != null){
                listener.onSocketException(ex, System.nanoTime() - creationTimestamp);
            }else{
                // Without a listener, a timeout sends the user back to BoxDiscover.
                finish();
            }
        }catch(SocketException ex){
            ex.printStackTrace();
            if(listener != null){
                listener.onSocketException(ex, System.nanoTime() - creationTimestamp);
            }else{
                finish();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            if(listener != null){
                listener.onSocketException(ex, System.nanoTime() - creationTimestamp);
            }else{
                finish();
            }
        }finally{
            // Runs on every exit path, so the channel is always closed when the thread ends.
            close();
        }
    }

    /**
     * Counts how many of the remaining bytes end on a UTF-8 character boundary. It scans back at
     * most three bytes from the limit for the last byte that is not a continuation byte (10xxxxxx)
     * and derives the sequence length from it (11110xxx 4, 1110xxxx 3, 110xxxxx 2, else 1).
     * Example: remaining 'a','b',0xE2,0x82: 0x82 is a continuation, 0xE2 needs 3 but only 2 bytes
     * follow from it, so 2 is returned and the two split bytes stay. If every scanned byte is a
     * continuation, all remaining bytes are counted.
     */
    private static int completeUtf8Length(ByteBuffer buf){
        int start = buf.position();
        int end = buf.limit();
        for(int i = end - 1; i >= start && i >= end - 3; i--){
            int b = buf.get(i) & 0xFF;
            if((b & 0xC0) != 0x80){
                int need = b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 1;
                return (end - i >= need) ? end - start : i - start;
            }
        }
        return end - start;
    }

    private void finish(){
        // The PROJECT_DISCONNECTED extra and CLEAR_TOP flag open BoxDiscover as a disconnected
        // return, removing the activities above it; the current activity is finished first.
        Intent intent = new Intent(activity, BoxDiscover.class);
        intent.putExtra("PROJECT_DISCONNECTED", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.finish();
        activity.startActivity(intent);
    }
}
