package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum VentiloConvectorType.
 */
public enum VentiloConvectorType {
    
    /** is TYPE HEAT. */
    TYPE_HEAT("{CLSID-LBL-TYPE-HEAT}"),
    /** is TYPE COOLER. */
    TYPE_COOLER("{CLSID-LBL-TYPE-COOLER}");
    
    /**
     * Keys use a bare TYPE segment: TYPE_COOLER returns "{CLSID-LBL-TYPE-COOLER}", which is set
     * once in the constructor.
     */
    private final String value;
    
    /**
     * Instantiates a new ventilo convector type.
     * 
     * @param v
     *            the CLSID lbl
     */
    private VentiloConvectorType(final String v) {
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
