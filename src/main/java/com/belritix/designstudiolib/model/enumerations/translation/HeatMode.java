package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum HeatMode.
 */
public enum HeatMode {
        
    /** is HEATMODE CONFORT. */
    HEATMODE_CONFORT("{CLSID-LBL-HEATMODE-CONFORT}"),
    /** is HEATMODE REDUCED. */
    HEATMODE_REDUCED("{CLSID-LBL-HEATMODE-REDUCED}"),
    /** is HEATMODE REDUCED2. */
    HEATMODE_REDUCED_2("{CLSID-LBL-HEATMODE-REDUCED-2}"),
    /** is HEATMODE ECO. */
    HEATMODE_ECO("{CLSID-LBL-HEATMODE-ECO}"),
    /** is HEATMODE FREEZE OUT. */
    HEATMODE_FREEZEOUT("{CLSID-LBL-HEATMODE-FREEZEOUT}"),
    /** is HEATMODE OFF. */
    HEATMODE_OFF("{CLSID-LBL-HEATMODE-OFF}"),
    /** is HEATMODE PROGRAM. */
    HEATMODE_PROGRAM("{CLSID-LBL-HEATMODE-PROGRAM}"),
    /** is HEATMODE AWAY. */
    HEATMODE_AWAY("{CLSID-LBL-HEATMODE-AWAY}"),
    /** is HEATMODE MANUAL. */
    HEATMODE_MANUAL("{CLSID-LBL-HEATMODE-MANUAL}");
            
    /**
     * Keys mirror the constant names. HEATMODE_REDUCED_2 returns "{CLSID-LBL-HEATMODE-REDUCED-2}",
     * while HEATMODE_FREEZEOUT returns "{CLSID-LBL-HEATMODE-FREEZEOUT}".
     */
    private final String value;
    
    private HeatMode(final String v) {
        this.value = v;
    }

    /**
     * Gets the CLSID lbl.
     * 
     * @return the CLSID lbl
     */
    public String getCLSIDLBL() {
        // The nine constants have nine distinct keys, and the value never changes after
        // construction.
        return value;
    }
}
