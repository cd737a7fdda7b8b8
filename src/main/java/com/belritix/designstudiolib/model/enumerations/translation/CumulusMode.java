package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum CumulusMode.
 */
public enum CumulusMode {
    /** is ARRETE. */
    ARRETE("{CLSID-LBL-ARRETE}"),
    /** is EN MARCHE. */
    EN_MARCHE("{CLSID-LBL-EN-MARCHE}"),
    /** is DELESTE. */
    DELESTE("{CLSID-LBL-DELESTE}"),
    /** is DEROGE. */
    DEROGE("{CLSID-LBL-DEROGE}");

    /**
     * Keys have no type prefix, so EN_MARCHE maps to "{CLSID-LBL-EN-MARCHE}", the bare state name.
     */
    private final String value;

    private CumulusMode(final String v) {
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
