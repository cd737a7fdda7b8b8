/*
 * Response body announcing a box: name, hardware type, system, uuid and software type. On the wire
 * it is a length byte, a size-prefixed UTF-8 name, a type byte, a system byte, a size-prefixed
 * UTF-8 uuid and a software-type byte. toByteArray writes these fields and the parsing constructor
 * reads them back in the same order. The local constructor precomputes the length, which
 * DiscoverPacket passes to its header.
 */
package com.belritix.domobox.discover;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;

public class DiscoverResponseBody extends DiscoverBody {

    public static final int MIN_LENGTH = 5;
    private static final int SIZE_TYPE = 1;
    private static final int SIZE_SYSTEM = 1;
    private static final int SIZE_SOFTWARE_TYPE = 1;
    private static final int SIZE_BODY_SIZE = 1;
    private static final int SIZE_NAME_SIZE = 1;
    private static final int SIZE_UUID_SIZE = 1;
    public static final int SYSTEM_LINUX = 1;
    public static final int SYSTEM_BSD = 2;
    public static final int TYPE_OLD_SERVER = 1;
    public static final int TYPE_NUC_I3 = 2;
    public static final int TYPE_NUC_CELEREON = 3;
    private static final Charset CHARSET = Charset.forName("UTF-8");
    private String name;
    private int type;
    private int system;
    private String uuid;
    private int softwareType;

    public DiscoverResponseBody(String name, int type, int system, String uuid, int softwareType) {

        this.name = name;
        this.type = type;
        this.system = system;
        this.uuid = uuid;
        this.softwareType = softwareType;

        // Six one-byte fields plus both encoded strings, with a null string counting as 0 bytes.
        // For example, name "box" (3 bytes) and a 36-character ASCII uuid give 6 + 3 + 36 = 45.
        final int len = SIZE_BODY_SIZE + SIZE_TYPE + SIZE_SYSTEM + SIZE_SOFTWARE_TYPE
                + SIZE_NAME_SIZE + getNameToArray().length
                + SIZE_UUID_SIZE + getUuidToArray().length;
        setLength(len);
    }

    public DiscoverResponseBody(final byte[] packet, final int off) throws ParseException {
        final ByteArrayInputStream is = new ByteArrayInputStream(packet, off, packet.length - off);
        // Only the first 5 bytes are guaranteed here. A size byte read past the end returns -1,
        // which parseString rejects, so a truncated string field fails with ParseException.
        checkAvailableBytes(is, MIN_LENGTH);
        parseLengthByte(is, MIN_LENGTH);
        // The size byte is read before the string, matching the order toByteArray writes them. A
        // name sent as null arrives as an empty string.
        this.name = parseString(is, is.read(), CHARSET);
        this.type = is.read();
        this.system = is.read();
        this.uuid = parseString(is, is.read(), CHARSET);
        this.softwareType = is.read();
        // missing software type byte defaults to Belritix
        if (softwareType == -1) {
            softwareType = SOFT_BELRITIX;
        }
    }

    @Override
    public byte[] toByteArray() throws IOException {
        final byte[] nameArray = getNameToArray();
        final byte[] uuidArray = getUuidToArray();

        final int len = getLength();

        final ByteArrayOutputStream bos = new ByteArrayOutputStream(len);
        // The length and each string size are single bytes, and write keeps only their low 8 bits.
        // Each string must therefore encode to at most 255 bytes for its size to match.
        bos.write(len);
        bos.write(nameArray.length);
        bos.write(nameArray);
        bos.write(type);
        bos.write(system);
        bos.write(uuidArray.length);
        bos.write(uuidArray);
        bos.write(softwareType);
        return bos.toByteArray();
    }

    private byte[] getNameToArray() {
        return stringToArray(name, CHARSET);
    }

    private byte[] getUuidToArray() {
        return stringToArray(uuid, CHARSET);
    }

    public int getType() {
        return type;
    }

    public int getSystem() {
        return system;
    }

    public String getName() {
        return name;
    }

    public String getUuid() {
        return uuid;
    }

    public int getSoftwareType() {
        return softwareType;
    }

    @Override
    public String toString() {
        return "discover response " + getSoftwareTypeLabel(softwareType) + " (name=" + name + ", uuid=" + uuid + ", soft=" + getSoftwareTypeLabel(getSoftwareType()) + ")";
    }
}
