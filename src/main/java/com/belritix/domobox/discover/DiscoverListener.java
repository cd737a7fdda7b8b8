/*
 * Runs one discovery round on its own thread. run() opens a UDP socket on an ephemeral port,
 * send() fires a multicast request from that socket on a second thread, and run() then loops
 * receiving replies on the same socket. Each datagram that parses as a response is passed to the
 * registered callback with the sender's address. The loop ends when nomoreBox() closes the socket
 * and receive throws, or on any other receive error; afterwards the socket is closed.
 */
package com.belritix.domobox.discover;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.ParseException;

public class DiscoverListener implements Runnable {

    public static final int SOFTWARE_TYPE_TYDOM = DiscoverResponseBody.SOFT_TYDOM;
    public static final int SOFTWARE_TYPE_BELRITIX = DiscoverResponseBody.SOFT_BELRITIX;
    private DiscoverSendSocket dss;
    private DatagramSocket socket = null;
    /**
     * Cleared on socket failure, on receive failure or by nomoreBox(); both send() and the receive
     * loop check it.
     */
    private boolean moreBox = true;
    private int softwareType;
    private OnBoxReceivedListener listener;

    public interface OnBoxReceivedListener {
        void onBoxReceived(InetAddress addr, DiscoverResponseBody box);
    }

    public DiscoverListener(int softwareType) {
        this.softwareType = softwareType;
    }

    // DEBUG
    public static void main(String[] argv) {
        DiscoverListener discoverListener = new DiscoverListener(DiscoverListener.SOFTWARE_TYPE_TYDOM);
        discoverListener.setOnBoxReceivedListener(new OnBoxReceivedListener() {
            @Override
            public void onBoxReceived(InetAddress addr, DiscoverResponseBody box) {
                System.out.println(addr.getHostAddress() + " : " + box);
            }
        });
        new Thread(discoverListener).start();
    }

    public void setOnBoxReceivedListener(OnBoxReceivedListener l) {
        listener = l;
    }

    @Override
    public void run() {
        // create socket
        try {
            dss = new DiscoverSendSocket();
            socket = dss.getSocket();
        } catch (IOException e) {
            // With no socket, send() returns at once and the loop never runs. dss stays null, so
            // nothing is closed.
            moreBox = false;
            e.printStackTrace();
        }
        send();

        // loop
        while (moreBox && socket != null && !socket.isClosed()) {
            try {
                // receive cuts any datagram longer than 256 bytes to the buffer size.
                byte[] data = new byte[256];
                DatagramPacket socketPacket = new DatagramPacket(data, data.length);
                socket.receive(socketPacket);
                try {
                    DiscoverPacket p = DiscoverPacketFactory.fromBytes(data, 0);
                    // Request packets and replies without a sender address are dropped silently.
                    if (listener != null && socketPacket.getAddress() != null && p.getType() == DiscoverPacket.DISCOVER_RESPONSE) {
                        listener.onBoxReceived(socketPacket.getAddress(), (DiscoverResponseBody)p.getBody());
                    }
                } catch (ParseException e) {
                    // A malformed datagram is only logged, and the loop keeps listening.
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
                moreBox = false;
            }
        }
        moreBox = false;

        // close socket
        if (dss != null) {
            try {
                dss.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void send() {
        if (!moreBox) {
            return;
        }
        DiscoverSendSocketRunnable dssr = new DiscoverSendSocketRunnable(dss, softwareType);
        new Thread(dssr).start();
    }

    /**
     * Closing the socket from another thread makes the blocked receive throw, which ends run().
     */
    public void nomoreBox() {
        moreBox = false;
        if (socket != null) {
            socket.close();
        }
    }
}
