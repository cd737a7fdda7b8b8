package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum BatteryStatus.
 */
public enum BatteryStatus {
    /** battery KO. */
    BATTERY_KO("{CLSID-LBL-ALARM-BATTERY-KO}"),
    /** battery OK. */
    BATTERY_OK("{CLSID-LBL-ALARM-BATTERY-OK}"),
    /** batterie en défaut. */
    BATTERY_FAULT("{CLSID-LBL-ALARM-BATTERY-FAULT}");


    /**
     * The key adds an ALARM segment, so BATTERY_KO returns "{CLSID-LBL-ALARM-BATTERY-KO}". It
     * cannot be rebuilt from name() alone.
     */
    private final String value;

    private BatteryStatus(final String v) {
        this.value = v;
    }

    /**
     * Gets the CLSID lbl.
     * 
     * @return the CLSID lbl
     */
    public String getCLSIDLBL() {
        return value;
    }
}
