/*
 * Generates random strings of a fixed length from digits and lowercase letters, using
 * SecureRandom.
 */
package com.belritix.util;

import java.security.SecureRandom;

public class RandomString {

    private SecureRandom random = new SecureRandom();

    private char[] alphaNums;
    private char[] buffer;

    public RandomString(int length) {
        if (length < 0)
            throw new IllegalArgumentException("length < 0");
        this.buffer = new char[length];
        StringBuilder alphaNumBuilder = new StringBuilder();
        // The alphabet holds 36 characters, 0-9 then a-z, and each is picked with equal chance.
        for (char c = '0'; c <= '9'; c++)
            alphaNumBuilder.append(c);
        for (char c = 'a'; c <= 'z'; c++)
            alphaNumBuilder.append(c);
        alphaNums = alphaNumBuilder.toString().toCharArray();
    }

    /**
     * The buffer is overwritten on each call; new String copies it, so earlier results stay
     * unchanged, and length 0 gives an empty string.
     */
    public String generate() {
        for (int idx = 0; idx < buffer.length; ++idx)
            buffer[idx] = alphaNums[random.nextInt(alphaNums.length)];
        return new String(buffer);
    }

}
