/*
 * Request body: a length byte, the two-byte big-endian port the sender listens on, and one
 * software-type byte. Built locally, its length is fixed at 3. When parsed, at least 3 bytes must
 * remain and the length byte must be at least 3.
 */
package com.belritix.domobox.discover;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class DiscoverRequestBody extends DiscoverBody {

    public static final int MIN_LENGTH = 3;
    private int port;
    private int softwareType;

    public DiscoverRequestBody(final int port, final int softwareType) {
        this.port = port;
        this.softwareType = softwareType;
        setLength(MIN_LENGTH);
    }

    public DiscoverRequestBody(final byte[] packet, final int off) throws ParseException {
        final ByteArrayInputStream is = new ByteArrayInputStream(packet, off, packet.length - off);
        checkAvailableBytes(is, MIN_LENGTH);
        parseLengthByte(is, MIN_LENGTH);

        // High byte first: bytes 0x12 then 0x34 give (0x12 << 8) | 0x34 = 4660.
        this.port = is.read() << 8;
        this.port |= is.read();
        this.softwareType = is.read();
        // missing software type byte defaults to Belritix
        if (softwareType == -1) {
            softwareType = SOFT_BELRITIX;
        }
    }

    @Override
    public byte[] toByteArray() throws IOException {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(MIN_LENGTH);
        bos.write(getLength());
        // write keeps only the low 8 bits, so these two calls emit the port's high byte and then
        // its low byte.
        bos.write(port >> 8);
        bos.write(port);
        bos.write(softwareType);
        return bos.toByteArray();
    }

    public int getPort() {
        return port;
    }

    public int getSoftwareType() {
        return softwareType;
    }

    @Override
    public String toString() {
        return "discover request " + getSoftwareTypeLabel(softwareType) + " (port=" + port + ")";
    }
}
