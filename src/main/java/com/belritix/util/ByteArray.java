/*
 * Keeps its own copy of a byte array and renders it as text, each byte as two lowercase hex digits
 * or, in decimal mode, as an unsigned value, optionally joined by a separator. The setters return
 * this, so they can be chained before toString.
 */
package com.belritix.util;

import java.util.Arrays;

public class ByteArray {

	private byte[] array = null;
	private int length = 0;
	private String separator = null;
	private boolean decimalFormat = false;

	public ByteArray(byte b) {
		array = new byte[]{b};
		length = array.length;
	}

	public ByteArray(int i) {
		// Only the low 8 bits are kept, so 0x1FF is stored as 0xFF.
		array = new byte[]{(byte) (i & 0xFF)};
		length = array.length;
	}

	public ByteArray(byte[] array) {
		super();
		// A null array leaves array null and length 0, so toString returns an empty string.
		if (array != null) {
			this.array = Arrays.copyOf(array, array.length);
			this.length = array.length;
		}
	}

	/**
	 * length must not exceed array.length, because toString reads that many bytes.
	 */
	public ByteArray(byte[] array, int length) {
		super();
		if (array != null) {
			this.array = Arrays.copyOf(array, array.length);
			this.length = length;
		}
	}

	public ByteArray setSeparator(String separator) {
		this.separator = separator;
		return this;
	}
	
	public String getSeparator() {
		return separator;
	}

	public ByteArray setDecimalFormat(boolean decimalFormat) {
		this.decimalFormat = decimalFormat;
		return this;
	}
	
	public boolean isDecimalFormat() {
		return decimalFormat;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (array != null)
			for (int i = 0; i < length; i++) {
				if (getSeparator() != null && i != 0)
					sb.append(getSeparator());
				if (isDecimalFormat()) {
					// Masking gives 0..255, so byte -1 prints as 255; in hex, %02x prints -1 as ff
					// and 10 as 0a.
					int intValue = (array[i] & 0xff);
					sb.append(intValue);
				} else {
					sb.append(String.format("%02x", array[i]));
				}
			}
		return sb.toString();
	}
	
}
