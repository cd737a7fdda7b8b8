/*
 * Each constant carries a class id string that toString returns, for example
 * "CLSID-DEVC-F-GRP-TOR" for TOGGLE, while name() still returns "TOGGLE".
 */
package com.belritix.designstudiolib.model.enumerations;

public enum FamilyGroup {
    TOGGLE("CLSID-DEVC-F-GRP-TOR"),
    MOTOR_VERTICAL("CLSID-DEVC-F-GRP-MOTOR-V"),
    MOTOR_HORIZONTAL("CLSID-DEVC-F-GRP-MOTOR-H"),
    DIMMER("CLSID-DEVC-F-GRP-DIMMER");
    private final String value;

    private FamilyGroup(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
