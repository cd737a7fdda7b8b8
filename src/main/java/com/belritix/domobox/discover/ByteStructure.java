/*
 * Base for the discovery wire structures: subclasses parse themselves from a ByteArrayInputStream
 * with these helpers and write themselves back out through toByteArray. Each helper throws
 * ParseException on short or bad input. The stored length is the value of a structure's leading
 * length byte, either read from the wire or set by a subclass constructor.
 */
package com.belritix.domobox.discover;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;

public abstract class ByteStructure {

    /**
     * Stays 0 until a subclass calls setLength or parseLengthByte.
     */
    private int length = 0;

    public int getLength() {
        return length;
    }

    protected void setLength(final int length) {
        this.length = length;
    }

    protected void checkAvailableBytes(ByteArrayInputStream is, int minimum)
            throws ParseException {
        if (is.available() < minimum) {
            throw new ParseException("unable to parse, buffer is too small", 0);
        }
    }

    /**
     * Consumes one byte. At end of stream read() yields -1, which is below any positive minSize
     * and so also fails.
     */
    protected void parseLengthByte(final ByteArrayInputStream is, final int minSize)
            throws ParseException {
        // read and assign value to getLength()
        this.length = is.read();
        if (this.length < minSize) {
            throw new ParseException("unable to parse, invalid length", 0);
        }
    }

    /**
     * Reads exactly strLength bytes. A length of -1 (from reading a size byte past the end) or one
     * larger than the remaining bytes is rejected before anything is consumed.
     */
    protected String parseString(final ByteArrayInputStream is, final int strLength, final Charset charset)
            throws ParseException {
        if (strLength < 0 || strLength > is.available()) {
            throw new ParseException("unable to parse string, invalid length", 0);
        }
        final byte[] strbuf = new byte[strLength];
        final int strSize = is.read(strbuf, 0, strbuf.length);

        // case empty
        if (strLength == 0) {
            return "";
        }

        // case invalid size
        if (strSize != strbuf.length) {
            throw new ParseException("unable to parse string, invalid length", 0);
        }

        // string
        return new String(strbuf, charset);
    }

    /**
     * A null string is encoded as an empty array.
     */
    public byte[] stringToArray(final String str, final Charset charset) {
        final String tmp = (str == null ? "" : str);
        return tmp.getBytes(charset);
    }

    public abstract byte[] toByteArray() throws IOException;
}
