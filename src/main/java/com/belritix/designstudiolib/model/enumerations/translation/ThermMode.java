package com.belritix.designstudiolib.model.enumerations.translation;

/**
 * The Enum ThermMode.
 */
public enum ThermMode {
        /** is termmode warm. */
        TERMMODE_WARM ("{CLSID-LBL-TERMMODE-WARM}"),
        /** is termmode cool. */
        TERMMODE_COOL ("{CLSID-LBL-TERMMODE-COOL}");
        
        /**
         * There are two constants. TERMMODE_COOL returns "{CLSID-LBL-TERMMODE-COOL}", which has no
         * TEMPCTRLUNIT segment, unlike the thermal function and offset keys.
         */
        private final String value;
        
        private ThermMode(final String v) {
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
