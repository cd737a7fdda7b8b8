package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum CentralStatus.
 */
public enum CentralStatus {
    /** désactivée. */
    CENTRAL_DESACTIVED("{CLSID-LBL-ALARM-CENTRAL-DESACTIVED}"),
    /** activée. */
    CENTRAL_ACTIVED("{CLSID-LBL-ALARM-CENTRAL-ACTIVED}"),
    /** en maintenance. */
    CENTRAL_MAINTENANCE("{CLSID-LBL-ALARM-CENTRAL-MAINTENANCE}");

    private final String value;

    private CentralStatus(final String v) {
        this.value = v;
    }

    /**
     * Gets the CLSID lbl.
     * 
     * @return the CLSID lbl
     */
    public String getCLSIDLBL() {
        // Like the battery keys, these carry an ALARM segment: CENTRAL_ACTIVED returns
        // "{CLSID-LBL-ALARM-CENTRAL-ACTIVED}".
        return value;
    }
}
