/*
 * Owns the UDP socket used for discovery, bound to an ephemeral port on the wildcard address. The
 * same socket sends the request and, through getSocket(), receives the replies. send serializes a
 * packet and transmits it to the given address as one datagram.
 */
package com.belritix.domobox.discover;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;

public class DiscoverSendSocket implements Closeable {

    private static final String BIND_ADDR = "0.0.0.0";
    private DatagramSocket socket;

    public DiscoverSendSocket() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getByName(BIND_ADDR));
    }

    public void send(final DiscoverPacket packet, final SocketAddress addr) throws IOException {
        final byte[] data = packet.toByteArray();
        final DatagramPacket sendPacket = new DatagramPacket(data, data.length, addr);
        socket.send(sendPacket);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    public DatagramSocket getSocket() {
        return socket;
    }
}
