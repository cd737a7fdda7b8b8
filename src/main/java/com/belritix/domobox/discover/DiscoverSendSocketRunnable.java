/*
 * Sends one discovery request on its own thread. After a 100 ms pause it builds a request carrying
 * the shared socket's local port and the configured software type. It then sends the request once
 * to the fixed multicast group and port. Interruptions and send failures are only logged, and the
 * send is still attempted after an interrupted pause.
 */
package com.belritix.domobox.discover;

import java.io.IOException;
import java.net.InetSocketAddress;

public class DiscoverSendSocketRunnable implements Runnable {

    private DiscoverSendSocket dss;
    private int softwareType;
    public static String DISCOVER_MULTICAST_ADDRESS = "229.51.0.13";
    public static int DISCOVER_MULTICAST_PORT = 51013;

    public DiscoverSendSocketRunnable(DiscoverSendSocket dss, int softwareType) {
        this.dss = dss;
        this.softwareType = softwareType;
    }

    @Override
    public void run() {
        // wait...
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // prepare packet
        final DiscoverPacket request = new DiscoverPacket(new DiscoverRequestBody(dss.getSocket().getLocalPort(), softwareType), DiscoverPacket.DISCOVER_REQUEST);
        final InetSocketAddress addr = new InetSocketAddress(DISCOVER_MULTICAST_ADDRESS, DISCOVER_MULTICAST_PORT);
        // send packet
        try {
            dss.send(request, addr);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // responses are received by DiscoverListener
    }
}
