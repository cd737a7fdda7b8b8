/*
 * Checked exception for a failed hash whose message embeds the input string and algorithm name,
 * keeping the cause.
 */
package com.belritix.util.hash;

public class HashException extends Exception {
    private static final long serialVersionUID = 2035489190773860059L;

    public HashException(final String string, final String algorithm, final Throwable e) {
        super("failed to hash string \"" + string + "\" with algorithm " + algorithm, e);
    }

}
