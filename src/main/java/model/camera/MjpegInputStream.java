package model.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the JPEG frames of an MJPEG (multipart/x-mixed-replace) camera stream, one at a time.
 * A frame starts at the JPEG start marker; its part header's Content-Length, when present, gives
 * its size, otherwise it ends at the JPEG end marker. The end of the stream throws EOFException.
 */
public class MjpegInputStream extends DataInputStream {

    /**
     * The JPEG start marker is FF D8 and the end marker is FF D9, so SOI_0 also serves as the
     * first byte of the end marker.
     */
    private static final int SOI_0 = 0xFF, SOI_1 = 0xD8, EOI_1 = 0xD9;
    /**
     * Only the first 4096 header bytes are kept for the Content-Length search; later ones are
     * skipped while the start-marker scan goes on.
     */
    private static final int HEADER_MAX_LENGTH = 4096;
    /**
     * Caps a frame at 4 MiB whether it is sized by Content-Length or by the end marker. A frame
     * cut at the cap is returned as it is.
     */
    private static final int FRAME_MAX_LENGTH = 4 * 1024 * 1024;
    private static final Pattern CONTENT_LENGTH = Pattern.compile("Content-Length\\s*:\\s*(\\d+)", Pattern.CASE_INSENSITIVE);

    public MjpegInputStream(InputStream in) {
        // Buffered because frames are scanned one readUnsignedByte at a time.
        super(new BufferedInputStream(in));
    }

    /**
     * @return the next frame, or null when its bytes are not a picture.
     */
    public Bitmap readMjpegFrame() throws IOException {
        byte[] frame = readFrame();
        return BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /**
     * @return the next frame decoded at the smallest power-of-two reduction that still covers
     * width x height, or null when its bytes are not a picture.
     */
    public Bitmap readScaledMjpegFrame(int width, int height) throws IOException {
        byte[] frame = readFrame();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(frame, 0, frame.length, options);
        int sampleSize = 1;
        // For 1920x1080 into 400x300: 960 >= 400 and 540 >= 300 give 2, then 270 < 300 stops, so
        // sampleSize is 2. A width or height of 0 or less keeps 1.
        while (width > 0 && height > 0
                && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // New options, so that inJustDecodeBounds is off and this decode returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(frame, 0, frame.length, options);
    }

    private byte[] readFrame() throws IOException {
        // Part header (boundary and headers) up to the start marker.
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        int previous = -1;
        int c;
        while (true) {
            // At the end of the stream this throws EOFException, even in the middle of a header.
            c = readUnsignedByte();
            if (previous == SOI_0 && c == SOI_1) {
                break;
            }
            // Each byte is written one step late, so the FF of the start marker never lands in the
            // header.
            if (previous != -1 && header.size() < HEADER_MAX_LENGTH) {
                header.write(previous);
            }
            previous = c;
        }

        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(SOI_0);
        frame.write(SOI_1);

        Matcher matcher = CONTENT_LENGTH.matcher(header.toString("ISO-8859-1"));
        if (matcher.find()) {
            int length = Integer.parseInt(matcher.group(1));
            // Content-Length counts the whole JPEG, including the two marker bytes already
            // written. A length of 2 or less, or one above the cap, falls back to the marker scan.
            if (length > 2 && length <= FRAME_MAX_LENGTH) {
                byte[] rest = new byte[length - 2];
                readFully(rest);
                frame.write(rest, 0, rest.length);
                return frame.toByteArray();
            }
        }

        // No usable length: read up to the end marker.
        previous = -1;
        while (frame.size() < FRAME_MAX_LENGTH) {
            c = readUnsignedByte();
            frame.write(c);
            // Breaks after writing D9, so the frame ends with its end marker.
            if (previous == SOI_0 && c == EOI_1) {
                break;
            }
            previous = c;
        }
        return frame.toByteArray();
    }
}
