/*
 * Computes a digest of a string's UTF-8 bytes with the MessageDigest algorithm given at
 * construction and returns it as lowercase hex. Failures to find the algorithm or encode the
 * string are wrapped in HashException.
 */
package com.belritix.util.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashString {
    
    public static final String ALG_SHA_1 = "SHA-1";
    public static final String ALG_SHA_256 = "SHA-256";
    public static final String ALG_MD5 = "MD5";
    
    private String algorithm;
    
    public HashString(final String algorithm) {
        this.algorithm = algorithm;
    }
    
    /**
     * Hash a string with the configured algorithm.
     * 
     * 
     * @param string
     * @return the hashed string as lowercase hexadecimal
     */
    public String hash(final String string) throws HashException {
        String res = "";
        try {
            MessageDigest md;
            // A fresh MessageDigest is obtained on each call, so no digest state carries over
            // between calls; an unknown algorithm name fails here rather than in the constructor.
            md = MessageDigest.getInstance(algorithm);
            byte[] digest = md.digest(string.getBytes("UTF-8"));
            res = convertByteArrayToHexString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new HashException(string, algorithm, e);
        } catch (UnsupportedEncodingException e) {
            throw new HashException(string, algorithm, e);
        }
        return res;
    }

    private String convertByteArrayToHexString(final byte[] arrayBytes) {
        final StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < arrayBytes.length; i++) {
            // Adding 0x100 forces three hex digits so substring(1) keeps any leading zero: byte
            // 0x0A becomes 0x10A, "10a", then "0a".
            stringBuffer.append(Integer.toString((arrayBytes[i] & 0xff)
                    + 0x100, 16).substring(1));
        }
        return stringBuffer.toString();
    }
}
