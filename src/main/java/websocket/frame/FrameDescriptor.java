/*
 * Parses and builds binary frames laid out as a sync byte 0xFF, a 4-byte big-endian data length, a
 * 1-byte optional-data length, a 1-byte packet type, then the data followed by the optional data.
 * parse skips any bytes before the first sync byte, reads the header and hands the data slices to
 * the subclass that matches the type. getFrameByteString writes the same layout back from a
 * subclass's lengths, type and payloads. Subclasses set dataLength, and optionalDataLength where
 * they have optional data, in their constructors, and the serializer writes those values into the
 * header.
 */
package websocket.frame;

import android.util.Log;

import okio.Buffer;
import okio.ByteString;

public abstract class FrameDescriptor {

    public static final byte SYNC_BYTE = (byte)0xFF;

    /**
     * Byte count of the data section, written by subclass constructors from their payload size.
     */
    protected int dataLength;
    /**
     * Byte count of the optional section; it stays 0 for subclasses that never set it.
     */
    protected byte optionalDataLength;

    public static final byte PACKET_TYPE_JSON_MESSAGE   = 0x01;
    public static final byte PACKET_TYPE_IMAGE_FILE     = 0x02;
    public static final byte PACKET_TYPE_JAVASCRIPT_FILE = 0x03;
    public static final byte PACKET_TYPE_SOUND_FILE          = 0x04;
    public static final byte PACKET_TYPE_BACKUP_FILE   = 0x05;
    public static final byte PACKET_TYPE_NOTIFICATION = 0x06;

    public static FrameDescriptor parse(final ByteString frame) {
        Log.d("TYRUS", "WEBSOC FrameDescriptor parse frame.size()=" + frame.size());
        int offset = 0;
        FrameDescriptor result = null;
        // If no sync byte is found, offset ends at size and the increment below makes it size+1,
        // so the length check returns null.
        while(offset < frame.size() && frame.getByte(offset) != SYNC_BYTE) {
            offset++;
        }
        offset++;
        Log.d("TYRUS", "WEBSOC FrameDescriptor parse offset=" + offset);
        // The six header bytes plus at least one more byte must follow the sync byte: with the
        // sync byte at 0 and a frame of 8 bytes, offset is 1 and 8-1=7 passes.
        if(frame.size() - offset < 7) { return null; }
        // Big-endian decode: bytes 00 00 01 02 give 258; masking with 0xFF keeps bytes of 0x80 and
        // above from sign-extending.
        int dataLength = ((frame.getByte(offset) & 0xFF) << 24) + ((frame.getByte(offset+1) & 0xFF) << 16) + ((frame.getByte(offset+2) & 0xFF) << 8) + (frame.getByte(offset+3) & 0xFF);
        byte optionalLength = frame.getByte(offset + 4);
        byte packetType = frame.getByte(offset + 5);
        Log.d("TYRUS", "WEBSOC FrameDescriptor parse dataLength=" + dataLength + ", packetType=" + packetType);
        // Only three types are handled; JavaScript, sound, backup and unknown types leave result
        // null.
        switch(packetType) {
            case  PACKET_TYPE_JSON_MESSAGE:
                result = new JsonMessageDescriptor(frame.substring(offset + 6, offset + 6 + dataLength));
                break;
            case PACKET_TYPE_IMAGE_FILE:
                // An image frame is built only when both the data and optional sections fit in the
                // frame; otherwise the result stays null.
                if(frame.size() >= offset + 6 + dataLength + optionalLength) {
                    result = new ImageFrameDescriptor(frame.substring(offset + 6, offset + 6 + dataLength), frame.substring(offset + 6 + dataLength, offset + 6 + dataLength + optionalLength));
                }
                break;
            case PACKET_TYPE_NOTIFICATION:
                result = new NotificationFrameDescriptor(frame.substring(offset + 6, offset + 6 + dataLength));
                break;
        }
        return result;
    }

    public abstract ByteString getData();

    public int getDataLength() {
        return dataLength;
    }

    public byte getOptionalDataLength() {
        return optionalDataLength;
    }

    public ByteString getOptionalData() {
        return ByteString.EMPTY;
    }

    public abstract byte getPacketType();

    /**
     * Mirrors parse: writeInt writes big-endian, matching the decoding in parse. A null payload is
     * skipped, but its length is still written in the header.
     */
    public ByteString getFrameByteString() {
        Buffer buffer = new Buffer();
        buffer.writeByte(SYNC_BYTE);
        buffer.writeInt(dataLength);
        buffer.writeByte(optionalDataLength);
        buffer.writeByte(getPacketType());
        if(getData() != null) buffer.write(getData());
        if(getOptionalData() != null) buffer.write(getOptionalData());
        return buffer.readByteString();
    }

}
