/*
 * Lists deployment environments and maps their lowercase names, as returned by toString, back to
 * constants.
 */
package com.belritix.util.property;

public enum BelritixEnvironment {

    PROD("prod"), DEV("dev"), TEST("test");

    private String value;

    private BelritixEnvironment(final String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive: null or any other text, such as "Dev", yields PROD.
     */
    public static BelritixEnvironment fromString(final String value) {
        BelritixEnvironment environment = PROD;
        if (value != null) {
            if (value.equals(DEV.toString())) {
                environment = DEV;
            } else if (value.equals(TEST.toString())) {
                environment = TEST;
            }
        }
        return environment;
    }

}
