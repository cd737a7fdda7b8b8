/*
 * Holds log tag prefixes ending in " | ", plus a byte array constant built from a string literal.
 */
package helpers;

public class ThemeHelper {

    /*
    Log TAG
     */
    public final static String COMMON_TAG = "CORE | ";
    public final static String DS_TAG = "DS | ";
    public final static String SMART_TAG = "SMART | ";

    public static final byte[] M = "YOUR_KEY_HERE".getBytes();
}
