/*
 * Lists group families, each bound to a class-id string; GroupDescriptor.setFamily converts a raw
 * family string into one of these constants.
 */
package model.group;

public enum FamilyGroupEnum {
    @Deprecated
    MOTOR_VERTICAL("CLSID-DEVC-F-GRP-MOTOR-V"), @Deprecated
    MOTOR_HORIZONTAL("CLSID-DEVC-F-GRP-MOTOR-H"), @Deprecated
    DIMMER("CLSID-DEVC-F-GRP-DIMMER"), LIGHTING("CLSID-DEVC-F-GRP-LIGHTING"), TOR("CLSID-DEVC-F-GRP-TOR"), HEATCOLD("CLSID-DEVC-F-GRP-HEATCOLD"), MOTOR("CLSID-DEVC-F-GRP-MOTOR"),SENSOR("CLSID-DEVC-F-GRP-SENSOR"),DETECTOR("CLSID-DEVC-F-GRP-DETECTOR"),NONE("CLSID-DEVC-F-GRP-NONE");

    private final String value;

    private FamilyGroupEnum(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }


}
