/*
 * Lists the kinds of target an action can address, each pairing a serialized value with a label
 * key in braces; several kinds carry an empty label.
 */
package model.action;

public enum ActionTargetTypeEnum {
    DEVICE("DEVICE", "{CLSID-LBL-DEVICES}"),
    GROUP("GROUP", "{CLSID-LBL-CONFIGURATEUR-DEVICES-GROUPS}"),
    SCENARIO("SCENARIO", "{CLSID-LBL-SCENARIOS}"),
    DEVICE_TYPE("DEVICE_TYPE", "{CLSID-LBL-DEVICETYPE-TYPE}"),
    DEVICE_CATG("DEVICE_CATG", "{CLSID-LBL-DEVICES}"),
    CAMERA("CAMERA", "{CLSID-LBL-CAMERA}"),
    VARIABLE("VARIABLE", "{CLSID-LBL-VARIABLES}"),
    AUTOMATE("AUTOMATE", "{CLSID-LBL-AUTOMATES}"),
    SYSTEM_VARIABLE("SYSTEM_VARIABLE", ""),
    ROOM("ROOM", "{CLSID-LBL-CONFIGURATEUR-ROOMS}"),
    SITE("SITE", "{CLSID-LBL-CONFIGURATEUR-SITES}"),
    USER("USER", "{CLSID-LBL-USER-LIST}"),
    PROJECT("PROJECT", "{CLSID-LBL-LIST-PROJECTS}"),
    ALERT("ALERT", "{CLSID-LBL-ALERT}"),
    MESSAGE("MESSAGE", ""),
    ALARM("ALARM", ""),
    NAVIGATION("NAVIGATION", ""),

    ACTION("ACTION", "{CLSID-LBL-WIDGET-DEVICE-ACTIONS}"),
    TUNERTV("TUNERTV", ""),
    VISIO("VISIO", "{CLSID-LBL-VISIOPHONE}"),
    REMOTE("REMOTE", ""),
    GOTOPAGE("GOTOPAGE", "{CLSID-LBL-GOTOPAGE}"),
    GOTODEVICE("GOTODEVICE", "{CLSID-LBL-GOTODEVICE}"),

    STAT_METHOD("STAT_METHOD", ""),
    STAT_DEVICE("STAT_DEVICE", "");

    /**
     * Same text as the constant's name in every entry, and returned by toString.
     */
    private final String value;
    /**
     * Label key; DEVICE and DEVICE_CATG share one, and an empty string marks kinds with no label.
     */
    private final String clsidLbl;

    // Constructor to set the value and label
    ActionTargetTypeEnum(String value, String clsidLbl) {
        this.value = value;
        this.clsidLbl = clsidLbl;
    }

    // Override the toString() method to return the value
    @Override
    public String toString() {
        return value;
    }

    // Method to get the label associated with the enum
    public String getClsidLbl() {
        return clsidLbl;
    }
}
