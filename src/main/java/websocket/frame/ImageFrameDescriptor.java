/*
 * Holds an image-file frame whose optional section carries piece metadata: a 4-byte file length,
 * the 4-byte position of this data piece within the file, and a UTF-8 file name after them. The
 * constructor decodes that metadata once so callers read it through the getters.
 */
package websocket.frame;

import android.util.Log;

import okio.ByteString;

public class ImageFrameDescriptor extends FrameDescriptor {

    private ByteString data;
    private ByteString optional_data;

    private int fileLength; // Length from optional_data
    private int pieceOffset; // position of bytes from data in original file
    private String filename; // name of original file

    public ImageFrameDescriptor(ByteString data, ByteString optional_data) {
        Log.d("TYRUS", "WEBSOC ImageFrameDescriptor dataLength=" + data.size() + ", optionalDataLength=" + optional_data.size());
        this.data = data;
        // dataLength is set here so getFrameByteString writes the correct header.
        if(data != null) this.dataLength = data.size();
        this.optional_data = optional_data;
        // Narrowed to a byte to fit the one-byte header field.
        if(optional_data != null) optionalDataLength = (byte)optional_data.size();
        // Decoded only when more than the 8 fixed bytes are present, so the name is at least one
        // byte. Otherwise fileLength and pieceOffset stay 0 and filename stays null.
        if(optionalDataLength > 8) { // 8 = fileLength + piece_offset
            fileLength = ((optional_data.getByte(0) & 0xFF) << 24) + ((optional_data.getByte(1) & 0xFF) << 16) + ((optional_data.getByte(2) & 0xFF) << 8) + (optional_data.getByte(3) & 0xFF);
            pieceOffset = ((optional_data.getByte(4) & 0xFF) << 24) + ((optional_data.getByte(5) & 0xFF) << 16) + ((optional_data.getByte(6) & 0xFF) << 8) + (optional_data.getByte(7) & 0xFF);
            filename = optional_data.substring(8).utf8();
        }
    }

    @Override
    public byte getPacketType() {
        return PACKET_TYPE_IMAGE_FILE;
    }

    @Override
    public ByteString getData() {
        return data;
    }

    @Override
    public ByteString getOptionalData() {
        return optional_data;
    }


    public int getFileLength() {
        return fileLength;
    }

    public int getPieceOffset() {
        return pieceOffset;
    }

    public String getFilename() {
        return filename;
    }

}
