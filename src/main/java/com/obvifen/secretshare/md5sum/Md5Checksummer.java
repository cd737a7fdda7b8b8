/*
 * Contract for turning a byte array into its MD5 checksum bytes.
 */
package com.obvifen.secretshare.md5sum;

public interface Md5Checksummer {

  public byte[] createMd5Checksum(byte[] bParts);

}
