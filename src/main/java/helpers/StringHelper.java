package helpers;

import android.net.Uri;

import java.text.DecimalFormat;
import java.text.Normalizer;

public class StringHelper {

    /**
     * Formats a number for display with at most one decimal, in the default locale: 21.46 gives
     * "21.5" (or "21,5"), 21.0 gives "21". Callers that send the text back to the box strip the
     * locale's grouping spaces and turn "," into ".".
     */
    public static String round(double value) {
        DecimalFormat format = new DecimalFormat("#,##0.#");
        // Grouping is off, so the pattern's comma adds no separators: 1234.5 gives "1234.5".
        // DecimalFormat rounds half-even, so 0.25 gives "0.2".
        format.setGroupingUsed(false);
        return format.format(value);
    }

    /**
     * Same as round(double); null gives "".
     */
    public static String round(Number value) {
        return value == null ? "" : round(value.doubleValue());
    }

    /**
     * Escapes a value that goes inside the XML of a request (element text, Arg value attribute):
     * every character but letters, digits and "_-!.~'()*" is percent-encoded in UTF-8, as
     * Uri.encode does. null gives null.
     */
    public static String encode(String value) {
        return value == null ? null : Uri.encode(value);
    }

    /**
     * Reverses encode: "%xx" sequences are decoded as UTF-8, other characters are kept. null gives
     * null.
     */
    public static String decode(String value) {
        return value == null ? null : Uri.decode(value);
    }

    /**
     * Removes the accents: "Élan" gives "Elan".
     */
    public static String normalize(String value) {
        if (value == null)
            return null;
        // NFD splits an accented letter into its base letter and a combining mark, and the marks
        // are then removed.
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * "FF8000" gives {0xFF, 0x80, 0x00}. The string needs an even length of hex digits.
     */
    public static byte[] hexStringToByteArray(String value) {
        int length = value.length();
        // An odd length drops the last digit: "ABC" gives {0xAB}. A non-hex character gives -1
        // from Character.digit, which makes a wrong byte, not an exception.
        byte[] data = new byte[length / 2];
        for (int i = 0; i + 1 < length; i += 2) {
            data[i / 2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Name of the string resource that holds the fallback text of a clsid: "CLSID-LBL-OK" gives
     * "CLSID_LBL_OK" (every character that a resource name cannot hold becomes "_").
     */
    public static String clsidToResName(String clsid) {
        return clsid == null ? null : clsid.replaceAll("[^A-Za-z0-9_]", "_");
    }
}
