/*
 * Shared base for request and response bodies, holding the software-type codes and their display
 * labels; any other code gets a null label.
 */
package com.belritix.domobox.discover;

public abstract class DiscoverBody extends ByteStructure {

    public static final int SOFT_BELRITIX = 1;
    public static final int SOFT_TYDOM = 2;

    protected String getSoftwareTypeLabel(final int softwareType) {
        if (softwareType == SOFT_TYDOM) {
            return "Tydom";
        } else if (softwareType == SOFT_BELRITIX) {
            return "Belritix";
        } else {
            return null;
        }
    }
}
