package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum ForceState.
 */
public enum ForceState {
    /** is FORCE END. */
    FORCE_END("{CLSID-LBL-FORCE-END}"),
    /** is FORCE BEGINNING. */
    FORCE_BEGINNING("{CLSID-LBL-FORCE-BEGINNING}"),
    /** is FORCE CONFORT. */
    FORCE_CONFORT("{CLSID-LBL-FORCE-CONFORT}");

    /**
     * Each constant holds a fixed label key. FORCE_BEGINNING returns "{CLSID-LBL-FORCE-BEGINNING}"
     * on every call.
     */
    private final String value;

    private ForceState(final String v) {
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
