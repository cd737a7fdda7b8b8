package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum RegulationState.
 */
public enum RegulationState {
    /** is ABSENCE. */
    ABSENCE("{CLSID-LBL-ABSENCE}"),
    /** is PRESENCE. */
    PRESENCE("{CLSID-LBL-PRESENCE}"),
    /** is CONFORT. */
    CONFORT("{CLSID-LBL-CONFORT}");

    /**
     * Keys carry no type prefix: CONFORT maps to "{CLSID-LBL-CONFORT}", the bare state name.
     */
    private final String value;

    private RegulationState(final String v) {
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
