/*
 * toString returns the numeric code as text, so GROUP gives "2", and name() gives "GROUP".
 */
package com.belritix.designstudiolib.model.enumerations;

public enum FavoriteCategory {
    DEVICE(1),
    GROUP(2),
    SCENARIO(3);
    private final Integer value;

    private FavoriteCategory(Integer value) {
        this.value = value;
    }

    public String toString() {
        return this.value.toString();
    }
}
