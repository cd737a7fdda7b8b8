package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum VentiloConvectorMode.
 */
public enum VentiloConvectorMode {
    
    /** is MODE COMFORT. */
    MODE_COMFORT("{CLSID-LBL-MODE-COMFORT}"),
    /** is MODE WAIT. */
    MODE_WAIT("{CLSID-LBL-MODE-WAIT}"),
    /** is MODE NIGHT. */
    MODE_NIGHT("{CLSID-LBL-MODE-NIGHT}"),
    /** is MODE COLDPROTECTION. */
    MODE_COLDPROTECTION("{CLSID-LBL-MODE-COLDPROTECTION}");
    
    /**
     * Keys use a bare MODE segment, so MODE_NIGHT maps to "{CLSID-LBL-MODE-NIGHT}" with no
     * ventilo-convector prefix.
     */
    private final String value;
    
    private VentiloConvectorMode(final String v) {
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
