/*
 * Color modes, each carrying the lowercase string that toString returns instead of the constant
 * name.
 */
package model.lighting.philipshue;

public enum ColorModeEnum {

	HS("hs"),
	CT("ct"),
	XY("xy");

     private final String value;

    ColorModeEnum(String v) {
        value = v;
    }

    @Override public String toString() {
        return value;
    }
}
