package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum EnergieMode.
 */
public enum EnergieMode {
    /** is INVALID. */
    INVALID("{CLSID-LBL-INVALID}"),
    /** is HIVER. */
    HIVER("{CLSID-LBL-HIVER}"),
    /** is ETE. */
    ETE("{CLSID-LBL-ETE}"),
    /** is HORS GEL. */
    HORS_GEL("{CLSID-LBL-HORS-GEL}");

    /**
     * INVALID is an ordinary constant with its own key, "{CLSID-LBL-INVALID}", not a null value.
     */
    private final String value;

    private EnergieMode(final String v) {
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
