package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum ForcingState.
 */
public enum ForcingState {
    /** is UNFORCE. */
    UNFORCE("{CLSID-LBL-UNFORCE}"),
    /** is FORCING OFF. */
    FORCING_OFF("{CLSID-LBL-FORCING-OFF}"),
    /** is FORCING ON. */
    FORCING_ON("{CLSID-LBL-FORCING-ON}");

    /**
     * UNFORCE is a state with its own key, "{CLSID-LBL-UNFORCE}", distinct from FORCING_OFF.
     */
    private final String value;

    private ForcingState(final String v) {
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
