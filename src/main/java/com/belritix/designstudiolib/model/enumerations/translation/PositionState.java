package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum PositionState.
 */
public enum PositionState {
    /** is POSSTATE HIGH. */
    POSSTATE_HIGH("{CLSID-LBL-POSSTATE-HIGH}"),
    /** is POSSTATE INTERMEDIATE. */
    POSSTATE_INTERMEDIATE("{CLSID-LBL-POSSTATE-INTERMEDIATE}"),
    /** is POSSTATE LOW. */
    POSSTATE_LOW("{CLSID-LBL-POSSTATE-LOW}");

    /**
     * POSSTATE_INTERMEDIATE is declared between HIGH and LOW, which makes its ordinal() 1.
     */
    private final String value;

    private PositionState(final String v) {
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
