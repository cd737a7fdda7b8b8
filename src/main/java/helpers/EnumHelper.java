/*
 * Finds the first constant of an enum class whose toString() equals a string; no match, including
 * a null string, gives null.
 */
package helpers;

public class EnumHelper {
    public static <T extends Enum<T>> T getEnumFromString(Class<T> c, String string) {
        if (c == null)
            throw new NullPointerException();
        try {
            for (T t : c.getEnumConstants())
                if (t.toString().equals(string))
                    return t;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }
}
