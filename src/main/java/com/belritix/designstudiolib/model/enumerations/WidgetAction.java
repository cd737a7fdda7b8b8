/*
 * toString returns a camelCase code such as "longPush" for LONG_PUSH. valueOf still expects the
 * constant name, not the code.
 */
package com.belritix.designstudiolib.model.enumerations;

public enum WidgetAction {
    CLICK("click"),
    LONG_PUSH("longPush"),
    MOVE_UP("moveUp"),
    MOVE_RIGHT("moveRight"),
    MOVE_LEFT("moveLeft"),
    MOVE_DOWN("moveDown");

    private final String value;

    private WidgetAction(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
