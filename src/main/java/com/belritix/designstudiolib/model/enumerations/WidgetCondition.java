/*
 * toString returns a short code, for example "ge" for GREATER_OR_EQUAL and "all" for ALWAYS. The
 * enum has no lookup from a code back to its constant, and valueOf takes only constant names.
 */
package com.belritix.designstudiolib.model.enumerations;

public enum WidgetCondition {
    ALWAYS("all"),
    ON_PRESS("onpress"),
    EQUAL("eq"),
    NOT_EQUAL("ne"),
    LOWER_THAN("lt"),
    LOWER_OR_EQUAL("le"),
    GREATER_THAN("gt"),
    GREATER_OR_EQUAL("ge"),
    INTERVAL_CLOSED("ic"),
    INTERVAL_OPEN("io"),
    INTERVAL_LEFT_OPEN("il"),
    INTERVAL_RIGHT_OPEN("ir"),
    PERCENT_ALPHA("pc");

    private final String value;

    private WidgetCondition(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
