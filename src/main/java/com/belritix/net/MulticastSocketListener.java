/*
 * Joins a multicast group on a port bound on all interfaces, then runs a background thread that
 * receives datagrams, drops any without a source address, logs them at debug level and hands them
 * to an optional DatagramEventListener. start opens the socket and spawns the thread; close clears
 * the running flag and closes the socket, which ends the loop. A stopped listener can be started
 * again, since start only checks isRunning and then builds a fresh socket.
 */
package com.belritix.net;

import com.belritix.util.ByteArray;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketAddress;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MulticastSocketListener implements Runnable, Closeable {

    private static final int BUFFER_LENGTH = 1024;
    private static final String LISTEN_ADDR = "0.0.0.0";
    private static final Logger LOGGER = LoggerFactory.getLogger(MulticastSocketListener.class);
    private static final String THREAD_NAME = "MulticastSocketListener";
    private MulticastSocket socket;
    private String threadName = THREAD_NAME;
    private DatagramEventListener datagramListener = null;
    /**
     * Starts true, but isRunning still reports false until start has created a socket.
     */
    boolean running = true;
    private InetSocketAddress socketAddress;
    private InetAddress multicastAddress;

    public MulticastSocketListener(InetAddress multicastAddress, int port) {
        // Binds on all local interfaces at the given port; the group address is joined separately
        // in start.
        this.socketAddress = new InetSocketAddress(LISTEN_ADDR, port);
        this.multicastAddress = multicastAddress;
    }

    public MulticastSocketListener(SocketAddress socketAddress) {
        // Only IP socket addresses are accepted; any other SocketAddress subtype throws
        // IllegalArgumentException.
        if (socketAddress instanceof InetSocketAddress) {
            InetSocketAddress ipSocketAddress = (InetSocketAddress) socketAddress;
            this.socketAddress = new InetSocketAddress(LISTEN_ADDR, ipSocketAddress.getPort());
            this.multicastAddress = ipSocketAddress.getAddress();
        } else {
            throw new IllegalArgumentException("unsupported address type");
        }
    }

    public void setDatagramListener(DatagramEventListener listener) {
        this.datagramListener = listener;
    }

    public void setThreadName(String name) {
        this.threadName = name;
    }

    public String getThreadName() {
        return threadName;
    }

    public synchronized void start() throws IOException {
        if (!isRunning()) {
            socket = new MulticastSocket(socketAddress);
            socket.joinGroup(multicastAddress);
            running = true;
            Thread thread = new Thread(this, threadName);
            thread.start();
        }
    }

    @Override
    public synchronized void close() {
        // The socket field is kept after close, so isRunning stays false and a second close does
        // nothing.
        if (isRunning()) {
            running = false;
            socket.close();
        }
    }

    public boolean isRunning() {
        return (socket == null) ? false : running;
    }

    @Override
    public void run() {

        byte[] buffer = new byte[BUFFER_LENGTH * 2];
        DatagramPacket packet = new DatagramPacket(buffer, BUFFER_LENGTH);

        // Closing the socket makes a blocked receive throw; that exception is logged, and the loop
        // then exits because running is false.
        while (isRunning()) {
            try {
                // The same packet and buffer are reused for every receive, so a listener must copy
                // the data before returning if it needs it later.
                socket.receive(packet);
                processReceivedPacket(packet);
            } catch (IOException e) {
                LOGGER.error(e.getMessage());
            }
        }

    }

    private void processReceivedPacket(DatagramPacket packet) {
        try {
            checkDatagram(packet);
            logReceivedPacket(packet);
            onMessage(packet);
        } catch (InvalidPacketException e) {
            LOGGER.warn(e.getMessage());
        }
    }

    private void onMessage(DatagramPacket packet) {
        if (datagramListener != null) {
            // onEvent runs on the receiver thread, so a slow listener delays the next receive.
            datagramListener.onEvent(packet);
        }
    }

    private void checkDatagram(DatagramPacket packet) throws InvalidPacketException {
        if (packet.getAddress() == null) {
            throw new InvalidPacketException("received datagram packet address is null");
        }
    }

    private void logReceivedPacket(DatagramPacket packet) {
        // The message string is built only when debug logging is on.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("received " + packet.getLength() + " bytes from " +
                    packet.getAddress().getHostAddress() + ": " +
                    new ByteArray(packet.getData(), packet.getLength()).setSeparator(" "));
        }
    }
}
