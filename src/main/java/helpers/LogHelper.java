/*
 * Holds a shared log tag and a byte array constant.
 */
package helpers;

public class LogHelper {
    public static final String LD_TAG = "LD_TAG";
    public static final byte[] F = "YOUR_KEY_HERE".getBytes();
}
