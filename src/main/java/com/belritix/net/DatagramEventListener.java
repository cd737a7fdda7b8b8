/*
 * Callback that receives each datagram accepted by the multicast listener.
 */
package com.belritix.net;

import java.net.DatagramPacket;

public interface DatagramEventListener {
    void onEvent(DatagramPacket packet);
}
