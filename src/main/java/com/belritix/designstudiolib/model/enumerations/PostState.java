/*
 * Each constant's string matches its own name, so toString and name() return the same text for
 * every constant.
 */
package com.belritix.designstudiolib.model.enumerations;

public enum PostState {
    POSSTATE_HIGH("POSSTATE_HIGH"),
    POSSTATE_LOW("POSSTATE_LOW"),
    POSSTATE_INTERMEDIATE("POSSTATE_INTERMEDIATE");

    private final String value;

    private PostState(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
