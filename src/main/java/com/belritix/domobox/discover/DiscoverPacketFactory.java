/*
 * Parses a received datagram. The header is read from the start of the array, and its type picks
 * the request or response body parser. The body is read starting at the offset given by the
 * header's length byte. Any other type raises ParseException.
 */
package com.belritix.domobox.discover;

import java.text.ParseException;

public class DiscoverPacketFactory {

    public static DiscoverPacket fromBytes(final byte[] packet, final int off) throws ParseException {
        final DiscoverHeader h = new DiscoverHeader(packet, 0);
        final DiscoverBody b;
        if (h.getType() == DiscoverPacket.DISCOVER_REQUEST) {
            b = new DiscoverRequestBody(packet, h.getLength());
        } else if (h.getType() == DiscoverPacket.DISCOVER_RESPONSE) {
            b = new DiscoverResponseBody(packet, h.getLength());
        } else {
            throw new ParseException("unknown body type", 0);
        }

        return new DiscoverPacket(b, h.getType());
    }
}
