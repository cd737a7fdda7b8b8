/*
 * Four-byte discovery header: a length byte that must be at least 4, a version, the total packet
 * length and the packet type. The builder constructor sets the total length to the body length
 * plus 4, so a 3-byte body gives 7. The parsing constructor reads the four fields in wire order.
 */
package com.belritix.domobox.discover;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;

public class DiscoverHeader extends ByteStructure {

    public static final int VERSION_V1 = 1;
    public static final int VERSION_V2 = 2;
    public static final int MIN_LENGTH = 4;
    public static final int MASK_1_BYTE = 0xFF;
    private int type;
    private int version;
    private int totalLength;

    /**
     * Version 1.
     *
     * @param type can have one of the value of {@link DiscoverPacket}
     */
    public DiscoverHeader(final int type, final int bodyLength) {
        this.version = VERSION_V1;
        this.totalLength = (bodyLength + MIN_LENGTH);
        this.type = type;
    }

    /**
     * Consumes the four bytes in order. The length byte is kept as getLength(), which
     * DiscoverPacketFactory uses as the offset of the body.
     */
    public DiscoverHeader(final byte[] packet, final int off) throws ParseException {
        final ByteArrayInputStream is = new ByteArrayInputStream(packet, off, packet.length - off);
    	checkAvailableBytes(is, MIN_LENGTH);
        parseLengthByte(is, MIN_LENGTH);
        this.version = is.read();
        this.totalLength = is.read();
        this.type = is.read();
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(MIN_LENGTH);
        bos.write(MIN_LENGTH);
        bos.write(VERSION_V1);
        bos.write(totalLength);
        bos.write(type);
        return bos.toByteArray();
    }

    public int getType() {
        return type;
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getVersion() {
        return version;
    }
}
