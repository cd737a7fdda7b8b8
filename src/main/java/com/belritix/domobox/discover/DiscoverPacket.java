/*
 * Pairs a body with a packet type and serializes both as one datagram payload. The payload is a
 * fresh header carrying the type and the body's length, followed by the body's own bytes. toString
 * shows only the body.
 */
package com.belritix.domobox.discover;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DiscoverPacket extends ByteStructure {

    public static final int DISCOVER_REQUEST = 1;
    public static final int DISCOVER_RESPONSE = 2;
    private int type;

    @Override
    public String toString() {
        return body.toString();
    }

    private ByteStructure body;

    public DiscoverPacket(final ByteStructure body, final int type) {
        this.body = body;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ByteStructure getBody() {
        return body;
    }

    @Override
    public byte[] toByteArray() throws IOException {
        final DiscoverHeader h = new DiscoverHeader(type, body.getLength());
        // The capacity is only a sizing hint; the stream grows as needed.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(h.getLength() + body.getLength());
        bos.write(h.toByteArray());
        bos.write(body.toByteArray());
        return bos.toByteArray();
    }
}
